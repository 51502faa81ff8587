// Stand-in for the Quattro Wireless banner ad service, which is not rebuilt here.
package com.qwapi.adclient.android.requestparams;

public enum DisplayMode {
	autoRotate
}
