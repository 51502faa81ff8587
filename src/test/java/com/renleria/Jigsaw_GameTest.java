package com.renleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.admob.android.ads.AdView;
import com.qwapi.adclient.android.view.QWAdView;

import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Jigsaw_GameTest {

	@Before
	public void setUp() {
		// Host set-up: Robolectric's MediaPlayer knows no media until told.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Jigsaw_Game.setSound(true);
	}

	static GameBitmap game() {
		return (GameBitmap) Jigsaw_Game.getLayout2().getChildAt(0);
	}

	static void tap(float x, float y) {
		game().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		game().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void back(Jigsaw_Game game, int answer) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.exit_ques), shadowOf(dialog).getMessage());
		dialog.getButton(answer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheStartScreenUnderOneBanner() {
		Robolectric.buildActivity(Jigsaw_Game.class).setup();
		GameBitmap gb = (GameBitmap) Jigsaw_Game.getLayout2().getChildAt(0);
		assertEquals(1, gb.gameStatus);
		int imgId = ReflectionHelpers.getField(gb, "ImgId");
		assertTrue(imgId >= 0 && imgId < 48);
		LinearLayout banner = (LinearLayout) Jigsaw_Game.getLayout().getChildAt(1);
		assertEquals(1, banner.getChildCount());
		View ad = banner.getChildAt(0);
		assertTrue(ad instanceof AdView || ad instanceof QWAdView);
	}

	@Test
	public void aChosenThumbnailGetsItsOwnStartScreenWithLevelAndRotationKept() {
		Jigsaw_Game game = Robolectric.buildActivity(Jigsaw_Game.class).setup().get();
		tap(195, 237);
		tap(230, 290);
		tap(160, 335);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, grid.getNumColumns());
		assertEquals(48, grid.getAdapter().getCount());
		ImageView thumb = (ImageView) grid.getAdapter().getView(5, null, grid);
		assertEquals(R.drawable.smallpic6, shadowOf(thumb.getDrawable()).getCreatedFromResId());
		GameBitmap before = game();
		grid.performItemClick(thumb, 5, 5);
		GameBitmap chosen = game();
		assertNotSame(before, chosen);
		assertEquals(1, chosen.gameStatus);
		assertEquals(5, (int) ReflectionHelpers.getField(chosen, "ImgId"));
		assertEquals(2, (int) ReflectionHelpers.getField(chosen, "level"));
		assertEquals(0, (int) ReflectionHelpers.getField(chosen, "rotation"));
		assertSame(Jigsaw_Game.getLayout(), ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void pausedTimeIsNotCountedAndTheMusicPausesWithTheGame() throws Exception {
		ActivityController<Jigsaw_Game> controller = Robolectric.buildActivity(Jigsaw_Game.class).setup();
		Jigsaw_Game.setTime();
		tap(160, 380);
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		int time = Jigsaw_Game.getTime();
		assertTrue(time > 0);
		controller.pause();
		assertFalse(Jigsaw_Game.media.isPlaying());
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		assertEquals(time, Jigsaw_Game.getTime());
		assertTrue(Jigsaw_Game.media.isPlaying());
	}

	@Test
	public void backAsksFirstThenStoresTheSoundAndLeaves() {
		Jigsaw_Game game = Robolectric.buildActivity(Jigsaw_Game.class).setup().get();
		back(game, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		back(game, DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		assertTrue(game.getSharedPreferences("data", 0).getBoolean("sound", false));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(Jigsaw_Game.media).getState());
		// a cancelled timer takes no more tasks
		assertThrows(IllegalStateException.class, () -> game.t.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
	}

	@Test
	public void theStoredSoundSettingIsReadBackAtTheNextStart() {
		Jigsaw_Game game = Robolectric.buildActivity(Jigsaw_Game.class).setup().get();
		Jigsaw_Game.setSound(false);
		back(game, DialogInterface.BUTTON_POSITIVE);
		Jigsaw_Game.setSound(true);
		Robolectric.buildActivity(Jigsaw_Game.class).setup();
		assertFalse(Jigsaw_Game.getSound());
	}
}
