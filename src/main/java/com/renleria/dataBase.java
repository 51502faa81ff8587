/*
 * Keeps puzzle scores in a local SQLite table named Score and offers insert, delete and lookup by
 * picture settings. The constructor creates the table itself by checking sqlite_master, while
 * onCreate is left empty. Each method opens the database, runs one statement, then closes the
 * connection and the helper.
 */
package com.renleria;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class dataBase  extends SQLiteOpenHelper{
	
	/**
	 * onUpgrade does nothing, so raising this version changes no schema.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME="Score";

	private static final String DATABASE_NAME = "jigsaw_database.db";
	

	dataBase(Context context) {
		super(context, DATABASE_NAME,  null, DATABASE_VERSION);

		CreateTable();
	}

	@Override
	public void onCreate(SQLiteDatabase dbObj) {
		// Nothing to be done
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase dbObj, int iVersion, int arg2) {
	      // Nothing to be done.
	}

	
	// Creates the Score table unless sqlite_master already lists it
	private void CreateTable(){
			SQLiteDatabase dbConn = this.getWritableDatabase();
			// Because id is the integer primary key, SQLite assigns it when insertItem leaves it
			// out.
			String CreateTableSQL="CREATE TABLE " + "Score (" + "id INTEGER PRIMARY KEY" + "," + "pic_id int " + 
									"," + "pic_num int" +"," + "pic_rotation int" + "," + "pic_time int" +
									"," + "user_name String" + ");";
		
			Cursor cur= null;	
			
			try
			{
				String[] cols = new String[] { "type", "name" };
				String _select1 = "name='Score'"; 
				// sqlite_master has one row per schema object, so a count of zero means nothing
				// named Score exists yet and the table is created.
				cur = dbConn.query("sqlite_master", cols, (_select1), null, null, null, null);
			    int iCount = cur.getCount();
				if (iCount == 0) 
				{
   					dbConn.execSQL(CreateTableSQL);
				}
				
			}
			catch (SQLException e)
			{
				
			}

		cur.close();
		dbConn.close();
		close();
	}
	
	public void insertItem(int _id,int _num,int _rotation,int _time,String _name){
		
		SQLiteDatabase dbConn = this.getWritableDatabase();
		// The five placeholders are bound in order from the array below.
		String sql1="insert into " + "Score" + " (pic_id,pic_num,pic_rotation,pic_time,user_name)" + " values(?,?,?,?,?);";
		
		try
		{
			dbConn.execSQL(sql1, new Object[] { _id, _num, _rotation, _time, _name });
		}
		catch(SQLException e)
		{
			
		}
		
			
			dbConn.close();
			close();
	}
	public void deleteItem(int _id){
		
		SQLiteDatabase dbConn = this.getWritableDatabase();
		
		try
		{
			// Removes the row whose primary key equals _id; an unknown id deletes nothing.
			dbConn.delete(TABLE_NAME, " id = "+ _id + " ", null);
		}
		catch(SQLException e)
		{
			
		}
		
			
		dbConn.close();
		close();
		
	}
	
	public Cursor showItems(int _num,int _rotation,int _id){
		Cursor cs = null;
		
		SQLiteDatabase dbConn = this.getReadableDatabase();
	
		String[] cols = new String[] { "id","pic_id","pic_num","pic_rotation","pic_time","user_name" };
		// Filters by picture id, piece count and rotation, sorted by pic_time ascending; for
		// example _id 3, _num 16, _rotation 0 gives "pic_id=3 and pic_num =16 and pic_rotation=0".
		cs = dbConn.query(TABLE_NAME, cols, "pic_id=" + _id + " and pic_num =" + _num + " and pic_rotation=" + _rotation + " ",null, null, null, "pic_time");
	    
		Integer iCount = cs.getCount();
		dbConn.close();
		close();
		return cs;
	}
}
