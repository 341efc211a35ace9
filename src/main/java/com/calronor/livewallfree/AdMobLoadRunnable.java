/*
 * Requests an ad for the settings screen's ad view. It runs on that screen's handler, where
 * AdMobStartRunnable posts it, and it does nothing when the layout gave no ad view.
 */
package com.calronor.livewallfree;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

class AdMobLoadRunnable implements Runnable {

	final AdMobStartRunnable owner;

	AdMobLoadRunnable(AdMobStartRunnable start) {
		owner = start;
	}

	public void run() {
		DebugLog.d("adView", "createAdMob run.");
		final AdView adView = owner.settings.adView;
		if (adView != null) {
			DebugLog.d("adView", "createAdMob OK.");
			// Request ad
			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);
		}
	}
}
