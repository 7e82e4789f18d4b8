/*
 * Handles the outcome of one purchase for either the GameInterface or the Utils billing SDK. On
 * success it credits the stored index through native addCrystal, and on failure it shows a toast
 * on the handler's activity.
 */
package com.alveren.ghostsword;

import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.unicom.dcLoader.Utils;

class PayCallbackListener implements GameInterface.IPayCallback, Utils.UnipayPayResultListener {

	final GameActivityHandler handler;
	private final int index;

	PayCallbackListener(GameActivityHandler handler, int index) {
		this.handler = handler;
		this.index = index;
	}

	@Override
	public void PayResult(String payCode, int flag, int flag2, String error) {
		// flag 1 credits the purchase, and both 2 and 3 (cancel) show the same failure toast;
		// other values are ignored.
		switch (flag) {
		case 1:
			Log.d("hdk", "Billing success---=");
			handler.mActivity.addCrystal(index);
			break;
		case 2:
			Log.d("hdk", "Billing fail---=");
			Toast.makeText(handler.mActivity, "付费失败！", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Log.d("hdk", "Billing cancel---=");
			Toast.makeText(handler.mActivity, "付费失败！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}

	@Override
	public void onResult(int resultCode, String billingIndex, Object obj) {
		// Only codes 1 and 2 are handled; any other result code is silently ignored.
		switch (resultCode) {
		case 1:
			handler.mActivity.addCrystal(index);
			break;
		case 2:
			Toast.makeText(handler.mActivity, "付费失败！", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
