/*
 * Stand-in for China Unicom's billing SDK, which is not rebuilt here: only the members the game
 * calls. A payment answers unpaid (flag PAY_FAILED) unless a test's own call sets the next answer;
 * what the SDK was initialised with and asked is kept so that a run can see it.
 */
package com.unicom.dcLoader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static final int PAY_SUCCESS = 1;
    public static final int PAY_FAILED = 2;
    public static final int PAY_CANCELLED = 3;

    private static final Utils instance = new Utils();

    public Context initializedWith;
    public UnipayPayResultListener initListener;
    public final List<String> askedPayCodes = new ArrayList<String>();
    private int nextResult = PAY_FAILED;

    public interface UnipayPayResultListener {
        void PayResult(String payCode, int flag, int flag2, String error);
    }

    public static Utils getInstances() {
        return instance;
    }

    public void initSDK(Context context, UnipayPayResultListener listener) {
        initializedWith = context;
        initListener = listener;
    }

    public void pay(Context context, String payCode, UnipayPayResultListener listener) {
        askedPayCodes.add(payCode);
        int result = nextResult;
        nextResult = PAY_FAILED;
        listener.PayResult(payCode, result, 0, result == PAY_SUCCESS ? "" : "unpaid");
    }

    /** For a test's own call: the answer to the next payment (PAY_SUCCESS, _FAILED or _CANCELLED). */
    public void setNextResult(int flag) {
        nextResult = flag;
    }
}
