package com.alveren.ghostsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.selbedex.MainActivity;
import com.unicom.dcLoader.Utils;

import host.ShadowGameActivity;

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
        return list.get(list.size() - 1);
    }

    private static void pay(int index) {
        ShadowGameActivity.told.clear();
        GameActivity.payment(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertUnpaid() {
        assertEquals("付费失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowGameActivity.told.isEmpty());
    }

    @Test
    public void chinaMobileBillsPayCodeAndAddsCrystalWhenPaid() {
        GameStartTest.launch("46000");
        GameInterface.setNextResult(GameInterface.BILLING_SUCCESS);
        pay(2);
        assertEquals("003", last(GameInterface.askedPayCodes));
        assertEquals("[addCrystal(2)]", ShadowGameActivity.told.toString());
        pay(7);
        assertEquals("008", last(GameInterface.askedPayCodes));
        assertUnpaid();
    }

    @Test
    public void telecomPaysToolAlias() {
        GameStartTest.launch("46005");
        EgamePay.setNextResult(EgamePay.PAID);
        pay(5);
        assertEquals("TOOL6", last(EgamePay.askedParams).get("toolsAlias"));
        assertEquals("[addCrystal(5)]", ShadowGameActivity.told.toString());
        pay(0);
        assertEquals("TOOL1", last(EgamePay.askedParams).get("toolsAlias"));
        assertUnpaid();
        EgamePay.setNextResult(EgamePay.CANCELLED);
        ShadowToast.reset();
        pay(1);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(ShadowGameActivity.told.isEmpty());
    }

    @Test
    public void unicomPaysThroughUtils() {
        GameStartTest.launch("46006");
        Utils.getInstances().setNextResult(Utils.PAY_SUCCESS);
        pay(4);
        assertEquals("005", last(Utils.getInstances().askedPayCodes));
        assertEquals("[addCrystal(4)]", ShadowGameActivity.told.toString());
        Utils.getInstances().setNextResult(Utils.PAY_CANCELLED);
        pay(1);
        assertUnpaid();
    }

    /** Opens the pay test screen for the SIM, clicks start (index 0) paid, then startTB (index 6) unpaid. */
    private static String payOnScreen(String sim, Runnable setPaid) {
        GameStartTest.setSim(sim);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
        setPaid.run();
        screen.findViewById(com.youxihao.xinyx.R.id.start).performClick();
        screen.findViewById(com.youxihao.xinyx.R.id.startTB).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("hdk");
        assertEquals(Log.DEBUG, logs.get(0).type);
        return logs.get(0).msg;
    }

    @Test
    public void payScreenPaysThroughTheSimOperator() {
        assertEquals("jidi success---=", payOnScreen("46002", () -> GameInterface.setNextResult(GameInterface.BILLING_SUCCESS)));
        assertEquals("[001, 007]", GameInterface.askedPayCodes.subList(GameInterface.askedPayCodes.size() - 2,
                GameInterface.askedPayCodes.size()).toString());
        assertEquals("dianxin success---=", payOnScreen("46003", () -> EgamePay.setNextResult(EgamePay.PAID)));
        assertEquals("TOOL7", last(EgamePay.askedParams).get("toolsAlias"));
        assertEquals("liantong success---=", payOnScreen("46001", () -> Utils.getInstances().setNextResult(Utils.PAY_SUCCESS)));
        assertEquals("007", last(Utils.getInstances().askedPayCodes));
        assertEquals("liantong fail---=", ShadowLog.getLogsForTag("hdk").get(1).msg);
    }
}
