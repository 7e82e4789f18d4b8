package com.selbedex;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

/** China Mobile's payments for the pay test screen. */
public class FuQianMMpur {

	static GameInterface.IPayCallback payCallback;

	public static void jdInit(Activity activity, GameInterface.IPayCallback callback) {
		GameInterface.initializeApp(activity);
		// FuQianPayAgent.pay bills with this callback; it stays null until jdInit runs.
		payCallback = callback;
	}
}
