package com.calronor.livewallfree;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the page whose address is the string resource urlId; this one the app's store page.
 */
class ReleaseClickListener implements Preference.OnPreferenceClickListener {
	final RippleWallSettings settings;

	final int urlId;

	ReleaseClickListener(RippleWallSettings rws) {
		this(rws, R.string.check_release_url);
	}

	ReleaseClickListener(RippleWallSettings rws, int urlId) {
		settings = rws;
		this.urlId = urlId;
	}

	public boolean onPreferenceClick(Preference preference) {
		settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse(settings.getString(urlId))));
		return true;
	}
}
