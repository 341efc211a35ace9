package com.calronor.livewallfree;

/**
 * Opens the publisher's Facebook page.
 */
class FacebookClickListener extends ReleaseClickListener {
	FacebookClickListener(RippleWallSettings rws) {
		super(rws, R.string.check_facebook_url);
	}
}
