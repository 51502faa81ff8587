/*
 * Drives the puzzle view with made-up touch events under Robolectric's native graphics, and checks
 * the game's fields and drawn pixels. Each test starts the game activity with sound on and its
 * timer ticks stopped, then takes the puzzle view from the second layout. Buttons are reached at
 * fixed screen points: the start screen's level, rotation and start buttons, a row at y 390, and
 * two at y 30. pixel renders the whole view into a new 320x480 bitmap to read one colour. clear,
 * put and drop move pieces by hand or by a down-move-up drag, and homeX and homeY give the place
 * where a piece is solved.
 */
package com.renleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameBitmapTest {
	// x of each level button (5x5 .. 8x8) and of rotation off / on on the start screen
	static final int[] LEVEL_X = { 55, 125, 195, 265 };
	static final int ROTATION_OFF_X = 90, ROTATION_ON_X = 230;
	/**
	 * Set fresh for each test by launch.
	 */
	GameBitmap gb;

	@Before
	public void launch() throws Exception {
		// Host set-up: Robolectric's MediaPlayer knows no media until told.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Sound on, so that starting a game also starts the music that some tests check.
		Jigsaw_Game.setSound(true);
		Jigsaw_GameTest.start();
		gb = (GameBitmap) Jigsaw_Game.getLayout2().getChildAt(0);
	}

	void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and the point matter
		// here.
		gb.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void play(int level, int rotationX) {
		// Taps the level button picked by its index into LEVEL_X, then a rotation button, then the
		// start button at (160, 380).
		tap(LEVEL_X[level], 237);
		tap(rotationX, 290);
		tap(160, 380);
	}

	// Drags a piece by a point near its corner, so that it is released with its corner at (x, y).
	void drop(GameBitmap.Piece p, float x, float y) {
		// Grabbing 10 px inside the corner and releasing 10 px past the target keeps that offset,
		// so the corner lands at (x, y) unless the game snaps it elsewhere.
		float fromX = p.x + 10, fromY = p.y + 10;
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, x + 10, y + 10);
		touch(MotionEvent.ACTION_UP, x + 10, y + 10);
	}

	// Puts every piece off the board, so that touches and pixels find only those a test puts back.
	void clear() {
		for (GameBitmap.Piece p : gb.single_imgs) {
			// 1000 lies outside the 320x480 screen in both directions.
			p.x = 1000;
			p.y = 1000;
		}
	}

	void put(GameBitmap.Piece p, float x, float y) {
		p.x = x;
		p.y = y;
	}

	float homeX(GameBitmap.Piece p) {
		// Column j times the piece width, plus the board's left margin; homeY does the same for
		// row k.
		return p.j * gb.width + gb.margin_x;
	}

	float homeY(GameBitmap.Piece p) {
		return p.k * gb.height + gb.margin_y;
	}

	int pixel(int x, int y) {
		// Fixed 320x480, the screen size the tap coordinates assume.
		Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		gb.draw(new Canvas(screen));
		return screen.getPixel(x, y);
	}

	int field(String name) {
		// Reads a private field of the view by name; the int result comes from the generic return.
		return ReflectionHelpers.getField(gb, name);
	}

	void answer(int button) {
		// Takes the newest dialog as the one the last tap opened; idling the main looper runs what
		// the click posted.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startScreenButtonsChooseLevelAndRotationAndShowTheChoice() {
		tap(LEVEL_X[2], 237);
		tap(ROTATION_ON_X, 290);
		// The 7x7 button stores level index 2, and tapping rotation on stores rotation 0.
		assertEquals(2, field("level"));
		assertEquals(0, field("rotation"));
		assertEquals(0xffff9900, pixel(160, 220)); // 7x7 chosen
		assertEquals(0xffc8c8c8, pixel(25, 220)); // 5x5 not chosen
		assertEquals(0xffffcc44, pixel(165, 275)); // rotation on chosen
		assertEquals(0xffd0d0d0, pixel(25, 275)); // rotation off not chosen
	}

	@Test
	public void startCutsLevelManyMatchingPiecesAndPlaysMusic() {
		// Plays each level in turn, with rotation on only for the last one (8x8), and returns to
		// the start screen between rounds by setting gameStatus back to 1.
		for (int level = 0; level < 4; level++) {
			play(level, level == 3 ? ROTATION_ON_X : ROTATION_OFF_X);
			int n = level + 5;
			// Status 2 is the board in play.
			assertEquals(2, gb.gameStatus);
			assertEquals(n * n, gb.single_imgs.length);
			boolean turned = false;
			for (int j = 0; j < n; j++) {
				for (int k = 0; k < n; k++) {
					GameBitmap.Piece p = gb.imgs[j][k];
					// Each piece is dealt with its corner at x 10 to 249 and y 60 to 319.
					assertTrue(p.x >= 10 && p.x < 250 && p.y >= 60 && p.y < 320);
					// An edge value of 2 marks a flat side, and only the border pieces have one on
					// their outer side.
					assertEquals(j == 0, p.left == 2);
					assertEquals(k == 0, p.top == 2);
					assertEquals(j == n - 1, p.right == 2);
					assertEquals(k == n - 1, p.bottom == 2);
					if (j < n - 1)
						assertEquals(1, p.right + gb.imgs[j + 1][k].left);
					if (k < n - 1)
						assertEquals(1, p.bottom + gb.imgs[j][k + 1].top);
					assertTrue(p.angle >= 0 && p.angle <= 2);
					// Pieces are dealt with angle 0, 1 or 2, and some piece is turned only when
					// rotation is on.
					turned |= p.angle != 0;
				}
			}
			assertEquals(level == 3, turned);
			assertTrue(Jigsaw_Game.media.isPlaying());
			// Drawing once per level checks that a board of that size renders.
			pixel(0, 0);
			gb.gameStatus = 1;
		}
	}

	@Test
	public void draggedNearHomeTheGroupSnapsWithTheMatchSound() {
		play(0, ROTATION_OFF_X);
		GameBitmap.Piece p = gb.imgs[2][3];
		clear();
		put(p, 200, 250);
		// Grabbed 10 px inside its corner and moved to 18 right and 2 below home, the corner would
		// sit 8 right of and 8 above home; the piece snaps home during the move, before any
		// release.
		touch(MotionEvent.ACTION_DOWN, p.x + 10, p.y + 10);
		touch(MotionEvent.ACTION_MOVE, homeX(p) + 18, homeY(p) + 2);
		assertEquals(homeX(p), p.x, 0);
		assertEquals(homeY(p), p.y, 0);
		assertTrue(gb.match_music.isPlaying());
	}

	@Test
	public void snapsOnlyWithinTenPixelsAndUnturned() {
		play(0, ROTATION_ON_X);
		GameBitmap.Piece p = gb.imgs[1][1];
		clear();
		put(p, 200, 250);
		p.angle = 0;
		// 11 px off in x only: outside the range, so the piece stays where it is dropped.
		drop(p, homeX(p) + 11, homeY(p));
		assertEquals(homeX(p) + 11, p.x, 0);
		p.angle = 1;
		// Turned a quarter, it does not snap even 1 px from home.
		drop(p, homeX(p), homeY(p) + 1);
		assertEquals(homeY(p) + 1, p.y, 0);
		p.angle = 0;
		// 10 px off on both axes still snaps, although that is about 14 px in a straight line, so
		// the range is checked on each axis and includes 10.
		drop(p, homeX(p) - 10, homeY(p) + 10);
		assertEquals(homeX(p), p.x, 0);
		assertEquals(homeY(p), p.y, 0);
	}

	@Test
	public void droppedByItsNeighbourAPieceJoinsAndTheyMoveAsOne() {
		play(0, ROTATION_OFF_X);
		GameBitmap.Piece a = gb.imgs[1][1], b = gb.imgs[2][1];
		clear();
		put(a, 120, 160);
		put(b, 220, 160);
		// a is released 4 px right of and 4 above the spot 60 px left of b, where b's left
		// neighbour belongs; it joins b's group and is pulled exactly into line.
		drop(a, b.x - 60 + 4, b.y - 4);
		assertEquals(a.index, b.index);
		assertEquals(b.x - 60, a.x, 0);
		assertEquals(b.y, a.y, 0);
		float x = a.x, y = a.y;
		// Dragging a now carries b with it by the same offset.
		drop(a, x + 30, y + 20);
		assertEquals(x + 30, a.x, 0);
		assertEquals(x + 90, b.x, 0);
		assertEquals(y + 20, b.y, 0);
		// dropped by two neighbours, the group above and a loose piece to the left, it joins both
		GameBitmap.Piece c = gb.imgs[1][2], d = gb.imgs[0][2];
		put(c, 40, 80);
		// d sits exactly where c's left neighbour belongs, and c is dropped 2 px off its place
		// below a.
		put(d, a.x - 60, a.y + 60);
		drop(c, a.x + 2, a.y + 62);
		for (GameBitmap.Piece p : new GameBitmap.Piece[] { b, c, d })
			assertEquals(a.index, p.index);
		assertEquals(a.x, c.x, 0);
		assertEquals(a.y + 60, c.y, 0);
	}

	@Test
	public void joiningMergesGroupIdsEachWay() {
		play(0, ROTATION_OFF_X);
		GameBitmap.Piece a = gb.imgs[0][0], b = gb.imgs[0][1], c = gb.imgs[0][2], d = gb.imgs[0][3],
				e = gb.imgs[0][4], f = gb.imgs[1][0];
		clear();
		put(a, 100, 60);
		put(b, 250, 60);
		put(c, 250, 200);
		put(d, 200, 250);
		put(e, 250, 130);
		put(f, 100, 300);
		// two loose pieces get a new group id each time
		drop(b, a.x + 1, a.y + 62);
		drop(e, d.x - 3, d.y + 60);
		// The first new group takes id 100 and the next takes 101.
		assertEquals(100, a.index);
		assertEquals(100, b.index);
		assertEquals(101, d.index);
		assertEquals(101, e.index);
		// a loose piece dropped by a group joins it
		drop(c, b.x, b.y + 63);
		assertEquals(100, c.index);
		// a group dropped by another group: all take one id, laid out from the first piece
		drop(a, 201, 72);
		for (GameBitmap.Piece p : new GameBitmap.Piece[] { a, b, c, d, e }) {
			assertEquals(101, p.index);
			assertEquals(a.x, p.x, 0);
			assertEquals(a.y + 60 * p.k, p.y, 0);
		}
		// a group dropped by a loose piece takes it in
		drop(a, 41, 300);
		assertEquals(101, f.index);
		assertEquals(a.x + 60, f.x, 0);
	}

	@Test
	public void gridViewAndSolveButtonsShowTheSlotsAndThePicture() {
		play(0, ROTATION_OFF_X);
		clear();
		// A pixel of the source picture, to compare with what the board shows at (160, 206).
		int picture = ((Bitmap) ReflectionHelpers.getField(gb, "bit")).getPixel(150, 150);
		assertEquals(0xff5a3a1a, pixel(160, 206)); // the empty board
		// The button at (50, 30) toggles the slot outlines and the one at (250, 30) toggles the
		// whole picture; a second tap turns each off.
		tap(50, 30);
		assertEquals(0xffa0a0a0, pixel(160, 206)); // the grey slot outlines
		tap(50, 30);
		assertEquals(0xff5a3a1a, pixel(160, 206));
		tap(250, 30);
		assertEquals(picture, pixel(160, 206));
		tap(250, 30);
		assertEquals(0xff5a3a1a, pixel(160, 206));
		// The button at (225, 390) sets buttonStatus 2, and then the picture shows.
		tap(225, 390);
		assertEquals(2, field("buttonStatus"));
		assertEquals(picture, pixel(160, 206));
	}

	@Test
	public void hintHighlightsANeighbourOfTheChosenPieceForFiveSeconds() {
		play(0, ROTATION_OFF_X);
		// Hint with no piece chosen leaves selectHint_j at -1.
		tap(95, 390);
		assertEquals(-1, gb.selectHint_j);
		GameBitmap.Piece p = gb.imgs[2][2];
		clear();
		put(p, 200, 250);
		// A tap inside the piece chooses it.
		tap(210, 260);
		tap(95, 390);
		// The target is a grid neighbour: the column and row differences sum to 1.
		assertEquals(1, Math.abs(gb.selectHint_j - 2) + Math.abs(gb.selectHint_k - 2));
		assertTrue(gb.isHint);
		// Moving the start time five seconds back and drawing once ends the hint, so the five
		// seconds are checked while drawing.
		ReflectionHelpers.setField(gb, "startDate", new Date(System.currentTimeMillis() - 5000));
		pixel(0, 0);
		assertFalse(gb.isHint);
	}

	@Test
	public void hintTargetsStayOnTheBoardAndOutsideTheGroup() {
		play(0, ROTATION_OFF_X);
		// For every piece on a fresh board, corners and edges included, the hint picks a grid
		// neighbour inside the 5x5 grid.
		for (GameBitmap.Piece p : gb.single_imgs.clone()) {
			gb.JudgeIndex(p);
			gb.Hint_button();
			assertEquals(1, Math.abs(gb.selectHint_j - p.j) + Math.abs(gb.selectHint_k - p.k));
			assertTrue(gb.selectHint_j >= 0 && gb.selectHint_j < 5 && gb.selectHint_k >= 0 && gb.selectHint_k < 5);
		}
		GameBitmap.Piece a = gb.imgs[0][0], b = gb.imgs[1][0];
		clear();
		put(a, 100, 100);
		put(b, 162, 100);
		// b is dropped 2 px left, onto its place right of a, so a and b form one group.
		drop(b, 160, 100);
		gb.JudgeIndex(a);
		gb.Hint_button();
		// For the pair at (0, 0) and (1, 0), the target must be a neighbour of either that is
		// outside the pair: (0, 1), (1, 1) or (2, 0).
		assertTrue(gb.selectHint_j == 0 && gb.selectHint_k == 1 || gb.selectHint_j == 1 && gb.selectHint_k == 1
				|| gb.selectHint_j == 2 && gb.selectHint_k == 0);
	}

	@Test
	public void rotateTurnsTheChosenPieceOrItsGroupAQuarter() {
		play(0, ROTATION_ON_X);
		GameBitmap.Piece a = gb.imgs[1][1], b = gb.imgs[2][1], c = gb.imgs[1][2];
		clear();
		for (GameBitmap.Piece p : new GameBitmap.Piece[] { a, b, c })
			p.angle = 0;
		put(a, 100, 100);
		put(b, 200, 100);
		put(c, 100, 250);
		// A tap inside b chooses it, and each tap on the rotate button at (160, 390) turns it a
		// quarter, back to 0 after four.
		tap(210, 110);
		for (int turn = 1; turn <= 4; turn++) {
			tap(160, 390);
			assertEquals(turn % 4, b.angle);
		}
		// b goes 1 px off its place right of a and c 1 px off its place below a, so all three form
		// one group before a is chosen.
		drop(b, 161, 100);
		drop(c, 100, 161);
		tap(110, 110);
		tap(160, 390);
		// about a: the piece right of it goes below, the one below goes left
		assertEquals(1, b.angle);
		// b moves from (160, 100) to (100, 160) and c from (100, 160) to (40, 100), while a keeps
		// its place.
		assertEquals(100, b.x, 0);
		assertEquals(160, b.y, 0);
		assertEquals(40, c.x, 0);
		assertEquals(100, c.y, 0);
		assertEquals(100, a.x, 0);
		// Draws the turned group once to check that it renders.
		pixel(0, 0);
	}

	@Test
	public void rotateDoesNothingWithRotationOff() {
		play(0, ROTATION_OFF_X);
		GameBitmap.Piece p = gb.imgs[1][1];
		clear();
		put(p, 200, 250);
		tap(210, 260);
		tap(160, 390);
		// With rotation off, the rotate button leaves the chosen piece's angle at 0.
		assertEquals(0, p.angle);
	}

	@Test
	public void soundButtonStopsAndRestartsTheMusic() {
		play(0, ROTATION_OFF_X);
		// The button at (290, 390) toggles both the sound setting and the music.
		tap(290, 390);
		assertFalse(Jigsaw_Game.getSound());
		assertFalse(Jigsaw_Game.media.isPlaying());
		tap(290, 390);
		assertTrue(Jigsaw_Game.getSound());
		assertTrue(Jigsaw_Game.media.isPlaying());
	}

	@Test
	public void newAsksFirstThenGoesBackToTheStartScreen() {
		play(0, ROTATION_OFF_X);
		// A known time, to see whether New keeps or resets it.
		ReflectionHelpers.setStaticField(Jigsaw_Game.class, "time", 42);
		tap(30, 390);
		// No keeps the same board and time.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, gb.gameStatus);
		assertEquals(25, gb.single_imgs.length);
		assertEquals(42, Jigsaw_Game.getTime());
		tap(30, 390);
		// Yes returns to the start screen (status 1) with no pieces and the time reset to 0.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, gb.gameStatus);
		assertNull(gb.imgs);
		assertEquals(0, Jigsaw_Game.getTime());
	}
}
