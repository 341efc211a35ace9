/*
 * Checks the settings activity: its preference entries write to the wallpaper's shared
 * preferences, its link entries start view intents for their pages, and its ad banner loads and is
 * released. setup() takes a fresh activity through its start-up lifecycle before each test.
 */
package com.calronor.livewallfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.Spanned;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RippleWallSettingsTest {
	private ActivityController<RippleWallSettings> controller;
	private RippleWallSettings settings;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(RippleWallSettings.class).setup();
		settings = controller.get();
	}

	/**
	 * Preferences are looked up by the string resource that holds their key.
	 */
	private Preference preference(int keyId) {
		return settings.findPreference(settings.getString(keyId));
	}

	@Test
	public void changedSettingsLandInTheWallpapersPreferences() {
		((CheckBoxPreference) preference(R.string.option_preference_key))
				.performClick(settings.getPreferenceScreen());
		((ListPreference) preference(R.string.settings_preference_key)).setValue("2");
		SharedPreferences prefs = settings.getSharedPreferences("com.calronor.livewallfree",
				Context.MODE_PRIVATE);
		// The defaults passed here are the opposite of the expected values, so the asserts pass
		// only if the values were actually stored.
		assertFalse(prefs.getBoolean(settings.getString(R.string.option_preference_key), true));
		assertEquals("2", prefs.getString(settings.getString(R.string.settings_preference_key), "0"));
	}

	@Test
	public void eachLinkEntryOpensItsPage() {
		// Each row pairs a preference key resource with the resource holding the address its click
		// must open.
		int[][] links = { { R.string.check_release_key, R.string.check_release_url },
				{ R.string.check_newgame_key, R.string.check_newgame_url },
				{ R.string.check_facebook_key, R.string.check_facebook_url } };
		for (int[] link : links) {
			Spanned title = (Spanned) preference(link[0]).getTitle();
			// The first span of that type over the whole title must carry this text colour.
			assertEquals(0xffffff00, title.getSpans(0, title.length(), ShadowTextStyle.class)[0].textColor);
			preference(link[0]).performClick(settings.getPreferenceScreen());
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only its own click.
			Intent intent = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(settings.getString(link[1]), intent.getDataString());
		}
	}

	@Test
	public void theAdLoadsFromTheBackgroundThreadAndGoesWithTheScreen() throws Exception {
		AdView adView = settings.findViewById(R.id.adView);
		// The ad request arrives from another thread, so the test polls for up to 200 rounds of 10
		// ms and idles the main looper each round to run anything posted to it.
		for (int i = 0; i < 200 && adView.loadedRequest == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(adView.loadedRequest);
		controller.destroy();
		// Destroying the activity must clear the banner's request and the activity's reference to
		// the banner.
		assertNull(adView.loadedRequest);
		assertNull(settings.adView);
	}
}
