/*
 * Builds an intent from system properties, launches that activity under Robolectric with the
 * backend that WithBackend starts, and runs the main looper through settle. It then lays the decor
 * view out at a fixed 720 by 1280 pixels, prints its shown texts depth-first and draws it into a
 * PNG.
 */
package soltator.web.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start (not a test): `bash start.sh [activity class] [name=value ...]` runs the
 * application and the launcher, or the named activity with the given extras, against the backend
 * stand-in, lets the loads settle, prints the screen's visible texts and writes start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramStart extends WithBackend {

    @Test
    public void start() throws Exception {
        // An empty or absent start.activity falls back to the market screen, which StartTest
        // checks is the launcher activity.
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            name = "com.soltator.android.marketsection.activities.MarketActivity";
        }
        Intent intent = new Intent();
        // The component uses the application package, the same one StartTest queries for the
        // launcher, with the chosen class name.
        intent.setClassName("soltator.web.app", name);
        // Extras are split on single spaces, so a value cannot contain a space; an empty property
        // gives one empty piece, which is skipped because it has no '='.
        for (String extra : System.getProperty("start.extras", "").split(" ")) {
            int eq = extra.indexOf('=');
            // eq > 0 skips pieces with no '=' or with an empty key; only the first '=' splits, so
            // a value may be empty or contain more '=' signs.
            if (eq > 0) {
                String key = extra.substring(0, eq), value = extra.substring(eq + 1);
                // Types are tried in order: "int:5" gives an int 5, "42" or "-7" a long, "true" or
                // "false" a boolean, and anything else, such as "1.5", a string; "int:x" throws
                // NumberFormatException.
                if (value.startsWith("int:")) {
                    intent.putExtra(key, Integer.parseInt(value.substring(4)));
                } else if (value.matches("-?\\d+")) {
                    intent.putExtra(key, Long.parseLong(value));
                } else if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        // An unknown class name makes Class.forName throw ClassNotFoundException, which ends the
        // run.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // settle keeps idling the main looper for the whole period: 4000 ms, unless start.settle
        // holds another number of milliseconds.
        settle(Long.getLong("start.settle", 4000));
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the 360dp by 640dp screen of the @Config qualifiers at xhdpi's
        // factor of two, so the tree is measured and laid out at the configured display size
        // before printing and drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== " + name + ": " + activity.getTitle());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("start.png", "start.png");
        // A relative start.png lands in the working directory; try-with-resources closes the
        // stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    /**
     * Walks the tree depth-first in child order and prints each non-empty TextView text, including
     * those of its subclasses; a view that is not shown, by itself or through a hidden ancestor,
     * is skipped with its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
