/*
 * Robolectric tests of buying crystals. GameActivity.payment bills through the SDK for the SIM's
 * operator and tells the engine addCrystal only when the SDK reports success. Other results show
 * the failure toast, while a Telecom cancel shows nothing. The SDK classes used here record each
 * pay code asked for and answer with the result set before the call. A second part clicks through
 * the com.selbedex pay test screen and reads its hdk log lines.
 */
package com.alveren.ghostsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.selbedex.MainActivity;
import com.unicom.dcLoader.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private static <T> T last(List<T> list) {
        // The SDK records build up across tests, so only the last entry belongs to the current
        // call.
        return list.get(list.size() - 1);
    }

    /** Buys the crystals of index and returns what the engine was told meanwhile. */
    private static List<String> pay(GameActivity game, int index) {
        List<String> told = GameStartTest.told(game);
        // Cleared so the returned list holds only what this payment told the engine.
        told.clear();
        GameActivity.payment(index);
        shadowOf(Looper.getMainLooper()).idle();
        return told;
    }

    private static void assertUnpaid(List<String> told) {
        // The failure toast must be the latest one, and no crystal may have been added.
        assertEquals("付费失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(told.toString().contains("addCrystal"));
    }

    @Test
    public void chinaMobileBillsPayCodeAndAddsCrystalWhenPaid() {
        GameActivity game = GameStartTest.launch("46000");
        GameInterface.setNextResult(GameInterface.BILLING_SUCCESS);
        List<String> told = pay(game, 2);
        // China Mobile codes are the index plus one, written as three digits, so index 2 asks for
        // 003. The second payment, with no result set for it, is refused.
        assertEquals("003", last(GameInterface.askedPayCodes));
        assertTrue(told.contains("addCrystal(2)"));
        told = pay(game, 7);
        assertEquals("008", last(GameInterface.askedPayCodes));
        assertUnpaid(told);
    }

    @Test
    public void telecomPaysToolAlias() {
        GameActivity game = GameStartTest.launch("46005");
        EgamePay.setNextResult(EgamePay.PAID);
        List<String> told = pay(game, 5);
        // Telecom aliases follow the same plus-one rule after TOOL, so index 5 gives TOOL6.
        assertEquals("TOOL6", last(EgamePay.askedParams).get("toolsAlias"));
        assertTrue(told.contains("addCrystal(5)"));
        told = pay(game, 0);
        assertEquals("TOOL1", last(EgamePay.askedParams).get("toolsAlias"));
        assertUnpaid(told);
        EgamePay.setNextResult(EgamePay.CANCELLED);
        ShadowToast.reset();
        told = pay(game, 1);
        // A cancelled Telecom payment shows no toast at all, unlike a failed one.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(told.toString().contains("addCrystal"));
    }

    @Test
    public void unicomPaysThroughUtils() {
        GameActivity game = GameStartTest.launch("46006");
        Utils.getInstances().setNextResult(Utils.PAY_SUCCESS);
        List<String> told = pay(game, 4);
        // Unicom is billed with the China Mobile codes, so index 4 asks for 005.
        assertEquals("005", last(Utils.getInstances().askedPayCodes));
        assertTrue(told.contains("addCrystal(4)"));
        Utils.getInstances().setNextResult(Utils.PAY_CANCELLED);
        assertUnpaid(pay(game, 1));
    }

    /** Opens the pay test screen for the SIM, clicks start (index 0) paid, then startTB (index 6) unpaid. */
    private static String payOnScreen(String sim, Runnable setPaid) {
        GameStartTest.setSim(sim);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logs from building the screen are cleared, so the first hdk line comes from the first
        // click.
        ShadowLog.clear();
        setPaid.run();
        screen.findViewById(com.youxihao.xinyx.R.id.start).performClick();
        screen.findViewById(com.youxihao.xinyx.R.id.startTB).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("hdk");
        assertEquals(Log.DEBUG, logs.get(0).type);
        // Only the first hdk line, from the paid start click, is returned; the startTB line stays
        // in the log.
        return logs.get(0).msg;
    }

    @Test
    public void payScreenPaysThroughTheSimOperator() {
        assertEquals("jidi success---=", payOnScreen("46002", () -> GameInterface.setNextResult(GameInterface.BILLING_SUCCESS)));
        // 46002 matches neither the Telecom nor the Unicom pattern, so the screen bills China
        // Mobile. Its buttons, index 0 and 6, ask for 001 and 007.
        assertEquals("[001, 007]", GameInterface.askedPayCodes.subList(GameInterface.askedPayCodes.size() - 2,
                GameInterface.askedPayCodes.size()).toString());
        assertEquals("dianxin success---=", payOnScreen("46003", () -> EgamePay.setNextResult(EgamePay.PAID)));
        assertEquals("TOOL7", last(EgamePay.askedParams).get("toolsAlias"));
        assertEquals("liantong success---=", payOnScreen("46001", () -> Utils.getInstances().setNextResult(Utils.PAY_SUCCESS)));
        assertEquals("007", last(Utils.getInstances().askedPayCodes));
        // The preset result was used by start, so the second click on the Unicom screen logs a
        // failure.
        assertEquals("liantong fail---=", ShadowLog.getLogsForTag("hdk").get(1).msg);
    }
}
