package com.calronor.livewallfree;

/**
 * Opens the publisher's page in the store.
 */
class NewGameClickListener extends ReleaseClickListener {
	NewGameClickListener(RippleWallSettings rws) {
		super(rws, R.string.check_newgame_url);
	}
}
