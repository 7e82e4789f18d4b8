package com.selbedex;

import android.app.Activity;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

/** China Telecom's payments for the pay test screen. */
public class FuQianDXpur {

	static EgamePayListener payListener;

	public static void DXInit(Activity activity, EgamePayListener listener) {
		EgamePay.init(activity);
		// FuQianPayAgent.pay hands this listener to EgamePay.pay; it stays null until DXInit runs.
		payListener = listener;
	}
}
