/*
 * Robolectric tests of what GameActivity sets up at launch for a given SIM operator. They cover
 * which payment SDK it initialises with itself and the operator it records. They also check the
 * window's keep-screen-on flag, the music volume stream and the low-profile system UI. The other
 * test classes call setSim, told and launch to start the game.
 */
package com.alveren.ghostsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.unicom.dcLoader.Utils;

import host.ShadowGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    static void setSim(String sim) {
        // The TelephonyManager shadow reports this code. It has to be set before the activity is
        // built, because the game reads the operator at launch.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(sim);
    }

    /** What the engine of this game was told. */
    static List<String> told(GameActivity game) {
        // The list belongs to the activity's ShadowGameActivity, which records each native call as
        // text in order.
        return ((ShadowGameActivity) Shadow.extract(game)).told;
    }

    static GameActivity launch(String sim) {
        setSim(sim);
        // setup drives the activity through create, start, resume and visible, so all of its
        // launch work has run.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void gameStartsWithChinaMobileForAnUnknownSim() {
        // Unicom's Utils is initialised with the application, before any activity exists; the
        // other two SDKs get the activity.
        assertSame(RuntimeEnvironment.getApplication(), Utils.getInstances().initializedWith);
        // A code outside the Telecom and Unicom patterns falls back to China Mobile.
        GameActivity game = launch("31026");
        assertSame(game, GameInterface.initializedWith);
        assertEquals(GameActivity.CHINA_MOBILE, game._TelecomOperator);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(AudioManager.STREAM_MUSIC, game.getVolumeControlStream());
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, game.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void telecomSimInitialisesEgamePay() {
        GameActivity game = launch("46003");
        assertSame(game, EgamePay.initializedWith);
        assertNotSame(game, GameInterface.initializedWith);
        assertEquals(GameActivity.CHINA_TELECOM, game._TelecomOperator);
    }

    @Test
    public void unicomSimSetsOperatorThree() {
        GameActivity game = launch("46010");
        assertNotSame(game, GameInterface.initializedWith);
        // Operator 3 has no named constant; with it, China Mobile's SDK is not initialised with
        // the game.
        assertEquals(3, game._TelecomOperator);
    }
}
