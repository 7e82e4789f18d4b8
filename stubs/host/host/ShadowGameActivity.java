/*
 * Stand-in for the game's C++ engine (native libraries cocos2dcpp and megjb), which is not rebuilt:
 * Robolectric makes the libraries' loading a no-op, and this shadow stands for GameActivity's native
 * methods. It keeps what the engine was told, in order, and logs it.
 */
package host;

import com.alveren.ghostsword.GameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowNativeActivity {

    /** What this activity's engine was told. */
    public final List<String> told = new CopyOnWriteArrayList<String>();

    /**
     * Each call is only recorded; the native methods it replaces never run.
     */
    private void tell(String call) {
        told.add(call);
        System.out.println("engine: " + call);
    }

    @Implementation
    protected void setMusic(boolean ifPlayMusic) {
        tell("setMusic(" + ifPlayMusic + ")");
    }

    @Implementation
    protected void addCrystal(int nCurrencyIndex) {
        tell("addCrystal(" + nCurrencyIndex + ")");
    }

    @Implementation
    protected void awardCrystal(int nLoginCounter, boolean bIsWeekend) {
        tell("awardCrystal(" + nLoginCounter + ", " + bIsWeekend + ")");
    }

    @Implementation
    protected void nativeOnWindowFocusChanged(boolean hasFocus) {
        tell("nativeOnWindowFocusChanged(" + hasFocus + ")");
    }
}
