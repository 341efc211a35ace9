/*
 * Stand-in for the ad SDK's banner view (the ad service is not rebuilt here): a plain view that
 * keeps the last request it was asked to load. No network, no ad content.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdRequest loadedRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		loadedRequest = request;
	}

	public void destroy() {
		loadedRequest = null;
	}
}
