package com.selbedex;

import android.app.Activity;

import com.unicom.dcLoader.Utils;

/** China Unicom's payments for the pay test screen. */
public class FuQianUnicompur {

	static Utils.UnipayPayResultListener payListener;

	public static void UnicomInit(Activity activity, Utils.UnipayPayResultListener listener) {
		Utils.getInstances().initSDK(activity, listener);
		// FuQianPayAgent.pay reports Unicom results to this listener, as well as to the one passed
		// to initSDK.
		payListener = listener;
	}
}
