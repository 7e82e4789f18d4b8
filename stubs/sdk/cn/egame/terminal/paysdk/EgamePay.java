/*
 * Stand-in for China Telecom's billing SDK, which is not rebuilt here: only the members the game
 * calls. A payment answers unpaid (payFailed) unless a test's own call sets the next answer; what
 * the SDK was initialised with and asked is kept so that a run can see it.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EgamePay {
    public static final int PAID = 1;
    public static final int FAILED = 2;
    public static final int CANCELLED = 3;

    public static Activity initializedWith;
    public static final List<Map<String, String>> askedParams = new ArrayList<Map<String, String>>();
    private static int nextResult = FAILED;

    public static void init(Activity activity) {
        initializedWith = activity;
    }

    public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
        askedParams.add(params);
        int result = nextResult;
        nextResult = FAILED;
        if (result == PAID) {
            listener.paySuccess(params);
        } else if (result == CANCELLED) {
            listener.payCancel(params);
        } else {
            listener.payFailed(params, result);
        }
    }

    /** For a test's own call: the answer to the next payment (PAID, FAILED or CANCELLED). */
    public static void setNextResult(int result) {
        nextResult = result;
    }
}
