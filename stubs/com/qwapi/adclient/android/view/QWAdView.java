// Stand-in for the Quattro Wireless banner ad service, which is not rebuilt here: an empty view
// that requests and serves no ad.
package com.qwapi.adclient.android.view;

import android.content.Context;
import android.view.View;

import com.qwapi.adclient.android.requestparams.AnimationType;
import com.qwapi.adclient.android.requestparams.DisplayMode;
import com.qwapi.adclient.android.requestparams.MediaType;
import com.qwapi.adclient.android.requestparams.Placement;

public class QWAdView extends View {

	/**
	 * Only the context is used here; the listener is never called.
	 */
	public QWAdView(Context context, String applicationId, String publisherId, MediaType mediaType,
			Placement placement, DisplayMode displayMode, int interval, AnimationType animation,
			AdEventsListener listener, boolean flag) {
		super(context);
	}
}
