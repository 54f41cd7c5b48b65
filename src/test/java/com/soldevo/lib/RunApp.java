/*
 * Prints a text outline of the first screen and a picture of it, for looking at rather than for
 * asserting. The test passes unless something throws.
 */
package com.soldevo.lib;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldevo.lib.gui.SelectWorkout;
import com.soldevo.lib.service.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, no test: runs the app in Robolectric as a phone would. The host's part is Host's;
 * then SelectWorkout is launched, what it shows is printed, and a PNG of it is written under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        // visible() attaches and lays out the window, so the decor view has a real size for the
        // picture below.
        SelectWorkout screen = Robolectric.buildActivity(SelectWorkout.class).setup().visible().get();
        // The returned count is printed below as the number of extraction runs.
        int extractions = host.runStartedUnzipping();
        Host.idle(1);

        System.out.println("== " + screen.getString(R.string.app_name) + ": SelectWorkout ==");
        System.out.println("service bound and welcome played: " + !host.played.isEmpty());
        // Checks one file in each of the two workout folders under the app's external files
        // directory, printing true for each folder that holds it.
        System.out.println("workout archives extracted: " + extractions + " run(s), "
                + new File(screen.getExternalFilesDir(null), "workout_001/aardvark.json").exists()
                + " / " + new File(screen.getExternalFilesDir(null), "workout_002/aardvark.json").exists());
        print(screen.getWindow().getDecorView(), "");

        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so this depends on the layout done
        // by visible().
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        File png = new File("target/select-workout.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Only positive ids have entry names. Ids from the framework's own package are dropped, so
        // only the app's views are named.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (name != null && view.getResources().getResourcePackageName(view.getId()).equals("android")) {
            name = null;
        }
        // TextView is checked first, so a Button with text prints as text. An ImageButton is an
        // ImageView, not a TextView, so it falls through to the next branch.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text " + (name == null ? "" : name + ": ") + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            // The resource the drawable was made from names the button's picture. A name ending in
            // _inv is marked as the selected one.
            int image = shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId();
            String imageName = view.getResources().getResourceEntryName(image);
            System.out.println(indent + "button " + name + " shows " + imageName
                    + (imageName.endsWith("_inv") ? "  <- selected" : ""));
        } else if (name != null && name.contains("Lock")) {
            System.out.println(indent + "lock " + name + (view.getVisibility() == View.VISIBLE ? " shows" : " hidden"));
        }
        if (view instanceof ViewGroup) {
            // Children print with the same indent, so the outline is flat, in tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
