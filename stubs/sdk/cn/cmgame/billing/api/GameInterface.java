/*
 * Stand-in for China Mobile's billing SDK, which is not rebuilt here: only the members the game
 * calls. A payment answers unpaid (BILLING_FAIL) unless a test's own call sets the next answer; what
 * the SDK was initialised with and asked is kept so that a run can see it.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GameInterface {
    public static final int BILLING_SUCCESS = 1;
    public static final int BILLING_FAIL = 2;
    public static final int BILLING_CANCEL = 3;

    public static Activity initializedWith;
    public static final List<String> askedPayCodes = new ArrayList<String>();
    private static int nextResult = BILLING_FAIL;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    public static void initializeApp(Activity activity) {
        initializedWith = activity;
    }

    public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
            String cpParam, IPayCallback callback) {
        askedPayCodes.add(billingIndex);
        int result = nextResult;
        nextResult = BILLING_FAIL;
        callback.onResult(result, billingIndex, null);
    }

    /** For a test's own call: the answer to the next payment (BILLING_SUCCESS, _FAIL or _CANCEL). */
    public static void setNextResult(int resultCode) {
        nextResult = resultCode;
    }
}
