package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers. The screen ones measure through the context of the splash screen, which
 * registers itself with setPrepareActivity before anything else runs.
 */
public class Util {
	private static Context context;

	public static void setPrepareActivity(Activity activity) {
		context = activity.getApplicationContext();
	}

	private static DisplayMetrics metrics() {
		return context.getResources().getDisplayMetrics();
	}

	public static float dpToPixelConverter(int dp) {
		return dp * metrics().density;
	}

	public static int getPortraitScreenWidth() {
		return Math.min(metrics().widthPixels, metrics().heightPixels);
	}

	public static int getPortraitScreenHeight() {
		return Math.max(metrics().widthPixels, metrics().heightPixels);
	}

	public static int getLandscapeScreenWidth() {
		return getPortraitScreenHeight();
	}

	public static int getLandscapeScreenHeight() {
		return getPortraitScreenWidth();
	}

	/** Changes the visibility only when it differs; a null view is ignored. */
	public static void setViewVisibility(View view, int visibility) {
		if (view != null && view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}

	public static void Sleep(int milli) {
		try {
			Thread.sleep(milli);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A length as "HH:MM:SS", e.g. 3,723,000 ms gives "01:02:03". */
	public static String getDurationHMSString(long milli) {
		long s = Math.max(0, milli) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** The local time of day of an epoch time, as "HH:MM". */
	public static String getHMString(long milli) {
		return new SimpleDateFormat("HH:mm").format(new Date(milli));
	}
}
