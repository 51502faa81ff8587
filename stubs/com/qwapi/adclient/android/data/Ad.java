// Stand-in for the Quattro Wireless banner ad service, which is not rebuilt here: an ad it would
// serve; the stand-in serves none.
package com.qwapi.adclient.android.data;

public interface Ad {

	String getAdType();

	String getId();
}
