/*
 * Character span that recolours the text it covers and gives it a shadow. The radius, offsets and
 * colours are fixed at construction and applied to each TextPaint in updateDrawState.
 */
package com.calronor.livewallfree;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

class ShadowTextStyle extends CharacterStyle {
	float shadowRadius;
	float shadowDx;
	float shadowDy;
	int textColor;
	int shadowColor;

	final RippleWallSettings settings;

	public ShadowTextStyle(RippleWallSettings rws, float sr, float dx, float dy,
			int tc, int sc) {
		super();
		settings = rws;

		shadowRadius = sr;
		shadowDx = dx;
		shadowDy = dy;
		textColor = tc;
		shadowColor = sc;
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setColor(textColor);
		tp.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
	}
}
