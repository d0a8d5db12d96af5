/*
 * Launches the app in Robolectric the way a launcher does, with a local backend server running. It
 * goes from the splash screen to the main screen. After each screen settles, show() prints the
 * visible texts and list sizes and saves a PNG named after the step. Each stage first waits for a
 * condition from Backend.waitFor instead of a fixed delay. The server this run started is stopped
 * at the end; a server started by an earlier test of the same JVM is left running.
 */
package com.welmevan.halloween.collections;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): Robolectric as the device. Starts the backend stand-in, opens the app from its launcher the way a
 * user does, prints what each screen shows and writes a PNG of it to target/screens. Only the host's part is here: the
 * app's own classes are created by the app. Run by `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Null when the port is already bound, in which case the finally block has nothing to
        // stop.
        HttpServer server = Backend.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
            // setup() takes the activity through create, start and resume, and the launcher intent
            // gives it the same extras and category a real launch would.
            Activity splash = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
            show("splash", splash);

            // Waits up to 5 s for the start button's container; if it never shows, the click below
            // is made anyway.
            Backend.waitFor(() -> splash.findViewById(R.id.container_start).getVisibility() == View.VISIBLE, 5);
            show("splash, first open", splash);
            System.out.println("> tap Start");
            splash.findViewById(R.id.txt_start).performClick();

            // Robolectric records started intents instead of switching screens, so the main
            // activity is built here from the intent the tap produced.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // The main screen counts as loaded once any visible list has at least one row.
            Backend.waitFor(() -> countRows(main.getWindow().getDecorView()) > 0, 20);
            show("main", main);
        } finally {
            if (server != null) {
                server.stop(0);
            }
        }
    }

    /**
     * Adds up the item counts of every shown RecyclerView that has an adapter, walking the whole
     * view tree; nested lists add to the total.
     */
    static int countRows(View view) {
        int rows = view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null
                ? ((RecyclerView) view).getAdapter().getItemCount() : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows += countRows(((ViewGroup) view).getChildAt(i));
            }
        }
        return rows;
    }

    static void show(String name, Activity activity) throws Exception {
        // Runs 500 ms of main-looper time first so that posted work has changed the screen before
        // it is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen: " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        // createBitmap rejects a zero width or height, so a view that has not been laid out still
        // gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // The first frame starts the screen's layout animations; the picture is taken once they are done.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        root.draw(new Canvas(bitmap));
        // Each run of characters other than a-z becomes one dash, so "splash, first open" is saved
        // as splash-first-open.png; capital letters are replaced too.
        File file = new File(dir, name.replaceAll("[^a-z]+", "-") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty text views are not printed. A RecyclerView prints only its row count, and its
        // children are still walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            System.out.println("   list of " + ((RecyclerView) view).getAdapter().getItemCount() + " rows");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
