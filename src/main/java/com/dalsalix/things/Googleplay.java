package com.dalsalix.things;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Googleplay {
	/**
	 * Opens this app's page in the store.
	 */
	public static void openMarketForUpdate(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		activity.startActivity(intent);
	}
}
