package soltator.web.app;

import android.os.Looper;

import com.android.vivino.MainApplication;
import com.android.vivino.MyApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.BackendStandIn;

/** Starts the backend stand-in on this machine, once, and points the app at it. */
public abstract class WithBackend {

    protected static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendStandIn.start(0);
            System.setProperty("api.base.url", backend.url());
        }
    }

    /**
     * Each test has its own application: its background jobs end with the test, and the plain
     * threads that its screens started (the bands' loads) finish, for up to a minute, before the
     * next test opens the database again. The screens that it left open stop hearing events.
     */
    @After
    public void stopJobs() throws Exception {
        if (MainApplication.getJobManager() != null) {
            MainApplication.getJobManager().stop();
        }
        backend.clearFailures();
        long end = System.currentTimeMillis() + 60000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("Thread-\\d+")) {
                thread.join(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Starts the application again, as a later start does: the stored token and database stay. */
    protected static void restart() {
        MainApplication.getJobManager().stop();
        SoltatorDbHelper.database.close();
        ((MyApplication) RuntimeEnvironment.getApplication()).initApp();
    }

    /** Runs the main looper and lets background work finish for up to the given time. */
    protected static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
