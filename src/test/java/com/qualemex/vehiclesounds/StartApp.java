package com.qualemex.vehiclesounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start of the app in its host here (not a test: Surefire's default names leave it out):
 * Robolectric launches the manifest's launcher activity and prints what its grid shows. Run it
 * with mvn -B test -Dtest=StartApp -Dfirebase.storage.dir=FOLDER (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = main.findViewById(R.id.gv_vehicles);
        int count = grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
        System.out.println(main.getTitle() + ": " + main.getClass().getSimpleName() + " shows " + count + " vehicle types");
        for (int i = 0; i < count; i++) {
            System.out.println("  " + grid.getAdapter().getItem(i));
        }
    }
}
