/*
 * Opens store and download links through ACTION_VIEW intents, logging and swallowing any failure
 * such as no app handling the link.
 */
package com.alveren.ghostsword.Util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RateUtil {
    public static void Rate(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUri(activity))));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void Rate(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUri(packageName))));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void download(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static String getMarketUri(Activity activity) {
        return getMarketUri(activity.getPackageName());
    }

    public static String getMarketUri(String packageName) {
        return "market://details?id=" + packageName;
    }
}
