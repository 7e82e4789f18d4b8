/*
 * At process start, before any activity runs, loads the megjb native library, initializes Parse,
 * and initializes the Utils pay SDK with a listener that ignores results.
 */
package com.alveren.ghostsword;

import android.app.Application;

import com.parse.Parse;
import com.unicom.dcLoader.Utils;

public class GameApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		System.loadLibrary("megjb");

		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		
		Utils.getInstances().initSDK(this, new Utils.UnipayPayResultListener() {
			@Override
			public void PayResult(String payCode, int flag, int flag2, String error) {
			}
		});
	}
}
