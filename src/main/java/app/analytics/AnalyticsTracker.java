package app.analytics;

import android.content.Context;
import android.os.Bundle;

import br.com.cysarel.biblialib.application.AppAplication;

import com.facebook.e0.g_2;
import com.google.android.gms.analytics.d_2;
import com.google.android.gms.analytics.i_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AppSettings;

import java.util.Locale;

/**
 * Sends app-open and share events to Firebase Analytics and to the tracker from AppAplication. One
 * instance is shared.
 */
public class AnalyticsTracker {

	private static AnalyticsTracker instance;
	private i_2 tracker;
	private FirebaseAnalytics firebaseAnalytics;
	private Context context;
	private g_2 appEventsLogger;

	public AnalyticsTracker(Context context) {
		this.context = context;
		getTracker();
		getFirebaseAnalytics();
	}

	/**
	 * Keeps the first context passed. Later calls ignore their argument. Not synchronized.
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

	public i_2 getTracker() {
		if (tracker == null) {
			tracker = AppAplication.getInstance().getTracker(context);
		}
		return tracker;
	}

	/**
	 * The stored install date goes into both event labels. It may hold "*" (see BibleDownloader).
	 */
	public void trackAppOpen() {
		logFacebookStart();
		String installDate = AppSettings.getInstalledOn(context);
		String eventName = "Start App, Install on: " + (installDate);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, context.getPackageName());
		bundle.putString(FirebaseAnalytics.Param.INDEX, eventName);
		getFirebaseAnalytics().logEvent("app_open", bundle);

		i_2 t = getTracker();
		d_2 builder = new d_2();
		builder.a("Iniciou aplicação | " + Locale.getDefault().getCountry());
		builder.c("Open App: " + (installDate));
		builder.b("Start");
		t.a(builder.a());
	}

	public void trackShare() {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SUCCESS, "Share App");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, context.getPackageName());
		bundle.putString(FirebaseAnalytics.Param.VALUE, "1");
		getFirebaseAnalytics().logEvent("share", bundle);

		i_2 t = getTracker();
		d_2 builder = new d_2();
		builder.a("Share App | " + Locale.getDefault().getCountry());
		builder.b(context.getPackageName());
		builder.a(1L);
		t.a(builder.a());
	}
	
	/**
	 * The logger is created on first use and reused after that.
	 */
	public void logFacebookStart() {
		if (appEventsLogger == null) {
			appEventsLogger = g_2.b(context);
		}
		String eventName = "StartApp";
		appEventsLogger.a(eventName);
	}
}
