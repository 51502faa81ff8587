/*
 * Runs a picture jigsaw game as one Android View with three screens chosen by gameStatus: the
 * start screen (level, rotation, picture), the playing board, and a ranking list. A background
 * MyThread calls postInvalidate about every 50 ms, and onDraw repaints from fields that
 * onTouchEvent and the button methods change. Starting play cuts the chosen picture into a grid of
 * Piece objects. imgs holds them by home cell and single_imgs holds them in paint order. Pieces
 * joined by MoveMatch share an index, so MatchPieceIn returns a whole group for dragging, rotating
 * and hints. A finished board leads to a ranking entry, and ads are shown at screen changes.
 */
package com.renleria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.greystripe.android.sdk.GSSDK;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.apache.http.util.ByteArrayBuffer;

public class GameBitmap extends View {
	
	/**
	 * Target gap in milliseconds between redraw requests from MyThread: 50 ms gives at most 20
	 * invalidations per second, because the loop sleeps off whatever part of the interval has not
	 * yet passed.
	 */
	private static final int C_FRAME_INTERVAL = 50;
	private Activity activity;
	private Context con;
	// flag 
	private volatile boolean globalflag;
	/**
	 * START and GAME are gameStatus values, and RANK (3) is the third screen. PICTURE and SOLVE
	 * are buttonStatus values, where 0 means no overlay. Values repeat across groups (START,
	 * PICTURE and OUT are all 1), so each constant only means something when compared with the
	 * field it is tested against.
	 */
	private static final int START = 1; 
	private static final int GAME =2; 
	private static final int PICTURE=1;
	private static final int NONE=2;
	private static final int RANK=3;
	private static final int OUT=1;
	private static final int IN=0;
	private static final int SOLVE=2;	
	/**
	 * Piece.angle values count quarter turns clockwise. degree1 to degree4 match the 0, 90, 180
	 * and 270 degree postRotate calls in drawBitmap_img. Rotation_button steps a piece from one to
	 * the next and wraps back to degree1 after degree4.
	 */
	private static final int degree1=0;
	private static final int degree2=1;
	private static final int degree3=2;
	private static final int degree4=3;
	// rotation setting ( 0 --on , 1 --off )
	private int ON=0;
	/**
	 * ON and OFF are compared with the rotation field. When rotation is ON, getSide gives each new
	 * piece a random starting angle, and the game screen draws and accepts the rotation button.
	 */
	private int OFF=1;
	// bitmap Paint
	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// round Path
	Path mPath = new Path();
	/**
	 * mPath to mPath4 are the clip circles for the right, bottom, top and left edges of a piece.
	 * Every drawing method resets a path before adding its circle, so no shape carries over from
	 * one piece to the next.
	 */
	Path mPath2 = new Path();
	Path mPath3 = new Path();
	Path mPath4 = new Path();
	// game status (1 -- before , 2 -- during , 3 -- rank)
	public int gameStatus = 0;
	/**
	 * imgs[j][k] is the piece whose home is column j, row k. single_imgs holds the same objects in
	 * paint order: entries are drawn first to last, so the last one appears on top, and the touch
	 * hit test, which keeps its last match, picks that topmost piece.
	 */
	Piece [][] imgs;
	Piece [] single_imgs;
	/**
	 * 0 lets pieces be dragged, because ACTION_MOVE only acts at 0. PICTURE draws the whole
	 * picture over the board, and SOLVE draws every piece at its home instead of the loose pieces.
	 */
	private int buttonStatus = 0; // ( 0 , 1 , 2 )
	/**
	 * isGameOver is set by GameEnd once every piece sits at its home; it locks the board buttons
	 * and makes onDraw paint the win bitmap. isHint is set by the hint button and cleared by
	 * drawBitmapAll once 5 seconds have passed.
	 */
	boolean isGameOver;
	boolean isHint;
	// picture to be played selected_x&y
	float eventX,eventY;
	/**
	 * selected_x/selected_y store where the current touch went down, and the drag offset is always
	 * measured from that point. pic_x to pic_y2 hold the box of the piece being tested during the
	 * hit test.
	 */
	float pic_x,pic_y,pic_x2,pic_y2;
	float selected_x,selected_y;
	/**
	 * Drag offset applied only while drawing the dragged group, so piece coordinates stay
	 * unchanged until the finger lifts. Example: touch down at (100,200) and move to (130,190),
	 * which gives an offset of (30,-10). ACTION_UP adds it into x and y, and a snap home sets it
	 * back to zero.
	 */
	float excursion_move_x=0;
	float excursion_move_y=0;
	/**
	 * Created together with the view and started at the end of the constructor. It keeps running
	 * until onDetachedFromWindow clears globalflag.
	 */
	MyThread myThread=new MyThread();
	/**
	 * select_j/select_k mark the piece being dragged, with -1 meaning none, and are reset on every
	 * ACTION_UP. selected_j/selected_k keep the highlighted piece after release, and the hint and
	 * rotation buttons act on it. selectHint_j/selectHint_k mark the neighbour a hint points to.
	 */
	int select_j=-1,select_k=-1,selected_j=-1,selected_k=-1,selectHint_j=-1,selectHint_k=-1;
	/**
	 * Remembers the piece the last hint was asked for. A second hint on the same lone piece then
	 * keeps the earlier suggestion instead of drawing a new random neighbour.
	 */
	int needHint_j=-1,needHint_k=-1;
	// level
	private int EASY=0,MIDDLE=1,HARD=2,VERYHARD=3,level;
	// rotation 
	private int rotation;
	// sound_status
	boolean sound;
	// random picture instead of the chosen one
	boolean pic_status;
	// default image
	private int ImgId; // pic id
	/**
	 * width and height give the cell size in pixels, and margin_x/margin_y give the top-left
	 * corner of the board. The home of piece (j,k) is (j*width+margin_x, k*height+margin_y).
	 * Example on easy: piece (2,1) has its home at (2*60+10, 1*60+56) = (130,116).
	 */
	int width,height,margin_x,margin_y;
	int bitWidth,bitHeight;
	
	/**
	 * Next group id. Tiles are numbered 0 to 63 at most (8x8), so ids from 100 upward cannot clash
	 * with a tile number. MoveMatch uses "index below 100" to tell a lone piece from a joined one.
	 */
	private int sameIndex=100;
	/**
	 * 1 shows the board plain. 0 makes onDraw call ShowOutline_button first, which paints a grey
	 * piece-shaped silhouette in every cell beneath the pieces.
	 */
	private int grid_status;
	/**
	 * The activity's game layout, fetched once by chooseBitmap before the content is swapped for
	 * the picture grid, and put back after a picture is picked.
	 */
	private AbsoluteLayout aLayout=null;
	private GridView mGridView1;
	/**
	 * Thumbnail adapter for mGridView1, built fresh each time chooseBitmap runs.
	 */
	ImageAdapter adapter=null;
	/**
	 * Replacement view built when a new picture is picked from the grid. This view hands it to
	 * Jigsaw_Game.ChangeView.
	 */
	public GameBitmap gb;
	// pic & frame(width * height)
	int frameWidth,frameHeight;
	/**
	 * Radius of the knob circles. image() cuts every tile with a radius-wide margin on each inner
	 * side, so a piece's bitmap already holds the pixels of the knobs that stick out of it.
	 */
	int radius;	
	// background picture
	private Bitmap bit,bg1,bg2,num1,num2,num3,num4,num5,num6,num7,num8,ro_on1,ro_on2,ro_off1,ro_off2;
	// button bitmaps' width & height 
	private int num_width,num_height,ro_width,ro_height,button1_width,button1_height,button2_width,button2_height;
	/**
	 * Game-screen bitmaps, loaded only while null by InitBitmap2 and set to null again by
	 * releaseResources.
	 */
	private Bitmap button1,button2,above_button,hint_button,soundon_button,soundoff_button;
	private Bitmap new_button,rotation_button,solve_button,grey,win,border,yellow_bit,board;
	/**
	 * Sound played when pieces snap or join. Its completion listener calls prepare so the same
	 * player can be started again.
	 */
	public MediaPlayer match_music;	
	/**
	 * Becomes true once Jigsaw_Game.InitSound has run. The sound button uses it to choose between
	 * startSound and a first initialisation.
	 */
	private boolean initStatus;
	// GreyStripe tracking parameters; uuid is set to the device id
	private String trackingTask = "imp";
	/**
	 * zoneid, bannerId and campaignId are filled from resources just before each impression
	 * request. They are substituted into the URL template in impressionCount.
	 */
	private String zoneid = "";
	private String uuid = "";
	private String bannerId = "";
	private String campaignId = "";
	private String playtext;
	/**
	 * Handle returned by GSSDK.initialize in the constructor. displayAd returns false when no ad
	 * is ready, and every caller logs that case and sends no impression.
	 */
	GSSDK gsdk;
	// ads
	private Thread impressionCount = new Thread() {
        // Builds the impression URL from the ADURL1 string template by replacing each bracketed
        // placeholder, then opens the connection and reads the response to the end. Callers wrap
        // this Thread object in a new Thread each time, so it serves as a Runnable and can run
        // repeatedly. Any exception is logged and dropped, so a failed request never reaches the
        // game.
        public void run() {
       
        	Log.v("URLcheck", "after create before try in Greystripe impression count 1");
        	
	        try 
	        {
	        	Random rnd = new Random();
	        	// The value lies in 1..1e10, so it is written as a long.
	        	double dbl_rnd = rnd.nextDouble() * 10000000000L + 1;
	        	String tempUrl;
	        	
	        	tempUrl = con.getString(R.string.ADURL1);
	        	
	        	tempUrl = tempUrl.replace("[TASKTYPE]", trackingTask);
	        	tempUrl = tempUrl.replace("[ZONEID]", zoneid);
	        	tempUrl = tempUrl.replace("[BANNERID]", bannerId);
	        	tempUrl = tempUrl.replace("[UUID]", "" + uuid);
	        	tempUrl = tempUrl.replace("[CAMPAIGNID]", campaignId);
	        	
	        	// Casting to long and using Long.toString gives [RANDOM] plain digits.
	        	// Double.toString would write values this large with an exponent.
	        	String random = Long.toString((long) dbl_rnd);
	        	
	        	tempUrl = tempUrl.replace("[RANDOM]", random);
	        	
	        	Log.v("ADPlusImpression", tempUrl);
	        	
	        	// Opening the input stream sends the request. The loop below consumes the body
	        	// until end of stream.
	        	URL countURL = new URL(tempUrl);
	        	URLConnection conn = countURL.openConnection();
	        	
	        	InputStream is = conn.getInputStream();
	        	BufferedInputStream bis = new BufferedInputStream(is);
	        	
	        	// Starts with room for 50 bytes and grows as append adds more.
	        	ByteArrayBuffer baf = new ByteArrayBuffer(50);
	        	int current = 0;
	        	
	        	// read returns one byte as 0 to 255, or -1 at end of stream, which ends the loop.
	        	while ((current = bis.read()) != -1) 
	        	{
	        		baf.append((byte) current);
	        	}
	        	bis.close();
	        	
	        } 
	        catch (Exception e) 
	        {
	        	// Errors such as no network, a bad template or a failed read all end here and only
	        	// produce a log line.
	        	Log.v("URLcheck", "exception when trying to record impression count");
	        }
		}
	};

	/**
	 * Shared random source for the random picture, scatter positions, angles, edge shapes and hint
	 * directions.
	 */
	Random ran;
	/**
	 * startDate is set when the hint button is pressed. drawBitmapAll compares endDate with it to
	 * end the hint highlight after 5000 ms.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Runs setup in order: copy the settings, pick a random picture if requested, initialise the
	 * ad SDK, read the device id, build the chooser grid, create the snap sound, load the
	 * start-screen bitmaps, and start the redraw thread. The imgid argument, not ImgId, decides
	 * the ad at the end, so -1 still triggers the ad even when a random picture replaced it.
	 */
	public GameBitmap(Activity context , int imgid , int level_param , int rotation_param, boolean status) {
		super(context);
		activity = context;
		con=context;
		ImgId = imgid;
		level = level_param;
		rotation = rotation_param;
		pic_status=status;
		globalflag=true;
		ran = new Random();
		// nextInt() >>> 1 clears the sign bit, so % gives 0 to 47. Example: nextInt -5 becomes
		// 2147483645, and 2147483645 % 48 = 29.
		if(pic_status)
		  ImgId = (ran.nextInt() >>> 1 ) % mBigPics.length;
		Log.v("GreyStripe - M5 ", "initializing the ad");
		gsdk = GSSDK.initialize(con.getApplicationContext(), getResources().getString(R.string.Greystripe));
		// uuid starts as the empty literal, so this fills it with the device id from
		// TelephonyManager, which goes into the [UUID] placeholder.
		if(uuid == "")
		{
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager)
			context.getSystemService(Context.TELEPHONY_SERVICE); 
			uuid = mTelephonyMgr.getDeviceId(); 
		}
		//
		mGridView1 = new GridView(con);
		// Three thumbnails per row in the picture chooser that chooseBitmap shows.
		mGridView1.setNumColumns(3);
		mGridView1.setSelection(0);
		mGridView1.setBackgroundResource(R.drawable.gamebackground);
		// create Music
		if(match_music==null){
			// A fresh view has no player yet, so one is created for this view and released in
			// releaseResources.
			match_music=MediaPlayer.create(con, R.raw.match_music);
		}
		// Loads the start-screen bitmaps together with num_width, ro_width and button sizes, which
		// the start-screen touch rectangles read.
		InitBitmap();	
        myThread.start();
		// gameStatus starts at 0 on a new instance, so the view always opens on the start screen.
		if(gameStatus==0)
			gameStatus=START;
		// -1 marks a view built to show an ad between rounds. A successful display sends one
		// impression on a separate thread.
		if(imgid==-1)// interval ads
		{
			// GreyStripe. Display a ad if one is ready in Pre-Game
			if(!gsdk.displayAd(activity))
			{
				Log.v("------------------------------------ads", "ad is not ready");
			}
			else
			{
				trackingTask = "imp";
				zoneid = getResources().getString(R.string.preGameZoneId);
				bannerId = getResources().getString(R.string.greyStripeBannerid);
				campaignId = getResources().getString(R.string.preGameCampaignId);
				// The request runs on its own thread, so the view does not wait for it.
				new Thread(impressionCount).start();
			}	
		}
	}
	/**
	 * Clearing globalflag ends MyThread's loop, and the thread then calls releaseResources.
	 * Clearing initStatus makes the next sound-on run InitSound again.
	 */
	protected void onDetachedFromWindow(){
		globalflag=false;
		initStatus=false;
        super.onDetachedFromWindow();

	}
	// game play info 
	private void gamePlay() {
		// Sets the board geometry from level, then loads the game bitmaps and the picture, reads
		// its size and calls image(). image() reads width, height, radius, frame counts, bit,
		// bitWidth and bitHeight, so they must all be set first. Boards come out 60*5 = 300, 50*6
		// = 300, 43*7 = 301 and 38*8 = 304 pixels wide.
		if (level == EASY) { // easy 5*5
			width = 60;
			height = 60;
			radius = 15;
			frameWidth = 5;
			frameHeight = 5;
		} else if (level == MIDDLE) { // middle 6*6
			width = 50;
			height = 50;
			radius = 12;
			frameWidth = 6;
			frameHeight = 6;
		} else if (level == HARD) { // hard 7*7
			width = 43;
			height = 43;
			radius = 10;
			frameWidth = 7;
			frameHeight = 7;
		} else if (level == VERYHARD) { // very hard 8*8
			width = 38;
			height = 38;
			radius = 9;
			frameWidth = 8;
			frameHeight = 8;
		}
		margin_x=10;
		margin_y=56;
		// select_j/select_k are -1 outside a drag, so this clears any highlight left from an
		// earlier round.
		selected_j=select_j;
		selected_k=select_k;
		isGameOver=false;
		isHint=false;
		// Reads the stored sound setting each time a game starts, so the in-game toggle persists
		// through Jigsaw_Game.setSound.
		sound=Jigsaw_Game.getSound();
		grid_status=1; // show grid
		// bit must be loaded before bitWidth, bitHeight and image() use it.
		InitBitmap2();
		bitWidth = bit.getWidth();
		bitHeight = bit.getHeight();
		image();

		// The sound system is only initialised when sound is on. Otherwise the sound button
		// initialises it later.
		if (sound) {
			initStatus = true;
			Jigsaw_Game.InitSound(con);
		}
	}	
	/**
	 * ACTION_DOWN hit-tests fixed screen rectangles for the current screen and, while playing,
	 * picks the topmost loose piece. ACTION_MOVE updates the drag offset and snaps an upright
	 * group home within 10 px. ACTION_UP commits the offset and either joins neighbours or checks
	 * for the end. Returning true keeps the rest of the gesture coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		eventX = event.getX();
		eventY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected_x = eventX;
			selected_y = eventY;
			if (gameStatus == START) { // start screen
				// The four level buttons sit in one row from x = 20 at y 215, each num_width wide.
				// If num_width were 70, MIDDLE would span x 90 to 160. The strict comparisons make
				// the shared edge of two buttons select nothing.
				if ((eventX > 20 && eventX < num_width + 20)
						&& (eventY > 215 && eventY < 215 + num_height)) {
					level = EASY;
				} else if ((eventX > num_width + 20 && eventX < num_width * 2 + 20)
						&& (eventY > 215 && eventY < 215 + num_height)) {
					level = MIDDLE;
				} else if ((eventX > num_width * 2 + 20 && eventX < num_width * 3 + 20)
						&& (eventY > 215 && eventY < 215 + num_height)) {
					level = HARD;
				} else if ((eventX > num_width * 3 + 20 && eventX < num_width * 4 + 20)
						&& (eventY > 215 && eventY < 215 + num_height)) {
					level = VERYHARD;
				} else if ((eventX > 20 && eventX < ro_width + 20)
						&& (eventY > 270 && eventY < ro_height + 270)) {
					// The rotation buttons form a row at y 270, each ro_width wide, starting at x
					// = 20.
					rotation = OFF;
				} else if ((eventX > ro_width + 20 && eventX < ro_width * 2 + 20)
						&& (eventY > 270 && eventY < ro_height + 270)) {
					rotation = ON;
				} else if ((eventX > 20 && eventX < button1_width + 20)
						&& (eventY > 315 && eventY < button1_height + 315)) {
					// button1 opens the picture chooser, which replaces the activity content until
					// a thumbnail is clicked.
					chooseBitmap();
				} else if ((eventX > 80 && eventX < button2_width + 80)
						&& (eventY > 360 && eventY < button2_height + 360)) {
					// button2 switches to the board and builds the pieces for the chosen level and
					// picture.
					playGame();
				}
			} else if (gameStatus == GAME) { // picture is playing

				// Game-screen buttons: a top bar at y 20 to 45, and a bottom row at y 368 to 413
				// with 45 px buttons spaced 65 px apart from x = 10. After the button checks the
				// piece hit test below still runs, so a touch on a button over a loose piece also
				// picks that piece.
				if (selected_x > 10 && selected_x < 115 && selected_y > 20
						&& selected_y < 45) { // grid button
					if (!isGameOver) { // toggle grid
						if (grid_status == 1) {
							grid_status = 0;
						} else
							grid_status = 1;
					}
				} else if (selected_x > 205 && selected_x < 310
						&& selected_y > 20 && selected_y < 45) { // view picture button
					// The view-picture toggle is locked while the solve view is shown.
					if (!isGameOver && buttonStatus != SOLVE) { // toggle view picture
						if (buttonStatus != PICTURE)
							buttonStatus = PICTURE;
						else
							buttonStatus = 0;
					}
				} else if (selected_x > 10 && selected_x < 55 && selected_y > 368
						&& selected_y < 413) { // new button
					(new AlertDialog.Builder(con))
							.setMessage(R.string.new_game)
							.setPositiveButton(R.string.str_yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											gameStatus = START;
											Jigsaw_Game.setTime();
											isGameOver = false;
											restartGame();
										}
									})
							.setNegativeButton(R.string.str_no,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {

										}
									}).show();
				} else if (selected_x > 75 && selected_x < 120 && selected_y > 368
						&& selected_y < 413) { // hint button
					// startDate starts the 5 second window that drawBitmapAll uses to end the hint
					// highlight.
					if (!isGameOver) {
						isHint = true;
						startDate = new Date();
						Hint_button();
					}
				} else if (selected_x > 140 && selected_x < 185 && selected_y > 368
						&& selected_y < 413) { // rotation button

					if (!isGameOver) {
						// Only acts when rotation is ON, the same condition under which onDraw
						// draws this button.
						if (rotation == ON) {
							Rotation_button();
						}
					}
				} else if (selected_x > 205 && selected_x < 250 && selected_y > 368
						&& selected_y < 413) { // solve
					if (!isGameOver) {
						buttonStatus = SOLVE;
					}
				} else if (selected_x > 270 && selected_x < 315 && selected_y > 368
						&& selected_y < 413) { // sound
					// Turning sound on resumes it if it was already initialised, and otherwise
					// initialises it for the first time.
					if (sound) {
						sound = false;
						Jigsaw_Game.setSound(sound);
						Jigsaw_Game.pauseSound();
					} else {
						sound = true;
						Jigsaw_Game.setSound(sound);
						if (initStatus)
							Jigsaw_Game.startSound();
						else {
							initStatus = true;
							Jigsaw_Game.InitSound(con);
						}
					}
				}
				// Tests every piece in paint order and keeps the last hit, which is the one drawn
				// on top. The box is width by height from the piece's x and y. Pieces already at
				// home are skipped, so they cannot be picked up again.
				Piece clicked = null;
				for (int i = 0; i < single_imgs.length; i++) {
					pic_x = single_imgs[i].x;
					pic_x2 = pic_x + width;
					pic_y = single_imgs[i].y;
					pic_y2 = pic_y + height;
					if (eventX > pic_x && eventX < pic_x2 && eventY > pic_y
							&& eventY < pic_y2) {
						if (single_imgs[i].x != single_imgs[i].j * width
								+ margin_x
								|| single_imgs[i].y != single_imgs[i].k * height
										+ margin_y)
							clicked = single_imgs[i];
					}
				}
				if (clicked != null)
					JudgeIndex(clicked);
			} else if (eventX > 80 && eventX < button2_width + 80 && eventY > 370
					&& eventY < button2_height + 370)
			{
				// This branch runs on the ranking screen, where the OK button at (80,370) returns
				// to the board and tries to show an ad.
				gameStatus = GAME;
				// GreyStripe. Display a ad if one is ready in Pre-Game
				if (!gsdk.displayAd(activity)) {
					Log.v("interval ads------------------------------------ads", "ad is not ready");
				} else {
					trackingTask = "imp";
					zoneid = getResources().getString(R.string.preGameZoneId);
					bannerId = getResources().getString(R.string.greyStripeBannerid);
					campaignId = getResources().getString(R.string.preGameCampaignId);
					new Thread(impressionCount).start();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A dragged piece that MOVE already snapped home sits exactly at its home, so only the
			// end check is needed. Otherwise the drag offset is added into each group member's
			// position and MoveMatch tries to join nearby neighbours.
			if (gameStatus == GAME) {
				if (select_j != -1 && select_k != -1) {
					if (imgs[select_j][select_k].x == imgs[select_j][ select_k].j
							* width + margin_x
							&& imgs[select_j][select_k].y == imgs[select_j][ select_k].k
									* height + margin_y) {
						GameEnd();// judge if the game ended
					} else {
						// Every member of the dragged group gets the same offset, so the group
						// keeps its shape.
						ArrayList aList = MatchPieceIn(select_j, select_k);
						Object[] alArray = aList.toArray();
						if (alArray.length > 0) {
							for (int i = 0; i < alArray.length; i++) {
								Piece pic = (Piece) alArray[i];
								pic.x += excursion_move_x;
								pic.y += excursion_move_y;
							}
						}
						MoveMatch(select_j, select_k);
					}
				}
				// The offset and drag selection reset whether or not anything moved, so the next
				// ACTION_DOWN starts clean.
				excursion_move_x = 0;
				excursion_move_y = 0;
				select_j = -1;
				select_k = -1;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset is always measured from the ACTION_DOWN point, not from the last MOVE
			// event.
			if (gameStatus == GAME && buttonStatus == 0) {
				excursion_move_x = eventX - selected_x;
				excursion_move_y = eventY - selected_y;
				if (select_j != -1 && select_k != -1) {
					if (imgs[select_j][select_k].angle == degree1) {
						// Snapping applies only to upright pieces (degree1). If the dragged
						// piece's shifted position is within 10 px of its home on both axes, the
						// whole group is placed on the grid. Example on easy: piece (1,1) has its
						// home at (70,116). At x 65 with offset +8 it would sit at 73, and |73-70|
						// = 3, which is within 10.
						if (Math.abs(imgs[select_j][select_k].x
								+ excursion_move_x - (select_j * width + margin_x)) <= 10
								&& Math.abs(imgs[select_j][select_k].y
										+ excursion_move_y
										- (select_k * height + margin_y)) <= 10) {
							// Each group member is set to its own home cell, which aligns the
							// whole group at once.
							ArrayList aList = MatchPieceIn(select_j, select_k);
							Object[] alArray = aList.toArray();
							if (alArray.length > 0) {
								for (int i = 0; i < alArray.length; i++) {
									Piece pic = (Piece) alArray[i];
									pic.x = pic.j * width + margin_x;
									pic.y = pic.k * height + margin_y;
								}
							}
							// The listener re-prepares the player after each play so start can be
							// called again on the next snap.
							if (sound && match_music != null) {
								match_music.start();
								match_music
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											public void onCompletion(
													MediaPlayer mp) {
												try {
													mp.prepare();
												} catch (IllegalStateException e) {
												} catch (IOException e) {
												}
											}
										});
							}
							// The placed group loses its highlight. change_single_imgs2 moves it
							// to the front of the paint order, so loose pieces are drawn over it.
							selected_j = -1;
							selected_k = -1;
							change_single_imgs2(alArray);
							excursion_move_x = 0;
							excursion_move_y = 0;
						}
					}
				}
			}
			break;
		}
		return true;
	}

	// DRAW WHOLE GRAPH 
	@Override
	public void onDraw(Canvas canvas) {
		// The selected level and rotation buttons use their highlighted bitmaps (num5 to num8,
		// ro_on2, ro_off2). bg1 is drawn over bg2.
		if (gameStatus == START) { // start screen
			canvas.drawBitmap(bg2, 0, 0, mPaint);
			canvas.drawBitmap(bg1, 0, 0, mPaint);
			if (level == EASY) {
				canvas.drawBitmap(num5, 20, 215, mPaint);
			} else {
				canvas.drawBitmap(num1, 20, 215, mPaint);
			}
			if (level == MIDDLE) {
				canvas.drawBitmap(num6, num_width + 20, 215, mPaint);
			} else {
				canvas.drawBitmap(num2, num_width + 20, 215, mPaint);
			}
			if (level == HARD) {
				canvas.drawBitmap(num7, num_width * 2 + 20, 215, mPaint);
			} else {
				canvas.drawBitmap(num3, num_width * 2 + 20, 215, mPaint);
			}
			if (level == VERYHARD) {
				canvas.drawBitmap(num8, num_width * 3 + 20, 215, mPaint);
			} else {
				canvas.drawBitmap(num4, num_width * 3 + 20, 215, mPaint);
			}
			if (rotation == ON) {
				canvas.drawBitmap(ro_on2, 160, 270, mPaint);
			} else {
				canvas.drawBitmap(ro_on1, 160, 270, mPaint);
			}
			if (rotation == OFF) {
				canvas.drawBitmap(ro_off2, 20, 270, mPaint);
			} else {
				canvas.drawBitmap(ro_off1, 20, 270, mPaint);
			}
			canvas.drawBitmap(button1, 20, 315, mPaint);
			canvas.drawBitmap(button2, 80, 360, mPaint);
			mPaint.setColor(Color.BLACK);
			mPaint.setTextSize(15);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.drawText(getResources().getString(R.string.Roff), 45, 295,
					mPaint);
			canvas.drawText(getResources().getString(R.string.Ron), 175, 295,
					mPaint);
			// The text is centred on x = 160 by subtracting half its measured width. A 120 px text
			// starts at x 100.
			playtext = getResources().getString(R.string.cBitmap) + " ( "
					+ getResources().getString(mPicNames[ImgId]) + " )";
			canvas.drawText(playtext, 160 - mPaint.measureText(playtext) / 2,
					340, mPaint);
			canvas.drawText(getResources().getString(R.string.start), 150, 385,
					mPaint);
			// Sound is paused while the start screen shows.
			if (initStatus && Jigsaw_Game.getSound()) {
				Jigsaw_Game.pauseSound();
			}
		} else if (gameStatus == GAME) {
			// Draw order: background, board frame, title, buttons, then the outlines and pieces
			// unless solving, then the picture or solve overlay, and last the win bitmap, so it
			// covers everything on the board.
			canvas.drawBitmap(bg2, 0, 0, mPaint);
			canvas.drawBitmap(board, margin_x - 2, margin_y - 2, mPaint);
			mPaint.setColor(Color.BLACK);
			mPaint.setTextSize(15);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			playtext = getResources().getString(mPicNames[ImgId]);
			canvas.drawText(playtext, 160 - mPaint.measureText(playtext) / 2,
					20, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(12);
			mPaint.setTypeface(Typeface.DEFAULT);
			canvas.drawBitmap(above_button, 10, 20, mPaint);
			if (grid_status == 0) { 
				canvas.drawText(getResources().getString(R.string.grid_off), 20,
						38, mPaint); // grid off
			} else
				canvas.drawText(getResources().getString(R.string.grid_on), 20,
						38, mPaint); // grid on
			canvas.drawBitmap(above_button, 205, 20, mPaint);
			if (buttonStatus == PICTURE) {
				canvas.drawText(getResources().getString(R.string.view_off),
						220, 38, mPaint);
			} else {
				canvas.drawText(getResources().getString(R.string.view_on), 220,
						38, mPaint);
			}
			canvas.drawBitmap(new_button, 10, 368, mPaint);
			canvas.drawText(getResources().getString(R.string.newbutton), 23,
					403, mPaint);
			canvas.drawBitmap(hint_button, 75, 368, mPaint);
			canvas.drawText(getResources().getString(R.string.hint), 85, 403,
					mPaint);
			if (rotation == ON) {
				canvas.drawBitmap(rotation_button, 140, 368, mPaint);
				canvas.drawText(
						getResources().getString(R.string.rotation_button), 140,
						403, mPaint);
			}
			if (sound) {
				canvas.drawBitmap(soundoff_button, 270, 368, mPaint);
				canvas.drawText(getResources().getString(R.string.off), 283,
						403, mPaint);
			} else {
				canvas.drawBitmap(soundon_button, 270, 368, mPaint);
				canvas.drawText(getResources().getString(R.string.on), 283, 403,
						mPaint);
			}
			canvas.drawBitmap(solve_button, 205, 368, mPaint);
			canvas.drawText(getResources().getString(R.string.solve), 215, 403,
					mPaint);
			// In solve mode the loose pieces are not drawn at all, and Solve_button paints each
			// piece at its home instead.
			if (buttonStatus != SOLVE) {
				if (grid_status == 0) { // OFF the grid
					ShowOutline_button(canvas);
				}
				drawBitmapAll(canvas); // DRAWBIT ALL
			}
			if (buttonStatus == PICTURE) {
				ViewPicture_button(canvas);
			} else if (buttonStatus == SOLVE) {
				Solve_button(canvas);
			}
			// The win bitmap is painted at the board's corner once GameEnd has found every piece
			// at its home.
			if (isGameOver) { // gameover
				canvas.drawBitmap(win, margin_x, margin_y, mPaint);
			}
		} else if (gameStatus == RANK) {
			// Reached only through GameEnd's dialog, which creates db before setting RANK.
			canvas.drawBitmap(bg2, 0, 0, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(18);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			String rankText = getResources().getString(R.string.rank);
			canvas.drawText(rankText,
					160 - mPaint.measureText(rankText) / 2, 30, mPaint);
			canvas.drawText(getResources().getString(R.string.rank_name), 40,
					70, mPaint);
			canvas.drawText(getResources().getString(R.string.rank_time), 170,
					70, mPaint);
			// Queried on every frame for this level, rotation and picture. Column 5 is drawn as
			// the name and column 4 as the time, with rows 27 px apart from y = 100. The cursor is
			// closed after each frame.
			Cursor sor2 = db.showItems(level, rotation, mBigPics[ImgId]);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(16);
			mPaint.setTypeface(Typeface.DEFAULT);
			for (int i = 0; i < sor2.getCount(); i++) {
				sor2.moveToPosition(i);
				canvas.drawText(sor2.getString(5), 40, i * 27 + 100, mPaint);
				canvas.drawText("" + sor2.getInt(4), 210, i * 27 + 100, mPaint);
			}
			sor2.close();
			
			mPaint.setColor(Color.BLACK);
			mPaint.setTextSize(18);
			mPaint.setTypeface(Typeface.DEFAULT);
			canvas.drawBitmap(button2, 80, 370, mPaint);
			canvas.drawText(getResources().getString(R.string.str_ok), 150, 395,
					mPaint);
			return;
		}
	}

	/**
	 * Each start-screen bitmap is decoded only while its field is null, so repeat calls cost
	 * nothing. After releaseResources they load again. Widths and heights are recorded from the
	 * first bitmap of each button kind, because the touch rectangles depend on them.
	 */
	public void InitBitmap() {
		if (num1 == null) {
			num1 = getImage(con, R.drawable.num1);
			num_width = num1.getWidth();
			num_height = num1.getHeight();
		}
		if (num2 == null) {
			num2 = getImage(con, R.drawable.num2);
		}
		if (num3 == null) {
			num3 = getImage(con, R.drawable.num3);
		}
		if (num4 == null) {
			num4 = getImage(con, R.drawable.num4);
		}
		if (num5 == null) {
			num5 = getImage(con, R.drawable.num11);
		}
		if (num6 == null) {
			num6 = getImage(con, R.drawable.num12);
		}
		if (num7 == null) {
			num7 = getImage(con, R.drawable.num13);
		}
		if (num8 == null) {
			num8 = getImage(con, R.drawable.num14);
		}
		if (ro_on1 == null) {
			ro_on1 = getImage(con, R.drawable.rotation_on1);
			ro_width = ro_on1.getWidth();
			ro_height = ro_on1.getHeight();
		}
		if (ro_on2 == null) {
			ro_on2 = getImage(con, R.drawable.rotation_on2);
		}
		if (ro_off1 == null) {
			ro_off1 = getImage(con, R.drawable.rotation_off1);
		}
		if (ro_off2 == null) {
			ro_off2 = getImage(con, R.drawable.rotation_off2);
		}
		if (button1 == null) {
			button1 = getImage(con, R.drawable.line2);
			button1_width = button1.getWidth();
			button1_height = button1.getHeight();
		}
		if (button2 == null) {
			button2 = getImage(con, R.drawable.line3);
			button2_width = button2.getWidth();
			button2_height = button2.getHeight();
		}
		if (bg1 == null) {
			bg1 = getImage(con, R.drawable.gamestart);
		}
		if (bg2 == null) {
			bg2 = getImage(con, R.drawable.gamebackground);
		}
	}

	// initialize game boards info 
	public void InitBitmap2() {
		// Same load-once pattern as InitBitmap for the board, button, outline, win and border
		// bitmaps.
		if (board == null) {
			board = getImage(con, R.drawable.gameboardborder);
		}
		if (above_button == null) {
			above_button = getImage(con, R.drawable.button);
		}
		if (hint_button == null) {
			hint_button = getImage(con, R.drawable.hintbutton);
		}
		if (soundon_button == null) {
			soundon_button = getImage(con, R.drawable.onbutton);
		}
		if (soundoff_button == null) {
			soundoff_button = getImage(con, R.drawable.offbutton);
		}
		if (new_button == null) {
			new_button = getImage(con, R.drawable.newbutton);
		}
		if (solve_button == null) {
			solve_button = getImage(con, R.drawable.solvebutton);
		}
		if (rotation_button == null) {
			rotation_button = getImage(con, R.drawable.rotationbutton);
		}
		if (grey == null) {
			grey = getImage(con, R.drawable.grey);
		}
		if (win == null) {
			win = getImage(con, R.drawable.win);
		}
		if (border == null) {
			border = getImage(con, R.drawable.border);
		}
		// The picture itself is always reloaded, because ImgId can change between rounds through
		// restartGame or the chooser. mBigPics, mPicNames and mSmallPics share one order, and the
		// ranking uses the drawable id from mBigPics as the picture key.
		bit = getImage(con, mBigPics[ImgId]);
	}

	// DRAW THE FINAL GRAPH  concern excurstion
	public void drawBitmapAll(Canvas canvas) {
		float excursion_x = 0, excursion_y = 0;
		// Both offsets are set back to 0 at the end of each pass, so only group members move.
		for (int i = 0; i < single_imgs.length; i++) {
			if (single_imgs[i].j == select_j && single_imgs[i].k == select_k) {
				// to choose pixel by exaggerate
				excursion_x = excursion_move_x;
				excursion_y = excursion_move_y;
			}
			// all match pieces as a whole to be move 
			if (select_j != -1 && select_k != -1
					&& single_imgs[i].index == imgs[select_j][select_k].index) {
				excursion_x = excursion_move_x;
				excursion_y = excursion_move_y;
			}
			// Pieces at their home get no border, so placed parts of the picture blend together.
			if (single_imgs[i].x != single_imgs[i].j * width + margin_x || single_imgs[i].y != single_imgs[i].k * height
					+ margin_y)
				// outline
				drawBitmap_border(single_imgs[i], canvas, excursion_x,
						excursion_y);
			// the selected
			if (single_imgs[i].j == selected_j
					&& single_imgs[i].k == selected_k) {
				drawBitmap_clickimg(single_imgs[i], canvas, excursion_x,
						excursion_y);
			}
			drawBitmap_img(single_imgs[i], canvas, excursion_x, excursion_y);
			// At its home the hinted piece is highlighted with no offset. Elsewhere it follows the
			// drag offset, in case it belongs to the dragged group.
			if (isHint) {
				if (single_imgs[i].j == selectHint_j
						&& single_imgs[i].k == selectHint_k) {
					// find the prompted location
					if (single_imgs[i].j * width + margin_x == single_imgs[i].x && single_imgs[i].k * height
							+ margin_y == single_imgs[i].y) {
						// already in the prompted place , no need for promption
						drawBitmap_clickimg(single_imgs[i], canvas, 0, 0);
					} else {
						// pixel is in another's location
						drawBitmap_clickimg(single_imgs[i], canvas, excursion_x, excursion_y);
					}
				}
				// Checked once per piece inside the loop. The first check after 5000 ms clears
				// isHint, so later pieces in the same pass skip the hint.
				endDate = new Date();
				if (endDate.getTime() - startDate.getTime() >= 5000)
					isHint = false;
			}
			excursion_x = 0;
			excursion_y = 0;
		}
	}

	/**
	 * Cuts bit into frameWidth by frameHeight tiles of (width + 2*radius) square, each starting
	 * radius before its cell and clamped at the picture edges. Tiles are made column by column, so
	 * index = i*frameHeight + j. In a 5x5 grid, tile (2,3) gets index 13. Column-major order also
	 * means the left and upper neighbours exist before fit_to_piece reads them.
	 */
	protected void image() {
		int index = 0;
		int iWidth = width + radius * 2;
		int iHeight = height + radius * 2;
		imgs = new Piece[frameWidth][frameHeight];
		single_imgs = new Piece[frameWidth * frameHeight];
		// initialize 
		for (int i = 0; i < frameWidth; i++) {
			for (int j = 0; j < frameHeight; j++) {
				// Example on easy: tile (1,1) starts at (45,45) and is 90 by 90. Tile (0,0) starts
				// at -15, which is clamped to 0, and is 75 wide because it has no left margin.
				int x = width * i - radius;
				int y = height * j - radius;
				if (x < 0) {
					x = 0;
					iWidth = width + radius;
				}
				if (y < 0) {
					y = 0;
					iHeight = height + radius;
				}
				// Tiles that would run past the picture are trimmed. With a 300 px wide picture,
				// column 4 starts at 225, and 225+60+30 = 315 > 300, so the tile is 75 wide.
				if (width + x + radius * 2 > bitWidth) {
					iWidth = bitWidth - x;
				}
				if (height + y + radius * 2 > bitHeight) {
					iHeight = bitHeight - y;
				}
				Bitmap bitmap = Bitmap.createBitmap(bit, x, y, iWidth, iHeight);
				// The sizes are reset after each tile, because the edge clamps above change them
				// only for that one tile.
				iWidth = width + radius * 2;
				iHeight = height + radius * 2;
				// initialize side 
				getSide(index, i, j, bitmap);
				// Edges between two cells get a random shape, picked on the right and bottom of
				// the earlier piece. fit_to_piece then gives this piece's left and top the
				// opposite of its neighbours' shapes.
				if (i != frameWidth - 1) {
					imgs[i][j].right = random_side_shape();
				}
				if (j != frameHeight - 1) {
					imgs[i][j].bottom = random_side_shape();
				}
				fit_to_piece(imgs[i][j]);
				index++;
			}
		}

	}

	/**
	 * Clears the selection, hint memory and overlay, may pick a new random picture, and drops both
	 * piece arrays. gamePlay rebuilds them on the next play.
	 */
	public void restartGame() {
		selected_j = -1;
		selected_k = -1;
		needHint_j = -1;
		needHint_k = -1;
		buttonStatus = 0;
		if (pic_status)
			ImgId = (ran.nextInt() >>> 1) % mBigPics.length;
		imgs = null;
		single_imgs = null;
	}

	// release the img's space 
	public void releaseResources() {
		// Drops every bitmap, piece array, picture table, the database and the replacement view,
		// and releases the player. chooseBitmap calls it before switching views, and MyThread
		// calls it once the view is detached.
		num1 = null;
		num2 = null;
		num3 = null;
		num4 = null;
		num5 = null;
		num6 = null;
		num7 = null;
		num8 = null;
		ro_on1 = null;
		ro_on2 = null;
		ro_off1 = null;
		ro_off2 = null;
		button1 = null;
		button2 = null;
		bg1 = null;
		bg2 = null;
		above_button = null;
		hint_button = null;
		soundon_button = null;
		soundoff_button = null;
		new_button = null;
		solve_button = null;
		rotation_button = null;
		grey = null;
		win = null;
		bit = null;
		imgs = null;
		single_imgs = null;
		mBigPics = null;
		mPicNames = null;
		mSmallPics = null;
		db = null;
		gb = null;
		adapter = null;
		if (match_music != null)
			match_music.release();
	}
	
	// full size pictures
	Integer[] mBigPics = { R.drawable.bigpic1, R.drawable.bigpic2,
			R.drawable.bigpic3, R.drawable.bigpic4, R.drawable.bigpic5,
			R.drawable.bigpic6, R.drawable.bigpic7, R.drawable.bigpic8,
			R.drawable.bigpic9, R.drawable.bigpic10, R.drawable.bigpic11,
			R.drawable.bigpic12, R.drawable.bigpic13, R.drawable.bigpic14,
			R.drawable.bigpic15, R.drawable.bigpic16, R.drawable.bigpic17,
			R.drawable.bigpic18, R.drawable.bigpic19, R.drawable.bigpic20,
			R.drawable.bigpic21, R.drawable.bigpic22, R.drawable.bigpic23,
			R.drawable.bigpic24, R.drawable.bigpic25, R.drawable.bigpic26,
			R.drawable.bigpic27, R.drawable.bigpic28, R.drawable.bigpic29,
			R.drawable.bigpic30, R.drawable.bigpic31, R.drawable.bigpic32,
			R.drawable.bigpic33, R.drawable.bigpic34, R.drawable.bigpic35,
			R.drawable.bigpic36, R.drawable.bigpic37, R.drawable.bigpic38,
			R.drawable.bigpic39, R.drawable.bigpic40, R.drawable.bigpic41,
			R.drawable.bigpic42, R.drawable.bigpic43, R.drawable.bigpic44,
			R.drawable.bigpic45, R.drawable.bigpic46, R.drawable.bigpic47,
			R.drawable.bigpic48, };

	// picture names
	Integer[] mPicNames = { R.string.pic1, R.string.pic2, R.string.pic3,
			R.string.pic4, R.string.pic5, R.string.pic6, R.string.pic7,
			R.string.pic8, R.string.pic9, R.string.pic10, R.string.pic11,
			R.string.pic12, R.string.pic13, R.string.pic14, R.string.pic15,
			R.string.pic16, R.string.pic17, R.string.pic18, R.string.pic19,
			R.string.pic20, R.string.pic21, R.string.pic22, R.string.pic23,
			R.string.pic24, R.string.pic25, R.string.pic26, R.string.pic27,
			R.string.pic28, R.string.pic29, R.string.pic30, R.string.pic31,
			R.string.pic32, R.string.pic33, R.string.pic34, R.string.pic35,
			R.string.pic36, R.string.pic37, R.string.pic38, R.string.pic39,
			R.string.pic40, R.string.pic41, R.string.pic42, R.string.pic43,
			R.string.pic44, R.string.pic45, R.string.pic46, R.string.pic47,
			R.string.pic48 ,};

	// thumbnails for the picture chooser
	Integer[] mSmallPics = { R.drawable.smallpic1, R.drawable.smallpic2, // 48
			R.drawable.smallpic3, R.drawable.smallpic4, R.drawable.smallpic5,
			R.drawable.smallpic6, R.drawable.smallpic7, R.drawable.smallpic8,
			R.drawable.smallpic9, R.drawable.smallpic10, R.drawable.smallpic11,
			R.drawable.smallpic12, R.drawable.smallpic13, R.drawable.smallpic14,
			R.drawable.smallpic15, R.drawable.smallpic16, R.drawable.smallpic17,
			R.drawable.smallpic18, R.drawable.smallpic19, R.drawable.smallpic20,
			R.drawable.smallpic21, R.drawable.smallpic22, R.drawable.smallpic23,
			R.drawable.smallpic24, R.drawable.smallpic25, R.drawable.smallpic26,
			R.drawable.smallpic27, R.drawable.smallpic28, R.drawable.smallpic29,
			R.drawable.smallpic30, R.drawable.smallpic31, R.drawable.smallpic32,
			R.drawable.smallpic33, R.drawable.smallpic34, R.drawable.smallpic35,
			R.drawable.smallpic36, R.drawable.smallpic37, R.drawable.smallpic38,
			R.drawable.smallpic39, R.drawable.smallpic40, R.drawable.smallpic41,
			R.drawable.smallpic42, R.drawable.smallpic43, R.drawable.smallpic44,
			R.drawable.smallpic45, R.drawable.smallpic46, R.drawable.smallpic47,
			R.drawable.smallpic48, };
	
	/**
	 * Swaps the activity content for the thumbnail grid. Clicking a thumbnail releases this view,
	 * builds a new GameBitmap for that picture with the current level and rotation, hands it to
	 * Jigsaw_Game.ChangeView and restores the saved game layout. The random-picture flag is false,
	 * so the choice is kept.
	 */
	public void chooseBitmap() {
		adapter = new ImageAdapter(con, mSmallPics);
		mGridView1.setAdapter(adapter);
		if (aLayout == null)
			aLayout = Jigsaw_Game.getLayout();
		activity.setContentView(mGridView1);
		mGridView1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, // The
																	// AdapterView
																	// where the
																	// click
																	// happened.
							View arg1, // The view within the AdapterView that
										// was
										// clicked (this will be a view
										// provided by the adapter)
							int arg2, // The position of the view
										// int the adapter.
							long arg3// The row id of
										// the
										// item that
										// was
										// clicked.
					) {
						// The adapter position is used directly as the picture index, so mSmallPics
						// must keep the same order as mBigPics and mPicNames.
						ImgId = arg2;
						// Frees this view's bitmaps and player before a new view loads its own
						// set.
						releaseResources();
						gb = new GameBitmap(activity, ImgId, level,rotation,false);
						Jigsaw_Game.ChangeView(gb);
						activity.setContentView(aLayout);
					}

				});

	}
	
	/**
	 * Created in GameEnd and used by the ranking screen and the name dialog.
	 */
	private dataBase db;

	// play games 
	public void playGame() {
		// Status is set before gamePlay builds the pieces. The next postInvalidate from MyThread
		// then paints the board.
		gameStatus = GAME;
		gamePlay();
	}

	// Judge matching 
	public ArrayList MatchPieceIn(int j, int k) {
		// Scans the whole grid for pieces with the same index as (j,k), including (j,k) itself, so
		// a lone piece returns a list of one. Results come in column-major order, which MoveMatch
		// relies on when it uses the first entry as the alignment anchor.
		Piece piece = imgs[j][k];
		ArrayList<Piece> aList = new ArrayList<Piece>();
		for (int a = 0; a < frameWidth; a++) {
			for (int b = 0; b < frameHeight; b++) {
				if (piece.index == imgs[a][b].index) {
					aList.add(imgs[a][b]);
				}
			}
		}
		return aList;
	}

	// Moving matching 
	public void MoveMatch(int m, int n) {
		// For each member of the dragged group, finds loose pieces with the same angle that are
		// grid neighbours and lie within 5 px (strictly) of where that neighbour belongs. It
		// merges their group ids and realigns the group from one anchor. alist is cleared for
		// every member, so only matches next to that member are merged.
		ArrayList alist = new ArrayList();
		Object object_array[];
		object_array = MatchPieceIn(m, n).toArray();
		for (int a = 0; a < object_array.length; a++) {
			Piece piece = (Piece) object_array[a];
			int index = piece.index;
			int k = piece.k;
			int j = piece.j;
			alist.clear();
			for (int i = 0; i < single_imgs.length; i++) {
				if (single_imgs[i].angle == piece.angle) {
					// Each angle maps screen directions to grid directions. Upright, the piece
					// above on screen must be (j,k-1). At degree2, a 90 degree turn, the piece
					// above must be (j-1,k), because the left edge now faces up.
					if (piece.angle == degree1) {
						if (single_imgs[i].x > piece.x - 5
								&& single_imgs[i].x < piece.x + 5
								&& single_imgs[i].y > piece.y - height - 5
								&& single_imgs[i].y < piece.y - height + 5
								&& single_imgs[i].j == j
								&& single_imgs[i].k == k - 1
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						} else if (single_imgs[i].x > piece.x - width - 5
								&& single_imgs[i].x < piece.x - width + 5
								&& single_imgs[i].y > piece.y - 5
								&& single_imgs[i].y < piece.y + 5
								&& single_imgs[i].j == j - 1
								&& single_imgs[i].k == k
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						} else if (single_imgs[i].x > piece.x - 5
								&& single_imgs[i].x < piece.x + 5
								&& single_imgs[i].y > piece.y + height - 5
								&& single_imgs[i].y < piece.y + height + 5
								&& single_imgs[i].j == j
								&& single_imgs[i].k == k + 1
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						} else if (single_imgs[i].x > piece.x + width - 5
								&& single_imgs[i].x < piece.x + width + 5
								&& single_imgs[i].y > piece.y - 5
								&& single_imgs[i].y < piece.y + 5
								&& single_imgs[i].j == j + 1
								&& single_imgs[i].k == k
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						}
					} else if (piece.angle == degree2) {
						// For degree2 the four screen tests above, left, below and right expect
						// grid neighbours (j-1,k), (j,k+1), (j+1,k) and (j,k-1).
						if (single_imgs[i].x > piece.x - 5
								&& single_imgs[i].x < piece.x + 5
								&& single_imgs[i].y > piece.y - height - 5
								&& single_imgs[i].y < piece.y - height + 5
								&& single_imgs[i].j == j - 1
								&& single_imgs[i].k == k
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						} else if (single_imgs[i].x > piece.x - width - 5
								&& single_imgs[i].x < piece.x - width + 5
								&& single_imgs[i].y > piece.y - 5
								&& single_imgs[i].y < piece.y + 5
								&& single_imgs[i].j == j
								&& single_imgs[i].k == k + 1
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						} else if (single_imgs[i].x > piece.x - 5
								&& single_imgs[i].x < piece.x + 5
								&& single_imgs[i].y > piece.y + height - 5
								&& single_imgs[i].y < piece.y + height + 5
								&& single_imgs[i].j == j + 1
								&& single_imgs[i].k == k
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						} else if (single_imgs[i].x > piece.x + width - 5
								&& single_imgs[i].x < piece.x + width + 5
								&& single_imgs[i].y > piece.y - 5
								&& single_imgs[i].y < piece.y + 5
								&& single_imgs[i].j == j
								&& single_imgs[i].k == k - 1
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						}
					} else if (piece.angle == degree3) {
						if (single_imgs[i].x > piece.x - 5
								&& single_imgs[i].x < piece.x + 5
								&& single_imgs[i].y > piece.y - height - 5
								&& single_imgs[i].y < piece.y - height + 5
								&& single_imgs[i].j == j
								&& single_imgs[i].k == k + 1
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						} else if (single_imgs[i].x > piece.x - width - 5
								&& single_imgs[i].x < piece.x - width + 5
								&& single_imgs[i].y > piece.y - 5
								&& single_imgs[i].y < piece.y + 5
								&& single_imgs[i].j == j + 1
								&& single_imgs[i].k == k
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						} else if (single_imgs[i].x > piece.x - 5
								&& single_imgs[i].x < piece.x + 5
								&& single_imgs[i].y > piece.y + height - 5
								&& single_imgs[i].y < piece.y + height + 5
								&& single_imgs[i].j == j
								&& single_imgs[i].k == k - 1
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						} else if (single_imgs[i].x > piece.x + width - 5
								&& single_imgs[i].x < piece.x + width + 5
								&& single_imgs[i].y > piece.y - 5
								&& single_imgs[i].y < piece.y + 5
								&& single_imgs[i].j == j - 1
								&& single_imgs[i].k == k
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						}
					} else if (piece.angle == degree4) {
						if (single_imgs[i].x > piece.x - 5
								&& single_imgs[i].x < piece.x + 5
								&& single_imgs[i].y > piece.y - height - 5
								&& single_imgs[i].y < piece.y - height + 5
								&& single_imgs[i].j == j + 1
								&& single_imgs[i].k == k
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						} else if (single_imgs[i].x > piece.x - width - 5
								&& single_imgs[i].x < piece.x - width + 5
								&& single_imgs[i].y > piece.y - 5
								&& single_imgs[i].y < piece.y + 5
								&& single_imgs[i].j == j
								&& single_imgs[i].k == k - 1
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						} else if (single_imgs[i].x > piece.x - 5
								&& single_imgs[i].x < piece.x + 5
								&& single_imgs[i].y > piece.y + height - 5
								&& single_imgs[i].y < piece.y + height + 5
								&& single_imgs[i].j == j - 1
								&& single_imgs[i].k == k
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						} else if (single_imgs[i].x > piece.x + width - 5
								&& single_imgs[i].x < piece.x + width + 5
								&& single_imgs[i].y > piece.y - 5
								&& single_imgs[i].y < piece.y + 5
								&& single_imgs[i].j == j
								&& single_imgs[i].k == k + 1
								&& single_imgs[i].index != index) {
							alist.add(single_imgs[i]);
						}
					}
				}
				// Merge rules: two lone pieces (index below 100) both get a fresh sameIndex. A
				// lone piece joins the other's group. Two groups become one by giving every member
				// of (j,k)'s group the neighbour's id. Example: lone (1,1) with index 6 meets lone
				// (1,2) with index 7, both become 100, and sameIndex moves to 101.
				Object[] alArray = alist.toArray();
				Object[] olArray;
				for (int p = 0; p < alArray.length; p++) {
					Piece pie = (Piece) alArray[p];
					if (imgs[j][k].index < 100 && imgs[pie.j][pie.k].index < 100) {
						imgs[pie.j][pie.k].index = sameIndex;
						imgs[j][k].index = sameIndex;
						sameIndex++;
					} else if (imgs[j][k].index < 100
							&& imgs[pie.j][pie.k].index >= 100) {
						imgs[j][k].index = imgs[pie.j][pie.k].index;
					} else if (imgs[j][k].index >= 100
							&& imgs[pie.j][pie.k].index < 100) {
						imgs[pie.j][pie.k].index = imgs[j][k].index;
					} else {
						// Every member of (j,k)'s current group is relabelled, not just (j,k), so
						// the groups merge completely.
						olArray = MatchPieceIn(j, k).toArray();
						if (olArray.length > 0) {
							for (int t = 0; t < olArray.length; t++) {
								Piece pic = (Piece) olArray[t];
								pic.index = imgs[pie.j][pie.k].index;
							}
						}
					}
					// The join sound plays once for each neighbour merged.
					if (sound && match_music != null) {
						match_music.start();
						match_music
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer mp) {
										try {
											mp.prepare();
										} catch (IllegalStateException e) {
										} catch (IOException e) {
										}
									}
								});
					}
				}
				// Takes the first group member as the anchor and recomputes every other member's
				// position from grid differences turned by its angle, so joined pieces line up
				// exactly. Example with width 60: an anchor (1,1) at (200,150) puts an upright
				// (2,1) at (260,150). At degree2 the same piece lands at (200,210), below the
				// anchor.
				olArray = MatchPieceIn(j, k).toArray();
				if (olArray.length > 0) {
					Piece pic1 = (Piece) olArray[0];
					for (int t = 1; t < olArray.length; t++) {
						Piece pic2 = (Piece) olArray[t];
						if (pic2.angle == degree1) {
							pic2.x = pic1.x - (pic1.j - pic2.j) * width;
							pic2.y = pic1.y - (pic1.k - pic2.k) * height;
						} else if (pic2.angle == degree2) {
							pic2.x = pic1.x + (pic1.k - pic2.k) * width;
							pic2.y = pic1.y - (pic1.j - pic2.j) * height;
						} else if (pic2.angle == degree3) {
							pic2.x = pic1.x + (pic1.j - pic2.j) * width;
							pic2.y = pic1.y + (pic1.k - pic2.k) * height;
						} else if (pic2.angle == degree4) {
							pic2.x = pic1.x - (pic1.k - pic2.k) * width;
							pic2.y = pic1.y + (pic1.j - pic2.j) * height;
						}
					}
				}
			}
		}
	}

	/**
	 * Works only with a highlighted piece. A lone piece gets a random grid neighbour as its hint.
	 * A piece in a group gets the first neighbour JudgeLoop finds for it or for another member.
	 */
	public void Hint_button() {
		int j;
		int k;
		if (selected_j != -1 && selected_k != -1) {
			j = selected_j;
			k = selected_k;
			Object[] object_array = MatchPieceIn(j, k).toArray();
			int cPosition;
			int[] position;
			// Direction codes: 0 is the cell above (k-1), 1 below (k+1), 2 left (j-1), 3 right
			// (j+1). Edge and corner cases list only the neighbours that exist, so corner (0,0)
			// can only point down or right.
			if (object_array.length == 1) {
				if (!(needHint_j == j && needHint_k == k)) {
					if (j == 0 && k == 0) {
						position = new int[] { 1, 3 };
					} else if (j == frameWidth - 1 && k == frameHeight - 1) {
						position = new int[] { 0, 2 };
					} else if (j == 0 && k == frameHeight - 1) {
						position = new int[] { 0, 3 };
					} else if (j == frameWidth - 1 && k == 0) {
						position = new int[] { 1, 2 };
					} else if (j == 0 && k > 0 && k != frameHeight - 1) {
						position = new int[] { 0, 1, 3 };
					} else if (k == frameHeight - 1 && j > 0 && j != frameWidth - 1) {
						position = new int[] { 0, 2, 3 };
					} else if (j == frameWidth - 1 && k > 0 && k != frameHeight - 1) {
						position = new int[] { 0, 1, 2 };
					} else if (k == 0 && j > 0 && j != frameWidth - 1) {
						position = new int[] { 1, 2, 3 };
					} else
						position = new int[] { 0, 1, 2, 3 };
					// Uses the same non-negative trick as the picture choice, giving an index into
					// the options for this position.
					cPosition = (ran.nextInt() >>> 1) % position.length;
					if (position[cPosition] == 0) {
						selectHint_j = j;
						selectHint_k = k - 1;
					} else if (position[cPosition] == 1) {
						selectHint_j = j;
						selectHint_k = k + 1;
					} else if (position[cPosition] == 2) {
						selectHint_j = j - 1;
						selectHint_k = k;
					} else if (position[cPosition] == 3) {
						selectHint_j = j + 1;
						selectHint_k = k;
					}
				}
			} else if (object_array.length > 1) {
				// Tries the selected piece first, then every other member until one of them has a
				// neighbour to suggest.
				boolean flag = JudgeLoop(j, k);
				if (!flag) {
					for (int i = 0; i < object_array.length; i++) {
						Piece pic = (Piece) object_array[i];
						if (pic != imgs[j][k]) {
							flag = JudgeLoop(pic.j, pic.k);
							if (flag)
								break;
						}
					}
				}
			}
			// Saved for both cases, so asking again for the same lone piece keeps the current
			// suggestion.
			needHint_j = selected_j;
			needHint_k = selected_k;
		}
	}

	// Game End
	public void GameEnd() {
		// isEnd stays true only when no piece that was checked is off its home.
		boolean isEnd = true;
		int tempid = 0;
		for (int i = 0; i < frameWidth; i++) {
			for (int j = 0; j < frameHeight; j++) {
				if (imgs[i][j].x != imgs[i][j].j * width + margin_x
						|| imgs[i][j].y != imgs[i][j].k * height + margin_y) {
					isEnd = false;
					break;
				}
			}
		}
		if (isEnd) {
			isGameOver = true;
			int time;
			time = Jigsaw_Game.getTime();
			// A new helper is created for each finished game and kept in db for the ranking
			// screen.
			db = new dataBase(con);
			Cursor sor = db.showItems(level,rotation,mBigPics[ImgId]);
			int count = sor.getCount();
			// The ranking keeps 10 entries per picture, level and rotation. With 10 or more rows,
			// tempid follows the row holding the largest time, and it becomes -1 when the new
			// time is not faster than that row. A value of 0 means fewer than 10 rows, so the new
			// time is inserted with no delete.
			if (count >= 10) {
				int sql_time = 0;
				for (int i = 0; i < count; i++) {
					sor.moveToPosition(i);
					if (tempid == 0) {
						sql_time = sor.getInt(4);
						tempid = sor.getInt(0);
					} else if (sor.getInt(4) > sql_time) {
						sql_time = sor.getInt(4);
						tempid = sor.getInt(0);
					}
					if (sql_time <= time)
						tempid = -1;
				}
			} 
			sor.close();
			// Copied to a final local so the dialog listener can read it.
			final int flagid = tempid;
			if (flagid != -1) {
				// The name field takes a single line of at most 15 characters.
				final EditText et = new EditText(activity);
				et.setSingleLine(true);
				et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						15) });
				new AlertDialog.Builder(activity).setTitle(R.string.leaveName)
						.setView(et)
						.setPositiveButton(R.string.str_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// flagid 0 means fewer than 10 rows, so nothing is
										// replaced. Otherwise the slowest row is deleted to make
										// room.
										if (flagid != 0)
											db.deleteItem(flagid);
										String str = et.getText().toString();
										// Names are padded with spaces to 15 characters before
										// saving. "Ann" is stored with 12 trailing spaces.
										if (str.length() < 15) {
											for (int i = str.length(); i < 15; i++)
												str = str + " ";
										}
										db.insertItem(mBigPics[ImgId], level,rotation, time,str);
										// The ranking screen is shown after the insert, so its
										// next query already lists the new time.
										gameStatus = RANK;
									}
								})
						.setNegativeButton(R.string.str_no, 
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int which) 
									{
										// Declining to enter a name tries to show an ad and stays
										// on the board with the win bitmap.
										if(!gsdk.displayAd(activity))
										{
											Log.v("more interval ads------------------------------------ads", "ad is not ready");
										}
										else
										{		
											trackingTask = "imp";
											zoneid = con.getResources().getString(R.string.preGameZoneId);
											bannerId = con.getResources().getString(R.string.greyStripeBannerid);
											campaignId = con.getResources().getString(R.string.preGameCampaignId);				
											new Thread(impressionCount).start();
										}
									}
								}
								).show();										
			} else {
				// A time that does not make the ranking goes straight to the ad attempt, with no
				// dialog.
				if(!gsdk.displayAd(activity))
				{
					Log.v("more 3------------------------------------ads", "ad is not ready");
				}
				else
				{		
					trackingTask = "imp";
					zoneid = con.getResources().getString(R.string.preGameZoneId);
					bannerId = con.getResources().getString(R.string.greyStripeBannerid);
					campaignId = con.getResources().getString(R.string.preGameCampaignId);				
					new Thread(impressionCount).start();
				}
			}	
		}
	}
	
	/**
	 * Checks the neighbours in order above, below, left, right. It takes the first one that is in
	 * a different group and whose x and y both differ from its home coordinates, stores it as the
	 * hint target and returns true. It returns false when no neighbour passes, and Hint_button
	 * then tries another group member.
	 */
	public boolean JudgeLoop(int j, int k) {
		boolean flag;
		if (k != 0 && imgs[j][k].index != imgs[j][k - 1].index
				&& imgs[j][k - 1].x != width * j + margin_x && imgs[j][k - 1].y != (k - 1)
						* height + margin_y) {
			selectHint_j = j;
			selectHint_k = k - 1;
			flag = true;
		} else if (k != frameHeight - 1 && imgs[j][k].index != imgs[j][k + 1].index
				&& imgs[j][k + 1].x != width * j + margin_x && imgs[j][k + 1].y != (k + 1)
						* height + margin_y) {
			selectHint_j = j;
			selectHint_k = k + 1;
			flag = true;
		} else if (j != 0 && imgs[j][k].index != imgs[j - 1][k].index
				&& imgs[j - 1][k].x != (j - 1) * width + margin_x && imgs[j - 1][k].y != height
						* k + margin_y) {
			selectHint_j = j - 1;
			selectHint_k = k;
			flag = true;
		} else if (j != frameWidth - 1 && imgs[j][k].index != imgs[j + 1][k].index
				&& imgs[j + 1][k].x != (j + 1) * width + margin_x && imgs[j + 1][k].y != height
						* k + margin_y) {
			selectHint_j = j + 1;
			selectHint_k = k;
			flag = true;
		} else
			flag = false;
		return flag;
	}

	// rotate the piece pieces to desired place(multiple is 90)
	public void Rotation_button() {
		// Turns the highlighted piece, or its whole group, one quarter clockwise. Group members
		// are repositioned around the selected piece's top-left corner, and the selected piece
		// itself stays put.
		if (selected_j != -1 && selected_k != -1) {
			float x,y;
			ArrayList list = MatchPieceIn(selected_j, selected_k);
			Object[] oArray = list.toArray();
			int lsize = oArray.length;
			if (oArray.length > 1) {
				Piece pic = imgs[selected_j][selected_k];
				for (int i = 0; i < lsize; i++) {
					Piece lpic = (Piece) oArray[i];
					if (lpic.j != selected_j || lpic.k != selected_k) {
						// Maps the offset (dx,dy) from the selected piece to (-dy,dx), a clockwise
						// turn on screen where y points down. Example: a member 60 px to the right
						// ends 60 px below.
						float mult_y = Math.abs(lpic.x - pic.x);
						float mult_x = Math.abs(lpic.y - pic.y);
						if (pic.x - lpic.x > 0) {
							y = (pic.y - mult_y);
						} else if (pic.x - lpic.x < 0) {
						    y = (pic.y + mult_y);
						} else {
							y = (pic.y);
						}
						if (pic.y - lpic.y > 0) {
							x = (pic.x + mult_x);
						} else if (pic.y - lpic.y < 0) {
							x = (pic.x - mult_x);
						} else {
							x = (pic.x);
						}
						imgs[lpic.j][lpic.k].x = x;
						imgs[lpic.j][lpic.k].y = y;
					}
					// Every member, including the selected piece, steps its angle, so the group
					// keeps one shared orientation.
					lpic.angle++;
					if(lpic.angle > degree4){
						lpic.angle=degree1;
					}
				}
			} else {
				// A lone piece only changes its angle. Its position stays where it is.
				Piece pic = imgs[selected_j][selected_k];
				pic.angle++;
				if(pic.angle > degree4)
				pic.angle=degree1;
			}
		}
	}

	// OFF the Grid(show out line)
	public void ShowOutline_button(Canvas canvas) {
		// For each cell, clips to the cell rectangle and then adds knob circles and removes hole
		// circles from the clip. Drawing the grey bitmap through that clip leaves a piece-shaped
		// silhouette at every home. save and restore keep each cell's clip from affecting the
		// next.
		for (int i = 0; i < frameWidth; i++) {
			for (int j = 0; j < frameHeight; j++) {
				Piece pic = imgs[i][j];
				int swidth, sheight;
				// Last-column and last-row cells take their size from the trimmed tile. With a 300
				// px wide picture on easy, the tile is 75 wide, giving 75-15+1 = 61.
				if (pic.j == frameWidth - 1) {
					swidth = pic.bit.getWidth() - radius + 1;
				} else
					swidth = width;
				if (pic.k == frameHeight - 1) {
					sheight = pic.bit.getHeight() - radius + 1;
				} else
					sheight = height;
				canvas.save();
				canvas.clipRect(width * i + margin_x, height * j + margin_y,
						width * i + swidth - 1 + margin_x,
						height * j + sheight - 1 + margin_y);
				if (pic.right != 2) {
					mPath.reset();
					// Shape 0 (hole) removes a full-radius circle, and shape 1 (knob) adds a
					// radius-1 circle. Shape 2 is a flat edge and changes nothing.
					if (pic.right == 0) {
						mPath.addCircle(width * i + swidth + margin_x, height
								* j + sheight / 2 + margin_y, radius,
								Path.Direction.CCW);
						canvas.clipPath(mPath, Region.Op.DIFFERENCE);
					} else {
						mPath
								.addCircle(width * i + swidth + margin_x,
										height * j + sheight / 2 + margin_y,
										radius - 1, Path.Direction.CCW);
						canvas.clipPath(mPath, Region.Op.UNION);
					}
				}
				if (pic.bottom != 2) {
					mPath2.reset();
					if (pic.bottom == 0) {
						mPath2.addCircle(width * i + swidth / 2 + margin_x,
								height * j + sheight + margin_y, radius,
								Path.Direction.CCW);
						canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
					} else {
						mPath2
								.addCircle(width * i + swidth / 2 + margin_x,
										height * j + sheight + margin_y,
										radius - 1, Path.Direction.CCW);
						canvas.clipPath(mPath2, Region.Op.UNION);
					}
				}
				if (pic.top != 2) {
					mPath3.reset();
					if (pic.top == 0) {
						mPath3.addCircle(width * i + swidth / 2 + margin_x,
								height * j + margin_y, radius,
								Path.Direction.CCW);
						canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
					} else {
						mPath3.addCircle(width * i + swidth / 2 + margin_x,
								height * j + margin_y, radius - 1,
								Path.Direction.CCW);
						canvas.clipPath(mPath3, Region.Op.UNION);
					}
				}
				if (pic.left != 2) {
					mPath4.reset();
					if (pic.left == 0) {
						mPath4.addCircle(width * i + margin_x, height * j
								+ sheight / 2 + margin_y, radius,
								Path.Direction.CCW);
						canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
					} else {
						mPath4.addCircle(width * i + margin_x, height * j
								+ sheight / 2 + margin_y, radius - 1,
								Path.Direction.CCW);
						canvas.clipPath(mPath4, Region.Op.UNION);
					}
				}
				// The grey bitmap starts radius before the cell so it also covers knobs that stick
				// out above or to the left.
				canvas.drawBitmap(grey, width * i + margin_x - radius, height
						* j + margin_y - radius, mPaint);
				canvas.restore();
			}
		}
	}

	// view picture
	public void ViewPicture_button(Canvas canvas) {
		// Draws the whole picture at the board's corner, over the pieces drawn just before.
		canvas.save();
		canvas.drawBitmap(bit, margin_x, margin_y, mPaint);
		canvas.restore();
	}

	// solve picture 
	public void Solve_button(Canvas canvas) {
		// Uses the same per-cell clip as ShowOutline_button but paints each piece's own tile at
		// its home, which shows the finished picture.
		for (int i = 0; i < frameWidth; i++) {
			for (int j = 0; j < frameHeight; j++) {
				Piece pic = imgs[i][j];
				int swidth, sheight;
				if (pic.j == frameWidth - 1) {
					swidth = pic.bit.getWidth() - radius + 1;
				} else
					swidth = width;
				if (pic.k == frameHeight - 1) {
					sheight = pic.bit.getHeight() - radius + 1;
				} else
					sheight = height;
				canvas.save();
				canvas.clipRect(width * i + margin_x, height * j + margin_y,
						width * i + swidth - 1 + margin_x,
						height * j + sheight - 1 + margin_y);
				if (pic.right != 2) {
					mPath.reset();
					if (pic.right == 0) {
						mPath.addCircle(width * i + swidth + margin_x, height
								* j + sheight / 2 + margin_y, radius,
								Path.Direction.CCW);
						canvas.clipPath(mPath, Region.Op.DIFFERENCE);
					} else {
						mPath
								.addCircle(width * i + swidth + margin_x,
										height * j + sheight / 2 + margin_y,
										radius - 1, Path.Direction.CCW);
						canvas.clipPath(mPath, Region.Op.UNION);
					}
				}
				if (pic.bottom != 2) {
					mPath2.reset();
					if (pic.bottom == 0) {
						mPath2.addCircle(width * i + swidth / 2 + margin_x,
								height * j + sheight + margin_y, radius,
								Path.Direction.CCW);
						canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
					} else {
						mPath2
								.addCircle(width * i + swidth / 2 + margin_x,
										height * j + sheight + margin_y,
										radius - 1, Path.Direction.CCW);
						canvas.clipPath(mPath2, Region.Op.UNION);
					}
				}
				if (pic.top != 2) {
					mPath3.reset();
					if (pic.top == 0) {
						mPath3.addCircle(width * i + swidth / 2 + margin_x,
								height * j + margin_y, radius,
								Path.Direction.CCW);
						canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
					} else {
						mPath3.addCircle(width * i + swidth / 2 + margin_x,
								height * j + margin_y, radius - 1,
								Path.Direction.CCW);
						canvas.clipPath(mPath3, Region.Op.UNION);
					}
				}
				if (pic.left != 2) {
					mPath4.reset();
					if (pic.left == 0) {
						mPath4.addCircle(width * i + margin_x, height * j
								+ sheight / 2 + margin_y, radius,
								Path.Direction.CCW);
						canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
					} else {
						mPath4.addCircle(width * i + margin_x, height * j
								+ sheight / 2 + margin_y, radius - 1,
								Path.Direction.CCW);
						canvas.clipPath(mPath4, Region.Op.UNION);
					}
				}
				float x = width * i + margin_x;
				float y = height * j + margin_y;
				// Tiles outside the first column and row start radius before their cell, because
				// image() clamps only the first column and row to 0. The draw point shifts back by
				// radius to match.
				if (i != 0)
					x -= radius;
				if (j != 0)
					y -= radius;
				canvas.drawBitmap(pic.bit, x, y, mPaint);
				canvas.restore();
			}
		}
	}

	/**
	 * Clips to the piece's rectangle, adds or removes knob circles on the sides they face after
	 * rotation, then draws the tile turned to its angle. At degree2 and degree4 the clip box swaps
	 * width and height, and each edge's circle moves to where that edge now points. The right
	 * edge's circle sits at the bottom centre at degree2.
	 */
	public void drawBitmap_img(Piece pic, Canvas canvas, float pianyi_move_x,
			float pianyi_move_y) {
		int swidth;
		int sheight;
		Bitmap rBit = null;
		// A piece at its home ignores the drag offset, so placed members of a dragged group stay
		// put.
		if (pic.x == pic.j * width + margin_x && pic.y == pic.k * height + margin_y) {
			pianyi_move_x = 0;
			pianyi_move_y = 0;
		}
		// Interior cells use the cell size. The last column and row have no right or bottom
		// margin, so their size is the tile size minus one radius.
		if (pic.j == frameWidth - 1) {
			swidth = pic.bit.getWidth() - radius;
		} else
			swidth = width;
		if (pic.k == frameHeight - 1) {
			sheight = pic.bit.getHeight() - radius;
		} else
			sheight = height;
		canvas.save();
		// Shape 0 clips a circle out (hole), and shape 1 adds one (knob).
		if (pic.angle == degree1 ) { // d-r-u-l
			canvas.clipRect(pic.x + pianyi_move_x, pic.y + pianyi_move_y,
					pic.x + pianyi_move_x + swidth, pic.y + pianyi_move_y
							+ sheight);
			if (pic.right != 2) {
				mPath.reset();
				mPath.addCircle(pic.x + swidth + pianyi_move_x, pic.y
						+ sheight / 2 + pianyi_move_y, radius,
						Path.Direction.CCW);
				if (pic.right == 0)
					canvas.clipPath(mPath, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath, Region.Op.UNION);
			}
			if (pic.bottom != 2) {
				mPath2.reset();
				mPath2.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
						+ sheight + pianyi_move_y, radius, Path.Direction.CCW);
				if (pic.bottom == 0)
					canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath2, Region.Op.UNION);
			}
			if (pic.top != 2) {
				mPath3.reset();
				mPath3.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
						+ pianyi_move_y, radius, Path.Direction.CCW);
				if (pic.top == 0)
					canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath3, Region.Op.UNION);
			}
			if (pic.left != 2) {
				mPath4.reset();
				mPath4.addCircle(pic.x + pianyi_move_x, pic.y + pianyi_move_y
						+ sheight / 2, radius, Path.Direction.CCW);
				if (pic.left == 0)
					canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath4, Region.Op.UNION);
			}
			rBit = pic.bit;
		} else if (pic.angle == degree2 ) { // r-u-l-d
			// Quarter-turn case: the clip box is sheight wide and swidth tall, so rotated last-row
			// and last-column pieces keep their proportions.
			canvas.clipRect(pic.x + pianyi_move_x, pic.y + pianyi_move_y,
					pic.x + sheight + pianyi_move_x, pic.y + swidth
							+ pianyi_move_y);
			if (pic.right != 2) {
				mPath.reset();
				mPath.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
						+ swidth + pianyi_move_y, radius, Path.Direction.CCW);
				if (pic.right == 0)
					canvas.clipPath(mPath, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath, Region.Op.UNION);
			}
			if (pic.bottom != 2) {
				mPath2.reset();
				mPath2.addCircle(pic.x + pianyi_move_x, pic.y + pianyi_move_y
						+ swidth / 2, radius, Path.Direction.CCW);
				if (pic.bottom == 0)
					canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath2, Region.Op.UNION);
			}
			if (pic.top != 2) {
				mPath3.reset();
				mPath3.addCircle(pic.x + sheight + pianyi_move_x, pic.y + swidth
						/ 2 + pianyi_move_y, radius, Path.Direction.CCW);
				if (pic.top == 0)
					canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath3, Region.Op.UNION);
			}
			if (pic.left != 2) {
				mPath4.reset();
				mPath4.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
						+ pianyi_move_y, radius, Path.Direction.CCW);
				if (pic.left == 0)
					canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath4, Region.Op.UNION);
			}
			// A rotated copy of the tile is made on every draw of a turned piece.
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			rBit = Bitmap.createBitmap(pic.bit, 0, 0, pic.bit.getWidth(),
					pic.bit.getHeight(), matrix, true);
		} else if (pic.angle == degree3) {
			canvas.clipRect(pic.x + pianyi_move_x, pic.y + pianyi_move_y,
					pic.x + swidth + pianyi_move_x, pic.y + sheight
							+ pianyi_move_y);
			if (pic.right != 2) {
				mPath.reset();
				mPath.addCircle(pic.x + pianyi_move_x, pic.y + pianyi_move_y
						+ sheight / 2, radius, Path.Direction.CCW);
				if (pic.right == 0)
					canvas.clipPath(mPath, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath, Region.Op.UNION);
			}
			if (pic.bottom != 2) {
				mPath2.reset();
				mPath2.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
						+ pianyi_move_y, radius, Path.Direction.CCW);
				if (pic.bottom == 0)
					canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath2, Region.Op.UNION);
			}
			if (pic.top != 2) {
				mPath3.reset();
				mPath3.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
						+ sheight + pianyi_move_y, radius, Path.Direction.CCW);
				if (pic.top == 0)
					canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath3, Region.Op.UNION);
			}
			if (pic.left != 2) {
				mPath4.reset();
				mPath4.addCircle(pic.x + swidth + pianyi_move_x, pic.y
						+ sheight / 2 + pianyi_move_y, radius,
						Path.Direction.CCW);
				if (pic.left == 0)
					canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath4, Region.Op.UNION);
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(180);
			rBit = Bitmap.createBitmap(pic.bit, 0, 0, pic.bit.getWidth(),
					pic.bit.getHeight(), matrix, true);
		} else if (pic.angle == degree4 ) { // u-l-d-r
			canvas.clipRect(pic.x + pianyi_move_x, pic.y + pianyi_move_y,
					pic.x + sheight + pianyi_move_x + 1, pic.y + swidth
							+ pianyi_move_y + 1);
			if (pic.right != 2) {
				mPath.reset();
				mPath.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
						+ pianyi_move_y, radius, Path.Direction.CCW);
				if (pic.right == 0)
					canvas.clipPath(mPath, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath, Region.Op.UNION);
			}
			if (pic.bottom != 2) {
				mPath2.reset();
				mPath2.addCircle(pic.x + sheight + pianyi_move_x, pic.y + swidth
						/ 2 + pianyi_move_y, radius, Path.Direction.CCW);
				if (pic.bottom == 0)
					canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath2, Region.Op.UNION);
			}
			if (pic.top != 2) {
				mPath3.reset();
				mPath3.addCircle(pic.x + pianyi_move_x, pic.y + pianyi_move_y
						+ swidth / 2, radius, Path.Direction.CCW);
				if (pic.top == 0)
					canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath3, Region.Op.UNION);
			}
			if (pic.left != 2) {
				mPath4.reset();
				mPath4.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
						+ swidth + pianyi_move_y, radius, Path.Direction.CCW);
				if (pic.left == 0)
					canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
				else
					canvas.clipPath(mPath4, Region.Op.UNION);
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(270);
			rBit = Bitmap.createBitmap(pic.bit, 0, 0, pic.bit.getWidth(),
					pic.bit.getHeight(), matrix, true);
		}
		// Each tile carries a radius margin on every side except where image() clamped it: no left
		// margin in column 0 and no top margin in row 0. The turn moves those sides, so each case
		// decides whether to step back by radius. Example: at degree3, tile (0,0) has its margins
		// on the left and top, so it draws at (x-radius, y-radius).
		float x = pic.x;
		float y = pic.y;
		if (pic.angle == degree1) {
			if (pic.j == 0)
				x = pic.x;
			else
				x = pic.x - radius;
			if (pic.k == 0)
				y = pic.y;
			else
				y = pic.y - radius;
		} else if (pic.angle == degree2) {
			// At degree2 the missing left margin of column 0 ends up on top, so those pieces keep
			// y as is.
			if (pic.j == 0 && pic.k == 0) {
				x = pic.x - radius;
				y = pic.y;
			} else if (pic.j == frameWidth - 1 && pic.k == frameHeight - 1) {
				x = pic.x;
				y = pic.y - radius;
			} else if (pic.j == 0 && pic.k == frameHeight - 1) {
				x = pic.x;
				y = pic.y;
			} else if (pic.j == frameWidth - 1 && pic.k == 0) {
				x = pic.x - radius;
				y = pic.y - radius;
			} else if (pic.j == 0 && pic.k > 0 && pic.k != frameHeight - 1) {
				x = pic.x - radius;
				y = pic.y;
			} else if (pic.k == 0 && pic.j > 0 && pic.j != frameWidth - 1) {
				x = pic.x - radius;
				y = pic.y - radius;
			} else if (pic.j == frameWidth - 1 && pic.k > 0
					&& pic.k != frameHeight - 1) {
				x = pic.x - radius;
				y = pic.y - radius;
			} else if (pic.k == frameHeight - 1 && pic.j > 0
					&& pic.j != frameWidth - 1) {
				x = pic.x;
				y = pic.y - radius;
			} else {
				x = pic.x - radius;
				y = pic.y - radius;
			}
		} else if (pic.angle == degree3) {
			// A half turn swaps the margin-free sides to the right and bottom, so the outer left
			// column and top row now need the radius step.
			if (pic.j == 0 && pic.k == 0) {
				x = pic.x - radius;
				y = pic.y - radius;
			} else if (pic.j == frameWidth - 1 && pic.k == frameHeight - 1) {
				x = pic.x;
				y = pic.y;
			} else if (pic.j == 0 && pic.k == frameHeight - 1) {
				x = pic.x - radius;
				y = pic.y;
			} else if (pic.j == frameWidth - 1 && pic.k == 0) {
				x = pic.x;
				y = pic.y - radius;
			} else if (pic.j == 0 && pic.k > 0 && pic.k != frameHeight - 1) {
				x = pic.x - radius;
				y = pic.y - radius;
			} else if (pic.k == 0 && pic.j > 0 && pic.j != frameWidth - 1) {
				x = pic.x - radius;
				y = pic.y - radius;
			} else if (pic.j == frameWidth - 1 && pic.k > 0
					&& pic.k != frameHeight - 1) {
				x = pic.x;
				y = pic.y - radius;
			} else if (pic.k == frameHeight - 1 && pic.j > 0
					&& pic.j != frameWidth - 1) {
				x = pic.x - radius;
				y = pic.y;
			} else {
				x = pic.x - radius;
				y = pic.y - radius;
			}
		} else if (pic.angle == degree4) {
			if (pic.j == 0 && pic.k == 0) {
				x = pic.x;
				y = pic.y - radius;
			} else if (pic.j == frameWidth - 1 && pic.k == frameHeight - 1) {
				x = pic.x - radius;
				y = pic.y;
			} else if (pic.j == 0 && pic.k == frameHeight - 1) {
				x = pic.x - radius;
				y = pic.y - radius;
			} else if (pic.j == frameWidth - 1 && pic.k == 0) {
				x = pic.x;
				y = pic.y;
			} else if (pic.j == 0 && pic.k > 0 && pic.k != frameHeight - 1) {
				x = pic.x - radius;
				y = pic.y - radius;
			} else if (pic.k == 0 && pic.j > 0 && pic.j != frameWidth - 1) {
				x = pic.x;
				y = pic.y - radius;
			} else if (pic.j == frameWidth - 1 && pic.k > 0
					&& pic.k != frameHeight - 1) {
				x = pic.x - radius;
				y = pic.y;
			} else if (pic.k == frameHeight - 1 && pic.j > 0
					&& pic.j != frameWidth - 1) {
				x = pic.x - radius;
				y = pic.y - radius;
			} else {
				x = pic.x - radius;
				y = pic.y - radius;
			}
		}
		// The drag offset is added last, after the anchor is chosen.
		canvas.drawBitmap(rBit, x + pianyi_move_x, y + pianyi_move_y, mPaint);
		canvas.restore();
	}

	/**
	 * Builds the same shape as drawBitmap_img but wider: the rectangle grows by about 2 px, holes
	 * shrink by 2 and knobs grow by 2. The border bitmap is drawn through it from radius before
	 * the piece's corner. drawBitmapAll paints the piece over it, so only a thin outline remains.
	 */
	public void drawBitmap_border(Piece pic, Canvas canvas,
			float pianyi_move_x, float pianyi_move_y) {
		int swidth;
		int sheight;
		canvas.save();
		if (pic.j == frameWidth - 1) {
			swidth = pic.bit.getWidth() - radius;
		} else
			swidth = width;
		if (pic.k == frameHeight - 1) {
			sheight = pic.bit.getHeight() - radius;
		} else
			sheight = height;
		// The rectangle grows by 2 px on the left, top and right, and by 1 px at the bottom for
		// upright pieces.
		if (pic.angle == degree1) {
			canvas.clipRect(pic.x + pianyi_move_x - 2, pic.y + pianyi_move_y
					- 2, pic.x + swidth + pianyi_move_x + 2, pic.y + sheight
					+ pianyi_move_y + 1);
			if (pic.right != 2) {
				mPath.reset();
				if (pic.right == 0) {
					mPath.addCircle(pic.x + swidth + pianyi_move_x, pic.y
							+ sheight / 2 + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.DIFFERENCE);
				} else {
					mPath.addCircle(pic.x + swidth + pianyi_move_x, pic.y
							+ sheight / 2 + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.UNION);
				}
			}
			if (pic.bottom != 2) {
				mPath2.reset();
				if (pic.bottom == 0) {
					mPath2.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ sheight + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
				} else {
					mPath2.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ sheight + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.UNION);
				}
			}
			if (pic.top != 2) {
				mPath3.reset();
				if (pic.top == 0) {
					mPath3.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius - 2, Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
				} else {
					mPath3.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius + 2, Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.UNION);
				}
			}
			if (pic.left != 2) {
				mPath4.reset();
				if (pic.left == 0) {
					mPath4.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + sheight / 2, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
				} else {
					mPath4.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + sheight / 2, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.UNION);
				}
			}
		} else if (pic.angle == degree2) {
			canvas.clipRect(pic.x + pianyi_move_x - 2, pic.y + pianyi_move_y
					- 2, pic.x + sheight + pianyi_move_x + 2, pic.y + swidth
					+ pianyi_move_y + 2);
			if (pic.right != 2) {
				mPath.reset();
				if (pic.right == 0) {
					mPath.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ swidth + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.DIFFERENCE);
				} else {
					mPath.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ swidth + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.UNION);
				}
			}
			if (pic.bottom != 2) {
				mPath2.reset();
				if (pic.bottom == 0) {
					mPath2.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + swidth / 2, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
				} else {
					mPath2.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + swidth / 2, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.UNION);
				}
			}
			if (pic.top != 2) {
				mPath3.reset();
				if (pic.top == 0) {
					mPath3.addCircle(pic.x + sheight + pianyi_move_x, pic.y
							+ swidth / 2 + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
				} else {
					mPath3.addCircle(pic.x + sheight + pianyi_move_x, pic.y
							+ swidth / 2 + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.UNION);
				}
			}
			if (pic.left != 2) {
				mPath4.reset();
				if (pic.left == 0) {
					mPath4.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius - 2, Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
				} else {
					mPath4.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius + 2, Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.UNION);
				}
			}
		} else if (pic.angle == degree3) {
			canvas.clipRect(pic.x + pianyi_move_x - 2, pic.y + pianyi_move_y
					- 2, pic.x + swidth + pianyi_move_x + 2, pic.y + sheight
					+ pianyi_move_y + 2);
			if (pic.right != 2) {
				mPath.reset();
				if (pic.right == 0) {
					mPath.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + sheight / 2, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.DIFFERENCE);
				} else {
					mPath.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + sheight / 2, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.UNION);
				}
			}
			if (pic.bottom != 2) {
				mPath2.reset();
				if (pic.bottom == 0) {
					mPath2.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
				} else {
					mPath2.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.UNION);
				}
			}
			if (pic.top != 2) {
				mPath3.reset();
				if (pic.top == 0) {
					mPath3.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ sheight + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
				} else {
					mPath3.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ sheight + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.UNION);
				}
			}
			if (pic.left != 2) {
				mPath4.reset();
				if (pic.left == 0) {
					mPath4.addCircle(pic.x + swidth + pianyi_move_x, pic.y
							+ sheight / 2 + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
				} else {
					mPath4.addCircle(pic.x + swidth + pianyi_move_x, pic.y
							+ sheight / 2 + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.UNION);
				}
			}
		} else if (pic.angle == degree4) {
			canvas.clipRect(pic.x + pianyi_move_x - 2, pic.y + pianyi_move_y
					- 2, pic.x + sheight + pianyi_move_x + 2, pic.y + swidth
					+ pianyi_move_y + 2);
			if (pic.right != 2) {
				mPath.reset();
				if (pic.right == 0) {
					mPath.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius - 2, Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.DIFFERENCE);
				} else {
					mPath.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius + 2, Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.UNION);
				}
			}
			if (pic.bottom != 2) {
				mPath2.reset();
				if (pic.bottom == 0) {
					mPath2.addCircle(pic.x + sheight + pianyi_move_x, pic.y
							+ swidth / 2 + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
				} else {
					mPath2.addCircle(pic.x + sheight + pianyi_move_x, pic.y
							+ swidth / 2 + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.UNION);
				}
			}
			if (pic.top != 2) {
				mPath3.reset();
				if (pic.top == 0) {
					mPath3.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + swidth / 2, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
				} else {
					mPath3.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + swidth / 2, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.UNION);
				}
			}
			if (pic.left != 2) {
				mPath4.reset();
				if (pic.left == 0) {
					mPath4.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ swidth + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
				} else {
					mPath4.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ swidth + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.UNION);
				}
			}
		}
		// The border bitmap starts radius before the piece's corner, so it also covers knobs on
		// the top and left.
		canvas.drawBitmap(border, pic.x - radius + pianyi_move_x, pic.y
				- radius + pianyi_move_y, mPaint);
		canvas.restore();
	}

	/**
	 * 
	 * @param pic
	 *            the piece XY 
	 * @param canvas
	 * @param pianyi_move_x
	 * @param pianyi_move_y
	 *            click to store up as a starting point
	 */
	public void drawBitmap_clickimg(Piece pic, Canvas canvas,
			float pianyi_move_x, float pianyi_move_y) {
		// Decodes the yellow highlight on every call, then clips it to the same enlarged shape
		// drawBitmap_border uses. It marks the selected piece and the hint target.
		yellow_bit = BitmapFactory.decodeResource(con.getResources(),
				R.drawable.yellow);
		int swidth;
		int sheight;
		canvas.save();
		if (pic.j == frameWidth - 1) {
			swidth = pic.bit.getWidth() - radius;
		} else
			swidth = width;
		if (pic.k == frameHeight - 1) {
			sheight = pic.bit.getHeight() - radius;
		} else
			sheight = height;
		// The clip geometry per angle matches drawBitmap_border exactly, so the highlight rim has
		// the same width as the border rim.
		if (pic.angle == degree1) {
			canvas.clipRect(pic.x + pianyi_move_x - 2, pic.y + pianyi_move_y
					- 2, pic.x + swidth + pianyi_move_x + 2, pic.y + sheight
					+ pianyi_move_y + 1);
			if (pic.right != 2) {
				mPath.reset();
				if (pic.right == 0) {
					mPath.addCircle(pic.x + swidth + pianyi_move_x, pic.y
							+ sheight / 2 + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.DIFFERENCE);
				} else {
					mPath.addCircle(pic.x + swidth + pianyi_move_x, pic.y
							+ sheight / 2 + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.UNION);
				}
			}
			if (pic.bottom != 2) {
				mPath2.reset();
				if (pic.bottom == 0) {
					mPath2.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ sheight + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
				} else {
					mPath2.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ sheight + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.UNION);
				}
			}
			if (pic.top != 2) {
				mPath3.reset();
				if (pic.top == 0) {
					mPath3.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius - 2, Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
				} else {
					mPath3.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius + 2, Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.UNION);
				}
			}
			if (pic.left != 2) {
				mPath4.reset();
				if (pic.left == 0) {
					mPath4.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + sheight / 2, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
				} else {
					mPath4.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + sheight / 2, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.UNION);
				}
			}
		} else if (pic.angle == degree2) {
			canvas.clipRect(pic.x + pianyi_move_x - 2, pic.y + pianyi_move_y
					- 2, pic.x + sheight + pianyi_move_x + 2, pic.y + swidth
					+ pianyi_move_y + 2);
			if (pic.right != 2) {
				mPath.reset();
				if (pic.right == 0) {
					mPath.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ swidth + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.DIFFERENCE);
				} else {
					mPath.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ swidth + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.UNION);
				}
			}
			if (pic.bottom != 2) {
				mPath2.reset();
				if (pic.bottom == 0) {
					mPath2.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + swidth / 2, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
				} else {
					mPath2.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + swidth / 2, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.UNION);
				}
			}
			if (pic.top != 2) {
				mPath3.reset();
				if (pic.top == 0) {
					mPath3.addCircle(pic.x + sheight + pianyi_move_x, pic.y
							+ swidth / 2 + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
				} else {
					mPath3.addCircle(pic.x + sheight + pianyi_move_x, pic.y
							+ swidth / 2 + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.UNION);
				}
			}
			if (pic.left != 2) {
				mPath4.reset();
				if (pic.left == 0) {
					mPath4.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius - 2, Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
				} else {
					mPath4.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius + 2, Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.UNION);
				}
			}
		} else if (pic.angle == degree3) {
			canvas.clipRect(pic.x + pianyi_move_x - 2, pic.y + pianyi_move_y
					- 2, pic.x + swidth + pianyi_move_x + 2, pic.y + sheight
					+ pianyi_move_y + 2);
			if (pic.right != 2) {
				mPath.reset();
				if (pic.right == 0) {
					mPath.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + sheight / 2, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.DIFFERENCE);
				} else {
					mPath.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + sheight / 2, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.UNION);
				}
			}
			if (pic.bottom != 2) {
				mPath2.reset();
				if (pic.bottom == 0) {
					mPath2.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
				} else {
					mPath2.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.UNION);
				}
			}
			if (pic.top != 2) {
				mPath3.reset();
				if (pic.top == 0) {
					mPath3.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ sheight + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
				} else {
					mPath3.addCircle(pic.x + swidth / 2 + pianyi_move_x, pic.y
							+ sheight + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.UNION);
				}
			}
			if (pic.left != 2) {
				mPath4.reset();
				if (pic.left == 0) {
					mPath4.addCircle(pic.x + swidth + pianyi_move_x, pic.y
							+ sheight / 2 + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
				} else {
					mPath4.addCircle(pic.x + swidth + pianyi_move_x, pic.y
							+ sheight / 2 + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.UNION);
				}
			}
		} else if (pic.angle == degree4) {
			canvas.clipRect(pic.x + pianyi_move_x - 2, pic.y + pianyi_move_y
					- 2, pic.x + sheight + pianyi_move_x + 2, pic.y + swidth
					+ pianyi_move_y + 2);
			if (pic.right != 2) {
				mPath.reset();
				if (pic.right == 0) {
					mPath.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius - 2, Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.DIFFERENCE);
				} else {
					mPath.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ pianyi_move_y, radius + 2, Path.Direction.CCW);
					canvas.clipPath(mPath, Region.Op.UNION);
				}
			}
			if (pic.bottom != 2) {
				mPath2.reset();
				if (pic.bottom == 0) {
					mPath2.addCircle(pic.x + sheight + pianyi_move_x, pic.y
							+ swidth / 2 + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.DIFFERENCE);
				} else {
					mPath2.addCircle(pic.x + sheight + pianyi_move_x, pic.y
							+ swidth / 2 + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath2, Region.Op.UNION);
				}
			}
			if (pic.top != 2) {
				mPath3.reset();
				if (pic.top == 0) {
					mPath3.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + swidth / 2, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.DIFFERENCE);
				} else {
					mPath3.addCircle(pic.x + pianyi_move_x, pic.y
							+ pianyi_move_y + swidth / 2, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath3, Region.Op.UNION);
				}
			}
			if (pic.left != 2) {
				mPath4.reset();
				if (pic.left == 0) {
					mPath4.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ swidth + pianyi_move_y, radius - 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.DIFFERENCE);
				} else {
					mPath4.addCircle(pic.x + sheight / 2 + pianyi_move_x, pic.y
							+ swidth + pianyi_move_y, radius + 2,
							Path.Direction.CCW);
					canvas.clipPath(mPath4, Region.Op.UNION);
				}
			}
		}
		// Drawn from radius before the piece's corner so the highlight also covers top and left
		// knobs.
		canvas.drawBitmap(yellow_bit, pic.x - radius + pianyi_move_x, pic.y
				- radius + pianyi_move_y, mPaint);
		canvas.restore();
	}

	/**
	 * Gives 0 (hole) or 1 (knob) for a shared edge. The shift keeps the value non-negative before
	 * the modulo.
	 */
	public int random_side_shape() {
		return (ran.nextInt() >>> 1) % 2;
	}

	/**
	 * Turns a hole into a knob and anything else into a hole, so two touching edges interlock.
	 */
	public int return_opposite_shape(int shape) {
		return (shape == 0) ? 1 : 0;
	}

	/**
	 * Interior pieces (j and k both non-zero) take their left and top from their neighbours' right
	 * and bottom. In the first row or column one edge is flat (2), and only the other edge is
	 * copied. Corner (0,0) has both edges flat, so neither branch changes it.
	 */
	public void fit_to_piece(Piece thisPiece) {
		if (thisPiece.j != 0 && thisPiece.k != 0) {
			if (imgs[thisPiece.j - 1][thisPiece.k] != null) {
				thisPiece.left = return_opposite_shape(imgs[thisPiece.j - 1][thisPiece.k].right);
			}
			if (imgs[thisPiece.j][thisPiece.k - 1] != null) {
				thisPiece.top = return_opposite_shape(imgs[thisPiece.j][thisPiece.k - 1].bottom);
			}
		} else {
			// Column 0 below the first row: the left edge is flat, so only the top comes from the
			// piece above.
			if (thisPiece.left == 2 && thisPiece.top != 2) {
				if (imgs[thisPiece.j][thisPiece.k - 1] != null) {
					thisPiece.top = return_opposite_shape(imgs[thisPiece.j][thisPiece.k - 1].bottom);
				}
			} else if (thisPiece.left != 2 && thisPiece.top == 2) {
				if (imgs[thisPiece.j - 1][thisPiece.k] != null) {
					thisPiece.left = return_opposite_shape(imgs[thisPiece.j - 1][thisPiece.k].right);
				}
			}
		}
	}

	// select the clicked piece and bring its group to the front
	public void JudgeIndex(Piece clicked) {
		// Sets both the drag target and the highlight, then moves the whole group to the top of
		// the paint order.
		select_j = clicked.j;
		select_k = clicked.k;
		selected_j = select_j;
		selected_k = select_k;
		ArrayList aList = MatchPieceIn(select_j, select_k);
		change_single_imgs(aList.toArray());
	}

	/**
	 * For each piece, finds its slot in single_imgs, shifts every later entry left by one and puts
	 * the piece last. Example: [A,B,C,D] with B moved becomes [A,C,D,B]. Group members keep their
	 * relative order on top.
	 */
	public void change_single_imgs(Object[] array) {
		int arrayIndex = 0;
		if (array.length > 0) {
			for (int a = 0; a < array.length; a++) {
				Piece pic = (Piece) array[a];
				for (int i = 0; i < single_imgs.length; i++) {
					if (single_imgs[i].j == pic.j
							&& single_imgs[i].k == pic.k) {
						arrayIndex = i;
						break;
					}
				}
				for (int i = 0; i < single_imgs.length; i++) {
					if (i >= arrayIndex && i < single_imgs.length - 1)
						single_imgs[i] = single_imgs[i + 1];
				}
				single_imgs[single_imgs.length - 1] = imgs[pic.j][pic.k];
			}
		}
	}
	/**
	 * Mirror of change_single_imgs that moves pieces to the front. Example: [A,B,C,D] with C moved
	 * becomes [C,A,B,D], so placed pieces are drawn under loose ones.
	 */
	public void change_single_imgs2(Object[] array) {
		int arrayIndex = 0;
		if (array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				Piece pic = (Piece) array[i];
				for (int a = 0; a < single_imgs.length; a++) {
					if (single_imgs[a].j == pic.j
							&& single_imgs[a].k == pic.k) {
						arrayIndex = a;
						break;
					}
				}
				// Entries from the found slot down to 1 shift right by one, which frees index 0.
				for (int a = single_imgs.length - 1; a > 0; a--) {
					if (a <= arrayIndex && a > 0)
						single_imgs[a] = single_imgs[a - 1];
				}
				single_imgs[0] = imgs[pic.j][pic.k];
			}
		}
	}

	// create the piece at (j, k) with a random scatter position
	public void getSide(int index, int j, int k, Bitmap bit) {
		// Scatter position: x from 10 up to 250 and y from 60 up to 320.
		float x = ran.nextFloat() * (250 - 10) + 10;
		float y = ran.nextFloat() * (320 - 60) + 60;
		int angle = 0;
		// Pieces start upright unless rotation is ON.
		if (rotation == ON) {
			angle = (ran.nextInt() >>> 1) % 3 ;
		}
		// Edge codes in the order top, right, bottom, left, with 2 for each outer edge of the
		// picture. Inner codes of 1 are placeholders: image() redraws right and bottom at random,
		// and fit_to_piece derives left and top.
		if (j == 0 && k == 0)
			imgs[j][k] = new Piece(index, bit, j, k, x, y, 2, 1, 1, 2, angle);
		else if (j == frameWidth - 1 && k == 0)
			imgs[j][k] = new Piece(index, bit, j, k, x, y, 2, 2, 1, 1, angle);
		else if (j == frameWidth - 1 && k == frameHeight - 1)
			imgs[j][k] = new Piece(index, bit, j, k, x, y, 1, 2, 2, 1, angle);
		else if (j == 0 && k == frameHeight - 1)
			imgs[j][k] = new Piece(index, bit, j, k, x, y, 1, 1, 2, 2, angle);
		else if (k == 0)
			imgs[j][k] = new Piece(index, bit, j, k, x, y, 2, 1, 1, 1, angle);
		else if (j == frameWidth - 1)
			imgs[j][k] = new Piece(index, bit, j, k, x, y, 1, 2, 1, 1, angle);
		else if (k == frameHeight - 1)
			imgs[j][k] = new Piece(index, bit, j, k, x, y, 1, 1, 2, 1, angle);
		else if (j == 0)
			imgs[j][k] = new Piece(index, bit, j, k, x, y, 1, 1, 1, 2, angle);
		else			
			imgs[j][k] = new Piece(index, bit, j, k, x, y, 1, 1, 1, 1, angle);
		// Registered at its tile index, so the first paint order is column-major.
		single_imgs[index] = imgs[j][k];
	}

	// Loading pic 
	public Bitmap getImage(Context context, int resourceId) {
		// Decodes a raw resource stream into a bitmap and closes the stream afterwards, ignoring
		// errors from the close.
		InputStream stream = context.getResources()
				.openRawResource(resourceId);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 1 decodes at full size, so piece and button coordinates match the bitmap's pixels.
		opts.inSampleSize = 1;
		Bitmap bm = BitmapFactory.decodeStream(stream, null, opts);
		try {
			stream.close();
		} catch (IOException e) {
		}
		return bm;
	}

	// create a graph class piece
	class Piece {
		/**
		 * bit is the tile with its knob margins. j and k are the home cell. right, bottom, left
		 * and top hold 0 for a hole, 1 for a knob and 2 for a flat edge. index is the tile number
		 * until the piece joins a group, and the group id (100 or more) after that. angle counts
		 * quarter turns. x and y are the current top-left position on screen.
		 */
		Bitmap bit;
		int j, k, right, bottom, left, top, index, angle;
		float x, y;
		public Piece(int index, Bitmap img, int j, int k, float x, float y,
				int top, int right, int bottom, int left, int angle) {
			this.bit = img;
			this.x = x;
			this.y = y;
			this.right = right;
			this.bottom = bottom;
			this.left = left;
			this.top = top;
			this.j = j;
			this.k = k;
			this.index = index;
			this.angle = angle;
		}
	}

	// redraw loop, runs until the view is detached
	class MyThread extends Thread {
		/**
		 * Paces redraws: it sleeps whatever is left of the 50 ms interval, then posts an
		 * invalidate, which is the View call meant for non-UI threads. If 12 ms have passed since
		 * the last tick it sleeps 38. An interrupt or any other exception ends the loop and only
		 * prints the stack trace.
		 */
		public void run() {
			try {
				long frameTick = System.currentTimeMillis();
				while (globalflag) {
					long frameElapse = System.currentTimeMillis() - frameTick;
					if (frameElapse < C_FRAME_INTERVAL) {
						Thread.sleep(C_FRAME_INTERVAL - frameElapse);
					}
					// postInvalidate schedules onDraw on the UI thread, so all drawing and field
					// reads for painting happen there.
					postInvalidate();
					frameTick=System.currentTimeMillis();
				}
				// This runs once, when the flag has dropped and the loop ended, and frees the
				// bitmaps and player.
				if (globalflag == false) {
					releaseResources();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
