/*
 * Collects device facts once into static fields and serves them through getters, which return null
 * or 0 until getDeviceInformation has run with a Context.
 */
package com.alveren.ghostsword.Util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInformation {
    private static String androidId;
    private static int androidSdkInt;
    private static String country;
    private static String deviceId;
    private static String deviceType;
    private static String language;
    private static String osVersion;
    private static String sdkVersion = "1.0.0";

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static String getDeviceType() {
        return deviceType;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getCountry() {
        return country;
    }

    public static String getLanguage() {
        return language;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static int getAndroidSdkInt() {
        return androidSdkInt;
    }

    public static void getDeviceInformation(Context cont) {
        // deviceId doubles as the "already filled" marker; if both the telephony id and ANDROID_ID
        // are null it stays null, and the next call gathers everything again.
        if (deviceId == null) {
            TelephonyManager tm = (TelephonyManager) cont.getSystemService(Context.TELEPHONY_SERVICE);
            Locale loc = Locale.getDefault();
            country = loc.getCountry();
            language = loc.getLanguage();
            androidId = Settings.System.getString(cont.getContentResolver(), Settings.System.ANDROID_ID);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
            // Falls back to ANDROID_ID when there is no telephony service or it returns no id.
            if (deviceId == null) {
                deviceId = androidId;
            }
            // deviceType is built as "BRAND MANUFACTURER MODEL". Concatenation turns a null start
            // into the text "null", so without a brand the value begins with "null".
            if (Build.BRAND != null) {
                deviceType = Build.BRAND + " ";
            }
            if (Build.MANUFACTURER != null) {
                deviceType = deviceType + Build.MANUFACTURER + " ";
            }
            deviceType = deviceType + Build.MODEL;
            osVersion = Build.VERSION.RELEASE;
            androidSdkInt = Build.VERSION.SDK_INT;
        }
    }
}
