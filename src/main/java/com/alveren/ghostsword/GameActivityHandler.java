/*
 * Turns message codes posted by GameActivity's static methods into UI work on the looper it was
 * created on: a rating dialog, progress-bar control, persisting a claimed login award, exiting,
 * and billing. It reads and writes the activity's public fields directly, which is how the staged
 * login counter and operator choice reach it. For a payment it picks a pay code by arg1 and
 * _TelecomOperator, then calls a billing SDK whose listener credits addCrystal on success and
 * shows a failure toast otherwise.
 */
package com.alveren.ghostsword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.alveren.ghostsword.Util.RateUtil;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Map;

public class GameActivityHandler extends Handler {

    /**
     * These values only need to be distinct; codes without a case, including CLOSE_INTERSTITIAL
     * and SHOW_INTERSTITIAL, reach the default case and do nothing.
     */
    public static final int RATE_GAME       = 19491001;
    public static final int SHOW_LOAD_PROGRESS      = 19970701;
    public static final int PAYMENT_MESSAGE = 19990901;
    public static final int CREATE_LOADING_PROGRESS	= 19840101;
    public static final int AWARD_CLAIMED = 20130904;
    public static final int CLOSE_INTERSTITIAL = 19820123;
    public static final int SHOW_INTERSTITIAL = 19780228;
    public static final int EXIT_GAME = 20482048;
    
    GameActivity mActivity;
    
    public GameActivityHandler(GameActivity activity) {
    	mActivity = activity;
    }

    /**
     * Both arrays are indexed by the payment index from msg.arg1; an index outside 0 to 7 throws
     * inside the payment case's try block.
     */
    public final static String payCodes4ChinaMobile[] = {"001", "002", "003", "004", "005", "006", "007", "008"};
    public final static String payCodes4ChinaTelecom[] = {"TOOL1", "TOOL2", "TOOL3", "TOOL4", "TOOL5", "TOOL6", "TOOL7", "TOOL8"};
    
    private void rate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Rate");
        builder.setMessage("过瘾吗? 给个5星评分鼓励一下吧！");
        // Yes opens the rating flow through RateUtil; No only dismisses the dialog.
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RateUtil.Rate(mActivity);
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        
        builder.setIcon(R.drawable.icon);
        builder.show();
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case RATE_GAME :
                rate();
                break;
            case AWARD_CLAIMED:
                // The staged counter and timestamp are saved only here, so if the claim never
                // arrives the previous values remain and the award is worked out again on the next
                // start. AlarmReceiver reads the saved counter to pick its reminder text.
                SharedPreferences prefs = mActivity.getSharedPreferences("default", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
              	editor.putInt("LoginCounter", mActivity._nLoginCounter);
              	editor.putLong("LastLoginTimestamp", mActivity._loginTimestamp);
              	editor.commit();

              	// 注册本地通知
              	mActivity.registerNotification();
                break;
            case SHOW_LOAD_PROGRESS:
                mActivity.setupLoadingProgressBar();
                // setupLoadingProgressBar runs first so progressBar is non-null before its
                // visibility is set.
                mActivity.progressBar.setVisibility(msg.arg1);
                break;
            case CREATE_LOADING_PROGRESS:
            	mActivity.setupLoadingProgressBar();
            	break;
            case EXIT_GAME:
            	GameInterface.GameExitCallback  exitCallback = new GameInterface.GameExitCallback() {
                    public void onConfirmExit() {
                    	mActivity.finish();
                        System.exit(0);
                    }
                    public void onCancelExit() {
                    }
                };
                // The activity finishes and the process exits at once, without showing any dialog.
                mActivity.finish();
                System.exit(0);
            	break;
            case PAYMENT_MESSAGE:
            {
                // Any exception thrown while starting a payment, including a bad index, is
                // swallowed and the player sees nothing.
                try
                {
                	final int nIndex = msg.arg1;
                    // CHINA_TELECOM pays through EgamePay with the pay code as toolsAlias. Any
                    // other operator uses the other code array: CHINA_MOBILE through
                    // GameInterface.doBilling, and any remaining value through Utils.pay.
                    if (mActivity._TelecomOperator == GameActivity.CHINA_TELECOM) {
                    	String paycode = payCodes4ChinaTelecom[nIndex];
                    	HashMap<String, String> payParams = new HashMap<String, String>();
                    	payParams.put("toolsAlias", paycode);
                    	EgamePay.pay(mActivity, payParams, new EgamePayListener() {
							@Override
							public void paySuccess(Map<String, String> params) {
								// The final nIndex captured here decides what is credited when the
								// purchase succeeds.
								mActivity.addCrystal(nIndex);
							}

							@Override
							public void payFailed(Map<String, String> params, int errorCode) {
								Toast.makeText(mActivity, "付费失败！", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void payCancel(Map<String, String> params) {
							}
                    	});
                    } else {
                    	String paycode = payCodes4ChinaMobile[nIndex];
                    	// One listener object implements the callback interfaces of both remaining
                    	// SDKs.
                    	PayCallbackListener listener = new PayCallbackListener(this, nIndex);
                    	if (mActivity._TelecomOperator == GameActivity.CHINA_MOBILE) 
                    	{
                    		GameInterface.doBilling(mActivity, true, true, paycode, null, listener);
                    	}
                    	else
                    	{
                    		Utils.getInstances().pay(mActivity, paycode, listener);
                    	}
                    }
                }
                catch (Exception e)
                {
                }
                break;
            }    
            default:
                break;
        }
    }
    
    /**
     * A plain holder for an event id, key and value; because it is an inner class, each instance
     * needs an enclosing handler.
     */
    public class FlurryLogEvent {
    	public String strFlurryEventId;
    	public String strFlurryKey;
    	public String strFlurryValue;
    	
    	public FlurryLogEvent(String strEventId, String strKey, String strValue) {
    		strFlurryEventId = strEventId;
    		strFlurryKey = strKey;
    		strFlurryValue = strValue;
    	}
    }
 }
