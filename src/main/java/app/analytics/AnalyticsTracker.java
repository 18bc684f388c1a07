/*
 * Sends app-open and share events to Firebase Analytics and Google Analytics, plus a start event
 * to the Facebook events logger. One shared instance keeps the context it was first created with.
 * The Google Analytics tracker, the Firebase Analytics handle and the Facebook logger are each
 * fetched once and then reused.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import br.com.cysarel.biblialib.application.AppAplication;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.bible.lib.core.util.AppSettings;

import java.util.Locale;

public class AnalyticsTracker {

	private static AnalyticsTracker instance;
	private Tracker tracker;
	private FirebaseAnalytics firebaseAnalytics;
	private Context context;
	private AppEventsLogger appEventsLogger;

	public AnalyticsTracker(Context context) {
		this.context = context;
		getTracker();
		getFirebaseAnalytics();
	}

	/**
	 * Later calls ignore their context argument and return the instance built with the first one.
	 */
	public static AnalyticsTracker getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsTracker(context);
		}
		return instance;
	}

	private FirebaseAnalytics getFirebaseAnalytics() {
		if (firebaseAnalytics == null) {
			firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		}
		return firebaseAnalytics;
	}

	public Tracker getTracker() {
		if (tracker == null) {
			tracker = AppAplication.getInstance().getTracker(context);
		}
		return tracker;
	}

	/**
	 * Logs the open to all three services. The install date comes from AppSettings, and the GA
	 * category adds the default locale's country code, e.g. 'Iniciou aplicação | US'.
	 */
	public void trackAppOpen() {
		logFacebookStart();
		String installDate = AppSettings.getInstalledOn(context);
		String eventName = "Start App, Install on: " + (installDate);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, context.getPackageName());
		bundle.putString(FirebaseAnalytics.Param.INDEX, eventName);
		getFirebaseAnalytics().logEvent("app_open", bundle);

		Tracker t = getTracker();
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		builder.setCategory("Iniciou aplicação | " + Locale.getDefault().getCountry());
		builder.setLabel("Open App: " + (installDate));
		builder.setAction("Start");
		t.send(builder.build());
	}

	/**
	 * Firebase gets the value as the string "1", while Google Analytics gets it as the long 1.
	 */
	public void trackShare() {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SUCCESS, "Share App");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, context.getPackageName());
		bundle.putString(FirebaseAnalytics.Param.VALUE, "1");
		getFirebaseAnalytics().logEvent("share", bundle);

		Tracker t = getTracker();
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		builder.setCategory("Share App | " + Locale.getDefault().getCountry());
		builder.setAction(context.getPackageName());
		builder.setValue(1L);
		t.send(builder.build());
	}
	
	/**
	 * Also called by trackAppOpen, so each tracked open logs StartApp once.
	 */
	public void logFacebookStart() {
		if (appEventsLogger == null) {
			appEventsLogger = AppEventsLogger.newLogger(context);
		}
		String eventName = "StartApp";
		appEventsLogger.logEvent(eventName);
	}
}
