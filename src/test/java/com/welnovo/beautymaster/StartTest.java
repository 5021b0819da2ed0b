/*
 * Drives the app's start under Robolectric. It covers the splash delay, which depends on whether
 * an ad is due, the hand-over to the main screen, and the once-a-day update check against a local
 * HTTPS server. Each test clears held ads, starts a fresh UpdateServer and points UpdateManager at
 * it through a system property; tearDown undoes both. The check runs on ThreadUtil's pool. Tests
 * wait for it by polling the stored last-check time, and compare pool task counts to prove that a
 * second check on the same day submits nothing.
 */
package com.welnovo.beautymaster;

import static com.welnovo.beautymaster.AppTests.idle;
import static com.welnovo.beautymaster.AppTests.idleUntil;
import static com.welnovo.beautymaster.AppTests.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.elrozo.virtual.HostPackages;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.util.SharedPreferencesUtil;
import com.pay.ad.manager.manager.AdShowTimeManager;
import com.welnovo.beautymaster.activity.MainActivity;
import com.welnovo.beautymaster.activity.SplashActivity;
import com.welnovo.beautymaster.manager.UpdateManager;
import com.welnovo.beautymaster.util.ThreadUtil;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start as Android runs it: the Application from the manifest, the launcher activity, then
 * the main screen. The first test prints what each screen shows (README "Start").
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The reply most tests get: a newer version with a title, and the package that the market link
     * opens.
     */
    private static final String UPDATE = "{\"version_code\":2,\"version_name\":\"2.0\",\"market\":\"market\","
            + "\"update_title\":\"Version 2.0 is out\",\"app_package_name\":\"com.example.newer\","
            + "\"ad_video_enable\":true,\"update_detail_list\":[\"Faster effects\"]}";
    /**
     * The preference key under which the update check stores its time; tests read it and rewrite
     * it directly.
     */
    private static final String LAST_CHECK_TIME = "feageageae";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppTests.UpdateServer server;

    @Before
    public void setUp() throws Exception {
        AppTests.forgetHeldAds();
        server = new AppTests.UpdateServer(UPDATE);
        // Set before any start, so the check that the start makes already reaches this server.
        System.setProperty(UpdateManager.PROPERTY_UPDATE_HOST, server.host());
    }

    @After
    public void tearDown() {
        System.clearProperty(UpdateManager.PROPERTY_UPDATE_HOST);
        server.close();
    }

    /** Runs the main looper up to the given uptime; the splash's timer counts from its onCreate. */
    private static void idleUntilClock(long uptimeMillis) {
        // Advances the paused clock by the distance to the target and runs the tasks that fall
        // due. For example, with start at 1000 and uptime now 1200, start + 2999 advances by 2799
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptimeMillis - SystemClock.uptimeMillis()));
    }

    /** The check stores its time last, so this waits for the whole check to end. */
    private static boolean checkedToday() {
        // True when the stored time is less than 86 400 000 ms (one day) old. With nothing stored,
        // the default 0 makes this false.
        return System.currentTimeMillis() - SharedPreferencesUtil.getInstance().getLong(LAST_CHECK_TIME, 0) < 86400000L;
    }

    /** How many tasks the update check's pool has been given so far. */
    private static long poolTasks() {
        // getTaskCount includes finished tasks, so an unchanged count means no new task was
        // submitted.
        return ((ThreadPoolExecutor) ThreadUtil.getThreadPool()).getTaskCount();
    }

    private Intent nextStarted() {
        // Each call removes one started intent, so asking twice for one start gives null the
        // second time.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void print(String screen, Activity activity) {
        List<String> texts = shownTexts(activity.getWindow().getDecorView());
        System.out.println(screen + " (" + activity.getClass().getSimpleName() + ") shows: " + texts);
    }

    @Test
    public void launcherShowsTheSplashThenTheMainScreen() throws Exception {
        // Registered on the host before the start; the assertion after the splash expects
        // VirtualCore to report it installed by then.
        HostPackages.add("com.whatsapp", 0);
        assertTrue(app instanceof MainApp);
        System.out.println("Application: " + app.getClass().getName());

        // The launcher comes from the manifest rather than being named, so the test follows
        // whatever activity the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        long start = SystemClock.uptimeMillis();
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).setup();
        print("Splash", splash.get());
        assertEquals(List.of("Beauty Master"), shownTexts(splash.get().getWindow().getDecorView()));

        // No ad has been shown yet, so an interstitial is due and the splash stays 3 s.
        idleUntilClock(start + 2999);
        // One millisecond short of 3000 nothing has started, and at 3000 the main screen has;
        // together the two checks pin the delay exactly.
        assertNull(nextStarted());
        idleUntilClock(start + 3000);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The splash must be finishing as soon as it has started the main screen.
        assertTrue(splash.get().isFinishing());
        assertTrue(VirtualCore.get().isAppInstalled("com.whatsapp"));
        // The check made during the start must end before its stored title is read.
        idleUntil(StartTest::checkedToday);
        assertEquals("Version 2.0 is out", UpdateManager.getInstance().getUpdateTitle());
        System.out.println("Update check stored: " + UpdateManager.getInstance().getUpdateTitle());

        // Built from the intent the splash sent, so whatever that intent carries reaches
        // MainActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        print("Main, Home tab", activity);
        List<String> home = shownTexts(activity.getWindow().getDecorView());
        assertTrue(home.containsAll(List.of("Beauty suite", "Help", "Start WhatsApp", "Ad", "Remove ads")));

        // After the tab switch the Home content must be hidden; the missing "Beauty suite" checks
        // this.
        activity.findViewById(R.id.tab_settings).performClick();
        idle();
        print("Main, Settings tab", activity);
        List<String> settings = shownTexts(activity.getWindow().getDecorView());
        assertTrue(settings.containsAll(List.of("Contact us", "Check for updates", "Privacy policy", "About")));
        assertFalse(settings.contains("Beauty suite"));
    }

    @Test
    public void splashLastsHalfASecondWhenNoAdIsDue() throws Exception {
        // Both times are recorded now, so neither the interstitial nor the video is due and the
        // 500 ms delay applies.
        AdShowTimeManager.getInstance().recordInsertPageTime();
        AdShowTimeManager.getInstance().recordVideoTime();
        long start = SystemClock.uptimeMillis();
        Robolectric.buildActivity(SplashActivity.class).setup();

        idleUntilClock(start + 499);
        assertNull(nextStarted());
        idleUntilClock(start + 500);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Waits for the check the start made, so that it does not run on into the next test.
        idleUntil(StartTest::checkedToday);
    }

    @Test
    public void updateCheckRunsOnceADay() throws Exception {
        UpdateManager.getInstance().checkUpdate();
        idleUntil(StartTest::checkedToday);
        assertTrue(UpdateManager.getInstance().hasNewVersion());
        UpdateManager.getInstance().openMarket();
        assertEquals("market://details?id=com.example.newer", nextStarted().getDataString());
        // The second check on the same day must add no pool task, and the server still sees a
        // single request.
        long tasks = poolTasks();
        UpdateManager.getInstance().checkUpdate();
        assertEquals(tasks, poolTasks());
        assertEquals(1, server.hits.get());

        // A day later it asks again.
        SharedPreferencesUtil.getInstance().putLong(LAST_CHECK_TIME, System.currentTimeMillis() - 86400001L);
        UpdateManager.getInstance().checkUpdate();
        idleUntil(StartTest::checkedToday);
        assertEquals(2, server.hits.get());
    }

    @Test
    public void refusedConnectionIsAskedAgainButABadBodyIsRecordedAndNotRetriedThatDay() throws Exception {
        // Closed first, so the check's connection is refused.
        server.close();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadUtil.getThreadPool();
        long done = pool.getCompletedTaskCount();
        UpdateManager.getInstance().checkUpdate();
        // A failed check stores no time, so the wait is on the pool's completed count: one more
        // completed task means the check has ended.
        idleUntil(() -> pool.getCompletedTaskCount() > done);
        // Because no time was stored, the next start asks again.
        assertFalse(checkedToday());

        // The next start asks again; a body that cannot be read is recorded.
        server = new AppTests.UpdateServer("not json");
        System.setProperty(UpdateManager.PROPERTY_UPDATE_HOST, server.host());
        UpdateManager.getInstance().checkUpdate();
        idleUntil(StartTest::checkedToday);
        // An unreadable body still stores the time, which ends the check for the day.
        assertEquals(1, server.hits.get());

        long tasks = poolTasks();
        UpdateManager.getInstance().checkUpdate();
        assertEquals(tasks, poolTasks());
        assertEquals(1, server.hits.get());
        // The unreadable body leaves no new version and an empty title.
        assertFalse(UpdateManager.getInstance().hasNewVersion());
        assertEquals("", UpdateManager.getInstance().getUpdateTitle());
    }
}
