// Stand-in for the AdMob banner ad service, which is not rebuilt here: an empty view that requests
// and serves no ad.
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The interval is ignored here; AdMob's view refreshes ads at it.
	 */
	public void setRequestInterval(int seconds) {
	}

	public void setAdListener(SimpleAdListener listener) {
	}
}
