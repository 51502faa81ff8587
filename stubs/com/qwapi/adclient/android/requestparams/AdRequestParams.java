// Stand-in for the Quattro Wireless banner ad service, which is not rebuilt here: the parameters of
// an ad request.
package com.qwapi.adclient.android.requestparams;

public class AdRequestParams {
}
