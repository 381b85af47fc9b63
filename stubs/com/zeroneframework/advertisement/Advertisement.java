// Stand-in for the maker's ad library (an ad service, not rebuilt here): it shows no banner and
// only lets the app's code run.
package com.zeroneframework.advertisement;

import android.app.Activity;
import android.widget.LinearLayout;

public class Advertisement {

	public Advertisement(Activity act, LinearLayout layout, int bannerCode, int interstitialCode) {
	}

	public void setAdvBanner() {
	}
}
