/*
 * Picks a payment SDK from the SIM's operator code and bills one of the game's pay codes through
 * it. Init must run before pay: it keeps the activity and sets the operator that pay branches on.
 * Each SDK's answer goes to the listener or callback that the matching FuQian class stored in its
 * own init.
 */
package com.selbedex;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.alveren.ghostsword.GameActivity;
import com.alveren.ghostsword.GameActivityHandler;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;

/** Pays through the SIM's operator with the game's pay codes; the answer goes to the listener its init kept. */
public class FuQianPayAgent {

	private static Activity _activity;
	private static int _operator = GameActivity.CHINA_MOBILE;

	public static void Init(Activity activity) {
		_activity = activity;
		TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String strSim = manager.getSimOperator();
		_operator = GameActivity.CHINA_MOBILE;
		// matches needs the whole string, so 46001, 46006 or 46010 give operator 3 and 46003 or
		// 46005 give China Telecom. Any other code, or null, leaves China Mobile.
		if (strSim != null && strSim.matches("4600[16]|46010")) {
			_operator = 3;
		} else if (strSim != null && strSim.matches("4600[35]")) {
			_operator = GameActivity.CHINA_TELECOM;
		}
	}

	public static void pay(int index) {
		if (_operator == GameActivity.CHINA_TELECOM) {
			HashMap<String, String> payParams = new HashMap<String, String>();
			payParams.put("toolsAlias", GameActivityHandler.payCodes4ChinaTelecom[index]);
			EgamePay.pay(_activity, payParams, FuQianDXpur.payListener);
		} else if (_operator == GameActivity.CHINA_MOBILE) {
			GameInterface.doBilling(_activity, true, true, GameActivityHandler.payCodes4ChinaMobile[index], null, FuQianMMpur.payCallback);
		} else {
			Utils.getInstances().pay(_activity, GameActivityHandler.payCodes4ChinaMobile[index], FuQianUnicompur.payListener);
		}
	}
}
