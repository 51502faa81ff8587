/*
 * Tests the game activity: its start screen and banner, the picture chooser, pausing, the back key
 * with its exit question, recreation and the stored sound setting. Its static helpers serve the
 * other test classes too: start builds the activity as Android would and stops its play timer's
 * ticks, game returns the puzzle view, and tap sends a down and an up. The game keeps its time,
 * sound, music and layouts in static state, so tests read and set them on the class.
 */
package com.renleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
		// Sound is a static setting that an earlier test may have turned off, so each test sets it
		// on again.
		Jigsaw_Game.setSound(true);
	}

	static GameBitmap game() {
		// The puzzle view is the first child of the second layout.
		return (GameBitmap) Jigsaw_Game.getLayout2().getChildAt(0);
	}

	static void tap(float x, float y) {
		game().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		game().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void back(Jigsaw_Game game, int answer) {
		// Pressing back must open the exit question; the chosen button is then clicked and the
		// main looper idled to run what the click posted.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.exit_ques), shadowOf(dialog).getMessage());
		dialog.getButton(answer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Stops the play timer's ticks from its own thread, so that no tick is running or still to
	// come, then handles the ticks already posted: from here on only the test changes the time.
	// The timer itself stays, for the game to cancel. Each test stops its games' ticks: those of a
	// game left running would go on counting in later tests' time.
	static void stopTimer(Jigsaw_Game game) throws InterruptedException {
		CountDownLatch stopped = new CountDownLatch(1);
		// A java.util.Timer runs its tasks one at a time on one thread, so this cancel runs
		// between ticks; the latch waits ten seconds at the most for it.
		game.t.schedule(new TimerTask() {
			public void run() {
				game.task.cancel();
				stopped.countDown();
			}
		}, 0);
		assertTrue(stopped.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Starts the game as Android would, with its timer's ticks stopped.
	static Jigsaw_Game start() throws InterruptedException {
		Jigsaw_Game game = Robolectric.buildActivity(Jigsaw_Game.class).setup().get();
		stopTimer(game);
		return game;
	}

	// a cancelled timer takes no more tasks
	static void assertCancelled(Jigsaw_Game game) {
		// Timer.schedule throws IllegalStateException once the timer is cancelled, even for a task
		// set a second ahead.
		assertThrows(IllegalStateException.class, () -> game.t.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
	}

	@Test
	public void startShowsTheStartScreenUnderOneBanner() throws Exception {
		Jigsaw_Game game = start();
		// the play count is sent from its own thread
		assertNotEquals(Thread.State.NEW, ((Thread) ReflectionHelpers.getField(game, "countPlay")).getState());
		GameBitmap gb = (GameBitmap) Jigsaw_Game.getLayout2().getChildAt(0);
		// Status 1 is the start screen, and the picture is one of 48, numbered 0 to 47.
		assertEquals(1, gb.gameStatus);
		int imgId = ReflectionHelpers.getField(gb, "ImgId");
		assertTrue(imgId >= 0 && imgId < 48);
		// The banner is the main layout's second child and holds exactly one ad view of either
		// kind.
		LinearLayout banner = (LinearLayout) Jigsaw_Game.getLayout().getChildAt(1);
		assertEquals(1, banner.getChildCount());
		View ad = banner.getChildAt(0);
		assertTrue(ad instanceof AdView || ad instanceof QWAdView);
	}

	@Test
	public void aChosenThumbnailGetsItsOwnStartScreenWithLevelAndRotationKept() throws Exception {
		Jigsaw_Game game = start();
		// Chooses 7x7 and rotation on, then taps (160, 335) to open the picture chooser, whose
		// switch is run by idling the looper.
		tap(195, 237);
		tap(230, 290);
		tap(160, 335);
		shadowOf(Looper.getMainLooper()).idle();
		// The chooser grid replaces the content view.
		GridView grid = (GridView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, grid.getNumColumns());
		assertEquals(48, grid.getAdapter().getCount());
		// Position 5 shows smallpic6, since positions count from 0.
		ImageView thumb = (ImageView) grid.getAdapter().getView(5, null, grid);
		assertEquals(R.drawable.smallpic6, shadowOf(thumb.getDrawable()).getCreatedFromResId());
		GameBitmap before = game();
		// Clicking a thumbnail builds a new puzzle view for picture 5 that keeps level 2 and
		// rotation 0, and puts the main layout back as the content view.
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
		// Resets the time to 0 before starting, so the loop below sees a tick that this game
		// counted.
		Jigsaw_Game.setTime();
		tap(160, 380);
		// the running timer counts: wait for its first tick, ten seconds at the most
		for (int i = 0; i < 1000 && Jigsaw_Game.getTime() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(Jigsaw_Game.getTime() > 0);
		stopTimer(controller.get());
		// Ticks stopped and time set to 7 just before pausing.
		ReflectionHelpers.setStaticField(Jigsaw_Game.class, "time", 7);
		controller.pause();
		assertFalse(Jigsaw_Game.media.isPlaying());
		// seconds counted while paused
		ReflectionHelpers.setStaticField(Jigsaw_Game.class, "time", 20);
		controller.resume();
		// Resuming restores the 7 from the pause and drops the 20 counted meanwhile.
		assertEquals(7, Jigsaw_Game.getTime());
		assertTrue(Jigsaw_Game.media.isPlaying());
	}

	@Test
	public void backAsksFirstThenStoresTheSoundAndLeaves() throws Exception {
		Jigsaw_Game game = start();
		// No leaves the game running; Yes finishes it, stores the sound setting under "sound" in
		// the "data" preferences, ends the music and cancels the timer.
		back(game, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		back(game, DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		assertTrue(game.getSharedPreferences("data", 0).getBoolean("sound", false));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(Jigsaw_Game.media).getState());
		assertCancelled(game);
	}

	@Test
	public void aRecreatedGameStopsTheOldTimerAndMusic() throws Exception {
		ActivityController<Jigsaw_Game> controller = Robolectric.buildActivity(Jigsaw_Game.class).setup();
		Jigsaw_Game old = controller.get();
		// The old game's ticks are stopped first, then the start tap starts the music.
		stopTimer(old);
		tap(160, 380);
		MediaPlayer music = Jigsaw_Game.media;
		assertTrue(music.isPlaying());
		controller.recreate();
		// The new instance's ticks are stopped too, and the old timer must be cancelled and the
		// old music ended.
		stopTimer(controller.get());
		assertCancelled(old);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void theStoredSoundSettingIsReadBackAtTheNextStart() throws Exception {
		Jigsaw_Game game = start();
		// The false setting is stored on exit; true is then set only in memory, so reading false
		// at the next start shows it came from storage.
		Jigsaw_Game.setSound(false);
		back(game, DialogInterface.BUTTON_POSITIVE);
		Jigsaw_Game.setSound(true);
		start();
		assertFalse(Jigsaw_Game.getSound());
	}
}
