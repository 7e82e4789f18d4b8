/*
 * Robolectric tests of the daily login award and the crash-dump upload, run against the local
 * Parse server started before each test. On launch the game saves a UserLogin object, fetches it
 * back, and tells the engine awardCrystal with a login counter and a weekend flag taken from the
 * object's creation time. awardClaimed then stores the counter and that time and schedules the
 * reminder alarm. Each test presets the counter and last login time in the default preferences to
 * choose a branch.
 */
package com.alveren.ghostsword;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import host.ParseServer;
import host.StartGame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class LoginAwardTest {
    /**
     * Being a long, HOUR keeps products such as hoursAgo * HOUR in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // start does nothing once the server runs, so all tests share one server and its stored
        // objects.
        ParseServer.start(RuntimeEnvironment.getApplication());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE);
    }

    /**
     * Scans keys of the form Class/objectId and returns the first object of that class that
     * matches; the test fails if none does.
     */
    private static JSONObject stored(String className, Predicate<JSONObject> match) {
        for (Map.Entry<String, JSONObject> object : ParseServer.objects.entrySet()) {
            if (object.getKey().startsWith(className + "/") && match.test(object.getValue())) {
                return object.getValue();
            }
        }
        throw new AssertionError("no such " + className + " stored");
    }

    /** Launches the game, checks the award the engine is told and returns the time its UserLogin was created. */
    private long award(String expectedCounter) throws Exception {
        GameActivity game = GameStartTest.launch("46000");
        List<String> told = GameStartTest.told(game);
        // The award arrives through Parse callbacks on the main looper, so the looper runs until
        // the engine has been told something, for at most ten seconds.
        StartGame.runMainLooperUntil(() -> !told.isEmpty(), 10000);
        String userId = prefs.getString("UserServerId", "");
        // The login is found by the user id the game kept, because earlier tests leave other
        // logins on the same server.
        JSONObject login = stored("UserLogin", object -> object.optString("UserId").equals(userId));
        assertTrue(ParseServer.requests.contains("GET classes/UserLogin/" + login.getString("objectId")));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar created = Calendar.getInstance();
        // The server writes createdAt in UTC. Parsing it with a UTC format gives the instant, and
        // the default calendar then gives the local weekday.
        created.setTime(iso.parse(login.getString("createdAt")));
        int day = created.get(Calendar.DAY_OF_WEEK);
        // The flag is true for Sunday, Wednesday and Saturday, so the expected call depends on the
        // day the test runs. For example, a first launch on a Wednesday expects awardCrystal(1,
        // true).
        boolean weekend = day == Calendar.SUNDAY || day == Calendar.WEDNESDAY || day == Calendar.SATURDAY;
        // The told list must hold exactly this one call.
        assertEquals("[awardCrystal(" + expectedCounter + ", " + weekend + ")]", told.toString());
        return created.getTimeInMillis();
    }

    private void lastLogin(int counter, long hoursAgo) {
        // A fresh user id keeps this run's login apart from the others. The counter and a
        // timestamp hoursAgo hours back set the case the game judges.
        prefs.edit().putString("UserServerId", UUID.randomUUID().toString()).putInt("LoginCounter", counter)
                .putLong("LastLoginTimestamp", System.currentTimeMillis() - hoursAgo * HOUR).commit();
    }

    @Test
    public void firstLaunchSavesLoginAndAwardsDayOne() throws Exception {
        award("1");
    }

    @Test
    public void launchAfterADayMovesCounterOn() throws Exception {
        // A day after a counter of 3, the counter moves on to 4.
        lastLogin(3, 24);
        award("4");
    }

    @Test
    public void counterSevenGoesBackToOne() throws Exception {
        // After 7 the counter wraps to 1 instead of going to 8.
        lastLogin(7, 30);
        award("1");
    }

    @Test
    public void launchWithin23HoursAwardsNothing() throws Exception {
        // At 22 hours the counter sent is -1.
        lastLogin(2, 22);
        award("-1");
    }

    @Test
    public void awardClaimedStoresCounterAndSetsReminder() throws Exception {
        long created = award("1");
        GameActivity.awardClaimed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("LoginCounter", 0));
        // The stored timestamp is the server's creation time of the login, not the device clock
        // when the award was claimed.
        assertEquals(created, prefs.getLong("LastLoginTimestamp", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The reminder is due 23 hours 50 minutes from now, allowing 5 seconds of drift.
        assertEquals(System.currentTimeMillis() + 23 * HOUR + 50 * 60 * 1000, alarm.getTriggerAtMs(), 5000);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private static File dump(GameActivity game, String name) throws Exception {
        File dir = new File(game.getApplicationInfo().dataDir, "files");
        dir.mkdirs();
        File file = new File(dir, name);
        // Each file holds its own name as content, so the upload can be compared byte for byte.
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    @Test
    public void crashDumpIsUploadedThenDeleted() throws Exception {
        GameActivity game = GameStartTest.launch("46000");
        String name = UUID.randomUUID() + ".zip";
        File zip = dump(game, name);
        // crash.log is written beside the zip and must be left in place.
        File log = dump(game, "crash.log");
        GameActivity.sendDumpFiles();
        // The upload finishes through callbacks on the main looper, so the looper runs until the
        // zip is deleted or ten seconds pass.
        StartGame.runMainLooperUntil(() -> !zip.exists(), 10000);
        assertTrue(!zip.exists() && log.exists());
        assertArrayEquals(name.getBytes(), ParseServer.files.get(name));
        // The CrashDump object names the file in its DumpFile field and carries the same device
        // facts that GameActivity reports.
        JSONObject crash = stored("CrashDump", object -> String.valueOf(object.opt("DumpFile")).contains(name));
        assertEquals("1.0", crash.getString("AppVersion"));
        assertEquals(Build.VERSION.RELEASE, crash.getString("OsVersion"));
        assertEquals(game.getAndroidSdkVersion(), crash.getString("SDKVersion"));
        assertEquals(game.getDeviceType(), crash.getString("DeviceType"));
    }

    @Test
    public void crashDumpStaysWhenServerIsDown() throws Exception {
        Method retryDelay = Class.forName("com.parse.ParseRequest").getMethod("setDefaultInitialRetryDelay", long.class);
        retryDelay.setAccessible(true);
        ParseServer.stop();
        // The Parse SDK's retry delay is set by reflection to 10 ms, so failed requests to the
        // stopped server are retried quickly.
        retryDelay.invoke(null, 10L);
        try {
            GameActivity game = GameStartTest.launch("46000");
            File zip = dump(game, UUID.randomUUID() + ".zip");
            GameActivity.sendDumpFiles();
            // The condition is never true, so the looper simply runs for the full two seconds.
            StartGame.runMainLooperUntil(() -> false, 2000);
            assertTrue(zip.exists());
        } finally {
            // The delay goes back to 1000 ms and the server restarts, so later tests find both as
            // before.
            retryDelay.invoke(null, 1000L);
            ParseServer.start(RuntimeEnvironment.getApplication());
        }
    }
}
