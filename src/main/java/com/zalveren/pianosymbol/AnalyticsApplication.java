/*
 * Sets up process-wide services when the app starts. It installs MultiDex before anything else,
 * then initializes Google Analytics and the Audience Network ad SDK. It loads ad-related Remote
 * Config defaults and fetches updates in the background, then logs a fixed Firebase event.
 * Activities get the single shared Tracker through getDefaultTracker, which needs onCreate to have
 * stored the GoogleAnalytics instance first.
 */
package com.zalveren.pianosymbol;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class AnalyticsApplication extends Application {

	// The following line should be changed to include the correct property id.
	private static final String PROPERTY_ID = "UA-XXXXXXXXX-X";
	/**
	 * 43200 seconds is 12 hours: the fetch below reuses cached config values younger than that.
	 */
	private static final long CONFIG_EXPIRE_SECOND = 43200L;

	private FirebaseAnalytics mFirebaseAnalytics;


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so classes outside the primary dex can be loaded during startup.
		MultiDex.install(this);
	}

	private static GoogleAnalytics sAnalytics;
	private static Tracker sTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		sAnalytics = GoogleAnalytics.getInstance(this);
		 AudienceNetworkAds.initialize(this);
		/// firebase remote update quảng cáo
		try{
			final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

			FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder() .setDeveloperModeEnabled(false) .build();
			config.setConfigSettings(configSettings);
			config.setDefaults(R.xml.default_config_ads);

			long cacheExpiration = CONFIG_EXPIRE_SECOND;

			// The settings just applied turn developer mode off, so the 12-hour cache age is kept
			// unless the read-back settings report otherwise; zero would make the fetch skip the
			// cache.
			if (config.getInfo().getConfigSettings().isDeveloperModeEnabled()){
				cacheExpiration = 0;
			}

			config.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					// Fetched values become readable only after activation; on failure, the XML
					// defaults or earlier activated values stay in use.
					if (task.isSuccessful()){
						config.activateFetched(); //dữ liệu cập nhật
					}

				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PianoID");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PianoName");
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PianoContentType");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	public synchronized Tracker getDefaultTracker(){
		// Created lazily on the first call and synchronized, so concurrent callers share one
		// Tracker. sAnalytics must already have been set by onCreate.
		if (sTracker == null) {
			sTracker = sAnalytics.newTracker(PROPERTY_ID);
		}

		return sTracker;
	}

}
