// Stand-in for the Quattro Wireless banner ad service, which is not rebuilt here: why a request
// failed.
package com.qwapi.adclient.android.data;

public class Status {
}
