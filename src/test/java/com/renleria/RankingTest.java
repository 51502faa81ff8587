/*
 * Tests the winning flow and the score store: finishing a 5x5 board with rotation off, the name
 * dialog, and the dataBase table of scores kept per picture, level and rotation. Each test starts
 * a game with its timer ticks stopped, resets the time, taps start, and opens the database on the
 * application context. finish sets every piece home and then drags the first one home, so that the
 * game's own drop detects the win. Scores are looked up by the picture's big-image resource id.
 */
package com.renleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	GameBitmap gb;
	dataBase db;

	@Before
	public void launch() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Jigsaw_Game.setSound(true);
		Jigsaw_GameTest.start();
		// Time reset to 0 before play begins.
		Jigsaw_Game.setTime();
		gb = (GameBitmap) Jigsaw_Game.getLayout2().getChildAt(0);
		// A down alone is enough here; no up is sent.
		touch(MotionEvent.ACTION_DOWN, 160, 380); // start 5x5, rotation off
		db = new dataBase(RuntimeEnvironment.getApplication());
	}

	void touch(int action, float x, float y) {
		gb.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	// Every piece but the first goes home by hand; the first is dragged home.
	int finish() {
		for (GameBitmap.Piece p : gb.single_imgs) {
			p.x = p.j * gb.width + gb.margin_x;
			p.y = p.k * gb.height + gb.margin_y;
		}
		GameBitmap.Piece p = gb.imgs[0][0];
		// The first piece goes out to (200, 250) and is grabbed 10 px inside its corner; its
		// release at (25, 70) must snap it home and end the game.
		p.x = 200;
		p.y = 250;
		// Read before the last drag, to compare with the saved score.
		int time = Jigsaw_Game.getTime();
		touch(MotionEvent.ACTION_DOWN, 210, 260);
		touch(MotionEvent.ACTION_MOVE, 25, 70);
		touch(MotionEvent.ACTION_UP, 25, 70);
		return time;
	}

	int pictureId() {
		// The score key is the big-picture resource id at the game's ImgId.
		return gb.mBigPics[ReflectionHelpers.<Integer>getField(gb, "ImgId")];
	}

	void answer(String name, int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is the name field.
		EditText et = (EditText) shadowOf(dialog).getView();
		et.setText(name);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void winningAsksForANameOfAtMostFifteenCharacters() {
		finish();
		assertTrue(gb.isGameOver);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.leaveName), shadowOf(dialog).getTitle());
		EditText et = (EditText) shadowOf(dialog).getView();
		InputFilter.LengthFilter filter = (InputFilter.LengthFilter) et.getFilters()[0];
		assertEquals(15, filter.getMax());
	}

	@Test
	public void yesSavesTheTimeAndTheRankingListsItFastestFirst() {
		// An earlier score of 1000 for the same picture, level 0 and rotation 1, slower than this
		// game's time.
		db.insertItem(pictureId(), 0, 1, 1000, "slow");
		int time = finish();
		answer("Ann", DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, gb.gameStatus);
		Cursor c = db.showItems(0, 1, pictureId());
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// The new score comes first, as the faster one; column 4 is the time and column 5 the
		// name, stored as "Ann" padded with spaces to 15 characters.
		assertEquals(time, c.getInt(4));
		assertEquals("Ann            ", c.getString(5));
		c.close();
		gb.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		// After one draw, a down at (160, 385) on the ranking screen (status 3) goes back to play
		// (status 2).
		touch(MotionEvent.ACTION_DOWN, 160, 385);
		assertEquals(2, gb.gameStatus);
	}

	@Test
	public void noSavesNothing() {
		finish();
		answer("Ann", DialogInterface.BUTTON_NEGATIVE);
		Cursor c = db.showItems(0, 1, pictureId());
		assertEquals(0, c.getCount());
		c.close();
		assertEquals(2, gb.gameStatus);
	}

	@Test
	public void aFasterTimeReplacesTheSlowestOfTen() {
		// Ten scores from 1000 to 1009; the new one beats them all, the list stays at ten and 1009
		// drops off, so 1008 is last.
		for (int i = 0; i < 10; i++)
			db.insertItem(pictureId(), 0, 1, 1000 + i, "player" + i);
		finish();
		answer("Ann", DialogInterface.BUTTON_POSITIVE);
		Cursor c = db.showItems(0, 1, pictureId());
		assertEquals(10, c.getCount());
		c.moveToLast();
		assertEquals(1008, c.getInt(4));
		c.close();
	}

	@Test
	public void aTimeNoFasterThanTheSlowestOfTenGetsNoDialog() {
		for (int i = 0; i < 10; i++)
			db.insertItem(pictureId(), 0, 1, 0, "player" + i);
		finish();
		assertTrue(gb.isGameOver);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void dataBaseKeepsScoresPerPictureLevelAndRotationByTime() {
		int picture = R.drawable.bigpic1;
		db.insertItem(picture, 2, 0, 30, "b");
		db.insertItem(picture, 2, 0, 10, "a");
		db.insertItem(picture, 2, 1, 5, "other rotation");
		db.insertItem(picture, 3, 0, 5, "other level");
		db.insertItem(picture + 1, 2, 0, 5, "other picture");
		db = new dataBase(RuntimeEnvironment.getApplication()); // the table is made once
		// showItems takes level, rotation and picture, in a different order from insertItem's
		// picture, level, rotation; the two rows come fastest first, so "a" at 10 leads.
		Cursor c = db.showItems(2, 0, picture);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("a", c.getString(5));
		// Column 0 is the row id that deleteItem takes.
		int id = c.getInt(0);
		c.close();
		db.deleteItem(id);
		c = db.showItems(2, 0, picture);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("b", c.getString(5));
		c.close();
	}
}
