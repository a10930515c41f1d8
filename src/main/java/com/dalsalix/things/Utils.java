/*
 * Static helpers for inflating views, converting dp to pixels, reading the app's own version and
 * opening other apps by intent.
 */
package com.dalsalix.things;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Utils {
	/**
	 * Inflates the layout with the parent's layout params, without attaching it to the parent.
	 */
	public static View createView(Context context, int layout, ViewGroup parent) {
		// Passing false makes inflate return the layout's own root, not the parent.
		return LayoutInflater.from(context).inflate(layout, parent, false);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. 4 dp
		// at density 1.5 gives 6.5, which becomes 6.
		return (int) (dpValue * scale + 0.5f);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Callers turn a missing package into "" for the name and 0 for the code.
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static boolean OpenFacebookApp(Context context, String uri) {
		// No package is set, so any installed app that handles the URI may open it, a browser
		// included.
		return openApp(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	public static boolean OpenTwitterApp(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Pinned to one package, so this returns false when that app is not installed.
		intent.setPackage("com.twitter.android");
		return openApp(context, intent);
	}

	/** Starts the intent when an installed app takes it; false when none does. */
	private static boolean openApp(Context context, Intent intent) {
		// Resolving first avoids the ActivityNotFoundException that startActivity throws when
		// nothing handles the intent.
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}
}
