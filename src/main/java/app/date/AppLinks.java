/*
 * Builds and launches the app's outward links: a plain-text share sheet with the app name and its
 * store listing, and a store details page for checking updates. Both paths end in
 * context.startActivity, and a launch failure is caught and handed to the logger instead of being
 * thrown.
 */
package app.date;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tordaro.smartdday.R;

public abstract class AppLinks {
	public static void shareApp(Context context) {
		Logger.logDebug("SmartAppsUtils", "DDAY", "linkAppShare() - Common.STORE_CODE:G");

		try {
			String textBody;

			// The share text has three blocks separated by blank lines: the bracketed app name,
			// the store link prefix followed by this package's name, and a promotions line.
			textBody = "[ " + context.getString(R.string.app_name) + " ]";
			textBody += "\n\n" + context.getString(R.string.app_link_google) + context.getPackageName();
			textBody += "\n\n" + context.getString(R.string.app_link_google_promotions);

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sendIntent.putExtra(Intent.EXTRA_TEXT, textBody);
			sendIntent.setType("text/plain");

			context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.app_link_and_invite)));
		} catch (Exception e) {
			Logger.logError("SmartAppsUtils", "DDAY", e);
		}
	}

	public static void checkForUpdates(Context context) {
		Logger.logDebug("SmartAppsUtils", "DDAY", "linkCheckForUpdates() - Common.STORE_CODE:G");

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		// NEW_TASK lets a non-activity context, such as an application context, start this view;
		// when no app can open the market URI, startActivityOrMarket catches the failure.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivityOrMarket(context, intent);
	}

	public static void startActivityOrMarket(Context context, Intent intent) {
		Logger.logDebug("SmartAppsUtils", "DDAY", "CommonUtils > startActivityOrMarket()");

		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.logError("SmartAppsUtils", "DDAY", e);
		}
	}
}
