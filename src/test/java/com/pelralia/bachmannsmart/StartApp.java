/*
 * Takes the intent that LaunchActivityTest.launch returns for the screen the launch opened and
 * builds that activity from the class named in the intent's component. It runs the activity
 * through setup and drains the main looper. It then walks the decor view tree depth first,
 * printing one line per view, and renders the tree into a bitmap saved as a PNG.
 */
package com.pelralia.bachmannsmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.pelralia.bachmannsmart.activity.LaunchActivityTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a launcher would: the launcher intent of the real manifest,
 * through MyApplication, then the screen it opens. Prints that screen's views and writes a picture
 * of it to target/start-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The returned intent must name a component, since its class name picks the activity to
        // build.
        Intent next = LaunchActivityTest.launch();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs the tasks posted to the main looper during startup, so the printed tree and the
        // picture include their effects.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        print(root, "  ");
        // Sized from the laid-out decor view; the NATIVE graphics mode on the class makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or the FileOutputStream below throws
        // FileNotFoundException.
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Views with no id print none; getResourceEntryName gives the short resource name that
        // follows "id/".
        String id = view.getId() == View.NO_ID ? "" : " id/" + view.getResources().getResourceEntryName(view.getId());
        // TextView and its subclasses, such as Button, also print their text in quotes.
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces of indent, so the output shows the depth of each
                // view.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
