/*
 * Finds the launcher activity through the package manager's launch intent instead of naming it,
 * runs it, and checks that it starts AddSceneDeviceActivity with a Scene extra. The single test
 * launches twice. The first launch stores a scene when none exists, and the second opens that same
 * scene without adding another.
 */
package com.pelralia.bachmannsmart.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pelralia.bachmannsmart.dao.SceneDao;
import com.pelralia.bachmannsmart.domain.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /** Starts the activity behind the manifest's launcher intent and returns the intent it starts. */
    public static Intent launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is resolved from the manifest's launcher entry, so the test follows whichever
        // activity is declared there.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // This is only the first activity the launcher started. If it started none, the result is
        // null and launchScene then fails.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Launches and returns the scene that the add-scene-device screen is opened with. */
    private static Scene launchScene() throws Exception {
        Intent next = launch();
        assertEquals(AddSceneDeviceActivity.class.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("scene");
    }

    @Test
    public void launcherSavesASceneWhenNoneIsStoredAndOpensTheStoredOneAfter() throws Exception {
        Scene saved = launchScene();
        // After the first launch exactly one scene is stored, and its id matches the scene that
        // was passed on.
        assertEquals(1, new SceneDao().findAll().size());
        assertEquals(new SceneDao().findAll().get(0).getId(), saved.getId());

        // The second launch passes the same id and stores no second scene.
        assertEquals(saved.getId(), launchScene().getId());
        assertEquals(1, new SceneDao().findAll().size());
    }
}
