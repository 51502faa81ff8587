package com.renleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.admob.android.ads.AdView;
import com.qwapi.adclient.android.view.QWAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Jigsaw_GameTest {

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
}
