/*
 * Robolectric tests for the services GameActivity offers through static calls: sharing an image or
 * text, the rate dialog and its market links, the .nomedia folder, the reminder notification, the
 * loading bar, exit, and device facts. Each test launches the game with a China Mobile SIM through
 * GameStartTest.launch. Where a call's effect is posted to the main looper, the test idles that
 * looper before reading, from Robolectric's shadows, what was started, shown or stored.
 */
package com.alveren.ghostsword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alveren.ghostsword.Util.RateUtil;
import com.alveren.ghostsword.Util.ShareFileUtil;
import com.alveren.ghostsword.Util.ShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.security.Permission;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    /**
     * Every share text ends with this link. ShareMsgType builds it from the publisher's share
     * prefix and the package name.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.alveren.ghostsword";

    /**
     * Runs what is queued on the main looper. Without it, posted dialogs, clicks and view changes
     * would not have happened yet when the test asserts on them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareSendsTheImageCopiedFromAssets() {
        GameActivity game = GameStartTest.launch("46000");
        // share copies the image out to external storage and puts .nomedia beside it before
        // sending, so both are checked on disk first.
        GameActivity.share();
        File copy = new File(Environment.getExternalStorageDirectory(), "gamepromote/promptImgs/com.alveren.ghostsword.jpg");
        assertTrue(copy.length() > 0 && new File(copy.getParentFile(), ".nomedia").exists());
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals(Uri.parse("file://" + copy.getAbsolutePath()), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("我在玩这个游戏，快来一起玩吧！" + STORE_LINK, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareTextsCarryScoreAndMode() {
        GameActivity game = GameStartTest.launch("46000");
        // With a score, the score text is used. shareForResult also takes a mode, which selects
        // the score-and-mode text, and it must hand request code 7 on to the started activity.
        ShareUtil.share(game, "120", "/sdcard/a.jpg");
        assertEquals("我在游戏中得了120分，快来挑战我吧！" + STORE_LINK,
                shadowOf(game).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        ShareUtil.shareForResult(game, "120", "困难", null, 7);
        ShadowActivity.IntentForResult sent = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(7, sent.requestCode);
        // With a null image path the intent goes out as text/plain, where the image share was
        // image/jpeg.
        assertEquals("text/plain", sent.intent.getType());
        assertEquals("我在游戏的困难模式中得了120分，快来挑战我吧！" + STORE_LINK, sent.intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Opens the rate dialog, checks its title, presses the given button and idles again so the
     * click's effect runs. It returns the game so the caller can see what was started.
     */
    private static GameActivity answerRate(int button) {
        GameActivity game = GameStartTest.launch("46000");
        GameActivity.rate();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Rate", shadowOf(dialog).getTitle());
        dialog.getButton(button).performClick();
        idle();
        return game;
    }

    @Test
    public void rateYesOpensTheMarket() {
        GameActivity game = answerRate(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.alveren.ghostsword", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateNoOpensNothing() {
        GameActivity game = answerRate(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void rateUtilOpensTheGivenPackageOrUrl() {
        GameActivity game = GameStartTest.launch("46000");
        // Rate builds the URI that getMarketUri gives for any package; download opens the URL it
        // was given unchanged.
        RateUtil.Rate(game, "com.example.other");
        assertEquals(RateUtil.getMarketUri("com.example.other"), shadowOf(game).getNextStartedActivity().getDataString());
        RateUtil.download(game, "http://localhost/game.apk");
        assertEquals("http://localhost/game.apk", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void noMediaDirectoryReplacesAPlainFile() throws Exception {
        // createTempFile leaves a plain empty file at this path, so prepareNoMediaDirectory has to
        // turn it into a folder before .nomedia can go inside.
        File dir = File.createTempFile("prompt", "");
        ShareFileUtil.prepareNoMediaDirectory(dir);
        assertTrue(dir.isDirectory() && new File(dir, ".nomedia").isFile());
    }

    /**
     * Stores the login counter in the default preferences, delivers an alarm to AlarmReceiver, and
     * returns the notification posted under id 19820123, or null if none was posted.
     */
    private static Notification remind(int loginCounter) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putInt("LoginCounter", loginCounter).commit();
        new AlarmReceiver().onReceive(app, new Intent());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(19820123);
    }

    @Test
    public void reminderOpensTheGameAndLaunchCancelsIt() {
        // The reminder text depends on the stored counter: 3 and 7 give different texts. Tapping
        // the reminder opens GameActivity.
        Notification reminder = remind(3);
        assertEquals("鬼剑传奇", shadowOf(reminder).getContentTitle());
        assertEquals("每日签到登录领奖啦！6888金币等你拿", shadowOf(reminder).getContentText());
        assertEquals(GameActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("每日签到登录领奖啦！4个水晶等你拿", shadowOf(remind(7)).getContentText());
        // Launching the game removes the reminder posted under the same id.
        GameActivity game = GameStartTest.launch("46000");
        assertNull(shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(19820123));
    }

    @Test
    public void loadingProgressIsAddedHiddenThenShownAndHidden() {
        GameActivity game = GameStartTest.launch("46000");
        // createLoadingProgress attaches the bar already invisible. showLoadProgress then only
        // changes its visibility, and each change is seen only after the looper runs.
        GameActivity.createLoadingProgress();
        idle();
        assertTrue(game.progressBar.isAttachedToWindow());
        assertEquals(View.INVISIBLE, game.progressBar.getVisibility());
        GameActivity.showLoadProgress(View.VISIBLE);
        idle();
        assertEquals(View.VISIBLE, game.progressBar.getVisibility());
        GameActivity.showLoadProgress(View.INVISIBLE);
        idle();
        assertEquals(View.INVISIBLE, game.progressBar.getVisibility());
    }

    /** Stops System.exit and keeps its status; not instrumented, as it runs under every permission check. */
    @DoNotInstrument
    static class ExitCatcher extends SecurityManager {
        /**
         * Stays -1 until checkExit records a status, so the final assertion also shows whether
         * exit was reached at all.
         */
        int status = -1;

        /**
         * Allows every other check, so installing this manager blocks nothing but exit.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int exitStatus) {
            status = exitStatus;
            // Throwing keeps the JVM, and with it the test run, alive; the status is saved first.
            throw new SecurityException("exit " + exitStatus);
        }
    }

    @Test
    public void exitFinishesAndExitsWithZero() {
        GameActivity game = GameStartTest.launch("46000");
        ExitCatcher exit = new ExitCatcher();
        // The SecurityException comes from whichever of the two calls reaches System.exit. The
        // finally removes the manager so later tests can run normally.
        System.setSecurityManager(exit);
        try {
            GameActivity.exitGame();
            idle();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exit.status);
        // Besides exiting with status 0, exitGame finishes the activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void deviceFactsFocusAndInterstitials() {
        GameActivity game = GameStartTest.launch("46000");
        assertEquals("1.0", game.getAppVersion());
        assertEquals(Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL, game.getDeviceType());
        assertEquals(Build.VERSION.RELEASE, game.getAndroidOsVersion());
        // The SDK string joins the default locale's country to the API level, for example CN and
        // 28 give CN28.
        assertEquals(Locale.getDefault().getCountry() + Build.VERSION.SDK_INT, game.getAndroidSdkVersion());
        // The interstitial calls are only checked not to throw.
        GameActivity.showInterstitial();
        GameActivity.closeInterstitial();
        idle();
        // Clearing drops what launch told the engine, so the focus change must be the only call
        // passed on.
        GameStartTest.told(game).clear();
        game.onWindowFocusChanged(false);
        assertEquals("[nativeOnWindowFocusChanged(false)]", GameStartTest.told(game).toString());
    }
}
