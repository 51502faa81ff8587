// Stand-in for the AdMob banner ad service, which is not rebuilt here: the listener that AdView
// would call; the stand-in never does.
package com.admob.android.ads;

public class SimpleAdListener {

	public void onReceiveAd(AdView adView) {
	}

	public void onFailedToReceiveAd(AdView adView) {
	}
}
