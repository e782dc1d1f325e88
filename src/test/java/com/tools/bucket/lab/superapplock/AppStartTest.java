/*
 * Starts the app from its launcher intent under Robolectric with native graphics, checks what the
 * Application's first start stored and scheduled, then renders the first screen into a PNG. The
 * stored rows are read only after the first-start flag is polled true, and tearDown drains
 * background work so it cannot reach the next test.
 */
package com.tools.bucket.lab.superapplock;

import static com.tools.bucket.lab.RxAwait.await;
import static com.tools.bucket.lab.RxAwait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tools.bucket.lab.database_repository.DatabaseRepository;
import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.activities.MainActivity;
import com.tools.bucket.lab.superapplock.models.AppSettingsItem;
import com.tools.bucket.lab.superapplock.models.guests.GuestsProfileItem;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start in its host: the launcher opens after the Application did its work, and its
 * first screen is saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @After
    public void tearDown() {
        // Waits for the worker pool to finish and then idles the main looper, so no late result
        // draws into the next test's setup.
        AppTestSupport.settle();
    }

    @Test
    public void launcherOpensAfterTheApplicationStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SuperAppLockApplication);

        // Resolved from the manifest's MAIN/LAUNCHER filter, so this proves MainActivity is the
        // launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // visible() attaches the window; without it the decor view stays 0×0 and createBitmap
        // below would throw.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();

        until(() -> (boolean) PrefsRepository.getValue(PrefsProvider.KEY_ADDED_THIS_APP_TO_LOCKED_APPS_DATABASE));
        List<AppSettingsItem> locked = await(DatabaseRepository.getAll(AppSettingsItem.class));
        // Exactly one row: the app's own package, stored as locked.
        assertEquals(1, locked.size());
        assertEquals(app.getPackageName(), locked.get(0).getPackageName());
        assertTrue(locked.get(0).isLocked());
        assertEquals(1, await(DatabaseRepository.getAll(GuestsProfileItem.class)).size());
        // Counts the alarms held by AlarmManager's shadow; the start must have scheduled exactly
        // three.
        assertEquals(3, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream throws if target/ does not exist.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen saved to " + file.getAbsolutePath());
    }
}
