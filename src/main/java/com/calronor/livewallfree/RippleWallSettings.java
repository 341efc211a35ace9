/*
 * Settings screen for the wallpaper. It uses the same preferences file the engine listens to, so
 * changes saved here rebuild the running effect. onCreate inflates the preferences, gives three
 * entries click listeners and shadowed titles, and starts ad loading. A new thread runs
 * AdMobStartRunnable, which posts AdMobLoadRunnable back to handler, so loadAd runs on the thread
 * that created handler. onDestroy destroys the ad view and drops handler.
 */
package com.calronor.livewallfree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.SpannableString;

import com.google.android.gms.ads.AdView;

public class RippleWallSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	AdView adView = null;
	private PreferenceScreen releasePref;
	private PreferenceScreen newGamePref;
	private PreferenceScreen facebookPref;
	Handler handler = new Handler();
	private Preference.OnPreferenceChangeListener preferenceChangeListener = new SettingsPreferenceForwarder(
			this);

	// Admob initialize
	private void initAdMob() {
		DebugLog.d("adView", "createAdMob");

		// Looked up after setContentView; it is null if the layout lacks the view, and then no ad
		// is requested.
		adView = findViewById(R.id.adView);
		new Thread(new AdMobStartRunnable(this)).start();
	}

	/**
	 * Always accepts, so every change to the reflection checkbox is saved.
	 */
	final boolean acceptPreferenceChange(Preference preference,
			final Object newValue) {
		return true;
	}

	// Releases the AdMob view
	private void destroyAdMob() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		handler = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.admob_layout);

		// Matches the file name the engine opens, so values saved here reach the engine's
		// listener.
		getPreferenceManager().setSharedPreferencesName(
				"com.calronor.livewallfree");
		addPreferencesFromResource(R.xml.settings);
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		CheckBoxPreference optionPref = (CheckBoxPreference) findPreference(getText(R.string.option_preference_key));
		optionPref.setOnPreferenceChangeListener(preferenceChangeListener);

		releasePref = (PreferenceScreen) findPreference(getText(R.string.check_release_key));
		releasePref
				.setOnPreferenceClickListener(new ReleaseClickListener(
						this));
		SpannableString releaseTitle = new SpannableString(getText(R.string.check_release_title));
		// Radius 5 with zero offsets spreads an even glow around the text; the other two entries
		// use the same style.
		releaseTitle.setSpan(new ShadowTextStyle(this, 5f, 0f, 0f, 0xffffff00, 0xff111111), 0, releaseTitle.length(), 0);
		releasePref.setTitle(releaseTitle);

		newGamePref = (PreferenceScreen) findPreference(getText(R.string.check_newgame_key));
		newGamePref
				.setOnPreferenceClickListener(new NewGameClickListener(
						this));
		SpannableString newGameTitle = new SpannableString(getText(R.string.check_newgame_title));
		newGameTitle.setSpan(new ShadowTextStyle(this, 5f, 0f, 0f, 0xffffff00, 0xff111111), 0, newGameTitle.length(), 0);
		newGamePref.setTitle(newGameTitle);

		facebookPref = (PreferenceScreen) findPreference(getText(R.string.check_facebook_key));
		facebookPref
				.setOnPreferenceClickListener(new FacebookClickListener(
						this));
		SpannableString facebookTitle = new SpannableString(getText(R.string.check_facebook_title));
		facebookTitle.setSpan(new ShadowTextStyle(this, 5f, 0f, 0f, 0xffffff00, 0xff111111), 0, facebookTitle.length(), 0);
		facebookPref.setTitle(facebookTitle);
		
		// Start AdMob
		initAdMob();
	}

	@Override
	protected void onDestroy() {
		// Admob releases the resources
		destroyAdMob();

		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only logs the key; the engine, not this screen, reacts to changes.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		DebugLog.d("RippleWallSettings", "key:" + key);
	}

}
