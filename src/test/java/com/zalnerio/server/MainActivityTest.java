/*
 * Boots the app the way a launcher would and checks how MainActivity switches between its three
 * tab fragments. It finds each fragment by asking the support FragmentManager which fragment of a
 * given type is visible. MeJobsTest reuses both helpers.
 */
package com.zalnerio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zalnerio.server.fragments.MapFragment;
import com.zalnerio.server.fragments.MyOrderFragment;
import com.zalnerio.server.fragments.PersonFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Start: the manifest's launcher activity and its three tabs. */
public class MainActivityTest extends AppTestBase {

    static Activity launch() throws Exception {
        // Resolves the launch intent from the package manager, so the test follows whichever
        // activity the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalnerio.server");
        // asSubclass throws at once if the launcher class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launch).setup().get();
    }

    static Fragment shown(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // isVisible leaves out tab fragments that are still held by the manager but hidden.
            // The first match is returned, or null if there is none.
            if (type.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void launcherShowsMapThenSwitchesTabs() throws Exception {
        FragmentActivity main = (FragmentActivity) launch();
        assertTrue(shown(main, MapFragment.class) != null);
        assertTrue(main.findViewById(R.id.id_bmapView).isShown());

        main.findViewById(R.id.myOder).performClick();
        // The wait's result is not asserted; the checks that follow it fail if the tab never
        // shows.
        idleUntil(() -> shown(main, MyOrderFragment.class) != null, 2000);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        // Tab 1 of the order tab's three tabs.
        assertEquals("进行中", tabs.getTabAt(1).getText().toString());
        assertTrue(shown(main, MapFragment.class) == null);

        main.findViewById(R.id.person).performClick();
        idleUntil(() -> shown(main, PersonFragment.class) != null, 2000);
        View person = shown(main, PersonFragment.class).getView();
        assertTrue(person.isShown());

        main.findViewById(R.id.map).performClick();
        idleUntil(() -> shown(main, MapFragment.class) != null, 2000);
        assertTrue(shown(main, PersonFragment.class) == null);
    }
}
