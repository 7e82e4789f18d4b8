/*
 * A standalone two-button screen that starts purchases through FuQianPayAgent at fixed indices
 * after initializing the three carrier pay wrappers. The activity implements every SDK callback
 * interface itself, so it is passed as the listener to each wrapper. Results are only logged and
 * nothing is ever credited.
 */
package com.selbedex;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.alveren.ghostsword.R;
import com.unicom.dcLoader.Utils;

import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener, GameInterface.IPayCallback, GameInterface.GameExitCallback, EgamePayListener, Utils.UnipayPayResultListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.egame_sdk_fee_layout);
		// The layout comes from one R class and the button ids from another, so the layout must
		// contain views with these ids or findViewById returns null and setOnClickListener throws.
		Button start=findViewById(com.youxihao.xinyx.R.id.start);
		start.setOnClickListener(this);
		Button startTB=findViewById(com.youxihao.xinyx.R.id.startTB);
		startTB.setOnClickListener(this);
		// Each wrapper receives this activity as both its context and its result listener.
		FuQianMMpur.jdInit(this,this);
		FuQianDXpur.DXInit(this,this);
		FuQianUnicompur.UnicomInit(this, this);
		FuQianPayAgent.Init(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.youxihao.xinyx.R.id.start:
			// The start button buys index 0 and startTB buys index 6.
			FuQianPayAgent.pay(0);
			break;
		case com.youxihao.xinyx.R.id.startTB:
			FuQianPayAgent.pay(6);
			break;
		}	
	}
	

	
	@Override
	public void onResult(int resultCode, String billingIndex,
			Object obj) {
		// Only result code 1 is logged; every other code passes without any action.
		switch (resultCode) {
		case 1:
			Log.d("hdk", "jidi success---=");
			break;
		}
		
	}
	@Override
	public void onConfirmExit() {
		
	}
	@Override
	public void onCancelExit() {
		
	}
	@Override
	public void paySuccess(Map<String, String> result) {
		Log.d("hdk", "dianxin success---=");
	}
	@Override
	public void payFailed(Map<String, String> result, int flag) {
	}
	@Override
	public void payCancel(Map<String, String> result) {
	}

	@Override
	public void PayResult(String payCode, int flag, int flag2, String error) {
		// flags 1, 2 and 3 are logged as success, failure and cancel; other flags are ignored.
		switch (flag) {
		case 1:
			Log.d("hdk", "liantong success---=");
			break;
		case 2:
			Log.d("hdk", "liantong fail---=");
			break;
		case 3:
			Log.d("hdk", "liantong cancel---=");
			break;
		default:
			break;
		}
		
	}


	
}
