// Stand-in for the GreyStripe interstitial ad service, which is not rebuilt here: it never has an
// ad ready.
package com.greystripe.android.sdk;

import android.app.Activity;
import android.content.Context;

public class GSSDK {

	public static GSSDK initialize(Context context, String appId) {
		return new GSSDK();
	}

	// Answers whether an ad was shown; none ever is.
	public boolean displayAd(Activity activity) {
		return false;
	}
}
