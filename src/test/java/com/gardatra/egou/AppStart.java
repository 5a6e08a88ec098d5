/*
 * Opens the launcher activity under Robolectric against the ShopTestCase server and waits until
 * its function grid has entries. It then prints every visible text on the first screen and renders
 * that screen to a 480 by 800 PNG.
 */
package com.gardatra.egou;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatra.egou.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The README's start: the shop server replacement, then MainActivity as the launcher starts it.
 * Prints what the first screen shows and writes target/screen.png. Run with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ShopTestCase {

    @Test
    public void start() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until the grid exists and holds entries, which arrive from the app's background
        // load.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.function_key) != null
                        && ((android.widget.GridView) main.findViewById(R.id.function_key)).getCount() > 0;
            }
        });
        // Gives the remaining background work real time to run, and idle then runs whatever it
        // posted to the main looper.
        Thread.sleep(1500);
        idle();
        View root = main.getWindow().getDecorView().getRootView();
        StringBuilder shown = new StringBuilder();
        print(root, shown);
        System.out.println("First screen shows:" + shown);
        // Exact specs fix the picture at 480 by 800, whatever size the test display has.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void print(View view, StringBuilder shown) {
        // An invisible or gone view hides its whole subtree, so the walk stops at it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and typed input are also
        // listed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
