/*
 * Host stand-in: starts the game as Android would, in Robolectric (GameApplication, then the launcher
 * GameActivity through its lifecycle, with the Parse stand-in up), or the pay test screen, and prints
 * what the engine and the SDK stand-ins were told. Run it as the README says; -Dsim= sets the SIM.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.alveren.ghostsword.GameActivity;
import com.selbedex.MainActivity;
import com.unicom.dcLoader.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartGame {

    /** Runs the main looper, where the Parse SDK's callbacks come, until done says so or the time is up. */
    public static void runMainLooperUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setSim() {
        Application app = RuntimeEnvironment.getApplication();
        // Without -Dsim every run uses 46000, which the game treats as China Mobile.
        String sim = System.getProperty("sim", "46000");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(sim);
        System.out.println(app.getClass().getSimpleName() + " started; SIM " + sim);
    }

    @Test
    public void game() throws Exception {
        ParseServer.start(RuntimeEnvironment.getApplication());
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        System.out.println("GameActivity started, operator " + game.get()._TelecomOperator);
        ShadowGameActivity engine = Shadow.extract(game.get());
        runMainLooperUntil(() -> !engine.told.isEmpty(), 10000);
        game.pause().stop().destroy();
        System.out.println("the engine was told " + engine.told);
        System.out.println("the Parse stand-in keeps " + ParseServer.objects);
    }

    @Test
    public void payScreen() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.stream = System.out;
        screen.findViewById(com.youxihao.xinyx.R.id.start).performClick();
        screen.findViewById(com.youxihao.xinyx.R.id.startTB).performClick();
        System.out.println("asked: China Mobile " + GameInterface.askedPayCodes + ", Telecom " + EgamePay.askedParams
                + ", Unicom " + Utils.getInstances().askedPayCodes);
    }
}
