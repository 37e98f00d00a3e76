/*
 * Drives Activity lifecycles under Robolectric to check two things. Flow start and stop counts
 * should change only when the app as a whole enters or leaves the foreground, and queued crash
 * logs should be reported at most once a day, as recorded under "lastErrorReportedTime". `setUp`
 * resets the tracker's static fields by reflection and then installs support again. The tracker's
 * work runs on `BackgroundWorker`, so every step calls `drainWorker()` before asserting.
 */
package com.helpshift.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.format.DateUtils;

import com.helpshift.flows.FlowController;
import com.helpshift.logger.model.CrashLogEntry;
import com.helpshift.util.CrashLogger;
import com.helpshift.util.SdkCore;
import com.helpshift.util.threading.worker.BackgroundWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LifecycleSessionTrackerTest {

    /**
     * Taken from the core singleton and not reset in `setUp`, so tests compare against counts read
     * at their own start rather than against zero.
     */
    private final FlowController flows = SdkCore.getCore().getFlowController();

    @Before
    public void setUp() throws Exception {
        // The tracker's state is static, as for a process; each test starts as a fresh process.
        drainWorker();
        setStatic("startedCount", 0);
        setStatic("stoppedCount", 0);
        setStatic("initialized", false);
        setStatic("changingConfigurations", false);
        setStatic("session", null);
        setStatic("storage", null);
        CrashLogger.logStorage.clear();
        // Installed only after the fields and crash logs are cleared, so the install sees the
        // fresh state.
        SupportInstaller.install(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes a private static field by name; a renamed field makes this throw
     * `NoSuchFieldException` and fails setup.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = LifecycleSessionTracker.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits for the tracker's tasks, then for what they posted (the crash-log answer). */
    private static void drainWorker() throws InterruptedException {
        // Each of the two rounds submits a latch task and waits up to five seconds; a timeout
        // fails the test.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            BackgroundWorker.getInstance().submit(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void foregroundAndBackgroundAreTrackedOncePerChange() throws Exception {
        int starts = flows.getStartCount();
        int stops = flows.getStopCount();

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        drainWorker();
        // The first visible screen counts as one start.
        assertEquals(starts + 1, flows.getStartCount());

        // A second screen over the first, then a rotation: the app stays in the foreground.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The first screen stops only after the second has started, so at least one screen stays
        // started.
        first.pause().stop();
        Configuration landscape = new Configuration(second.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A rotation stops and starts the screen, which must not count as leaving the foreground.
        second.configurationChange(landscape);
        drainWorker();
        assertEquals(starts + 1, flows.getStartCount());
        assertEquals(stops, flows.getStopCount());

        // Stopping the last started screen is the one real move to the background.
        second.pause().stop();
        drainWorker();
        assertEquals(stops + 1, flows.getStopCount());

        // Coming back from the background counts as a second start, while stops stay unchanged.
        second.restart().resume();
        drainWorker();
        assertEquals(starts + 2, flows.getStartCount());
        assertEquals(stops + 1, flows.getStopCount());
    }

    @Test
    public void crashLogsAreReportedOnceADay() throws Exception {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences(LocalStorage.PREFERENCES_NAME, Context.MODE_PRIVATE);
        CrashLogger.logStorage.add(new CrashLogEntry("first crash"));

        // Lower bound for the stored report time, taken before the screen starts.
        long before = System.currentTimeMillis();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        drainWorker();
        // A count of zero means the queued entry was reported and removed.
        assertEquals(0, CrashLogger.getLogCount());
        long reported = preferences.getLong("lastErrorReportedTime", 0);
        assertTrue(reported >= before);

        // Within the day the next crash waits.
        CrashLogger.logStorage.add(new CrashLogEntry("second crash"));
        screen.pause().stop();
        drainWorker();
        screen.restart().resume();
        drainWorker();
        // The second crash stays queued, and the stored time is unchanged, because less than a day
        // has passed.
        assertEquals(1, CrashLogger.getLogCount());
        assertEquals(reported, preferences.getLong("lastErrorReportedTime", 0));

        // A day later it is reported.
        preferences.edit().putLong("lastErrorReportedTime", reported - DateUtils.DAY_IN_MILLIS - 1).commit();
        screen.pause().stop();
        drainWorker();
        screen.restart().resume();
        drainWorker();
        assertEquals(0, CrashLogger.getLogCount());
        // The report time is written again, no earlier than the first one.
        assertTrue(preferences.getLong("lastErrorReportedTime", 0) >= reported);
    }
}
