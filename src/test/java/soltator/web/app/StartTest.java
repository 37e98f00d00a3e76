/*
 * Checks the app's startup under Robolectric. The application object must be MyApplication with a
 * job manager, and the launcher intent for the package must resolve first to MarketActivity.
 * Setting that activity up must give a layout containing the recycler view.
 */
package soltator.web.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.android.vivino.MainApplication;
import com.android.vivino.MyApplication;
import com.soltator.android.marketsection.activities.MarketActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithBackend {

    @Test
    public void theApplicationStartsAndTheLauncherOpensWithItsLayout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(MainApplication.getJobManager());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("soltator.web.app");
        // get(0) throws IndexOutOfBoundsException when no launcher activity is declared, so the
        // test fails before the name check.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertTrue(info.activityInfo.name.equals(MarketActivity.class.getName()));
        MarketActivity activity = Robolectric.buildActivity(MarketActivity.class).setup().get();
        assertNotNull(activity.findViewById(com.soltator.android.marketsection.R.id.recycler_view));
    }
}
