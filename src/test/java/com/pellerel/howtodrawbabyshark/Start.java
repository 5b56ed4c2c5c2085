/*
 * Runs the app under Robolectric with native graphics as a scripted session: it prepares the
 * device, starts the local image server, opens the launch activity, then performs each tap from
 * the "tap" property in turn. Screens are kept on a stack, so a tap that starts an activity goes
 * one deeper and one that finishes the current screen goes back to the screen below. After every
 * step, show prints the shown texts and saves a PNG; settle lets the looper and background image
 * fetches run, and the server is destroyed in finally.
 */
package com.pellerel.howtodrawbabyshark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start: runs the app in its host, Robolectric, as a device would. Not a test; run it with
 * {@code mvn -q test -Dtest=Start}, and add {@code -Dtap=id,id,...} to tap views by id name, such
 * as buttonStart,menu1. It prints the texts of each screen and draws it to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Counter shared by every show call, giving each picture a rising two-digit prefix so the
     * files sort in step order.
     */
    private static int pictures;

    @Test
    public void start() throws Exception {
        Application app = Device.prepare();
        Process imageServer = Device.startImageServer();
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Deque<Activity> screens = new ArrayDeque<>();
            Activity screen = open(launch);
            show(screen, "launch");
            // With no property the default "" splits into one empty entry, which is skipped, as
            // are empty entries from doubled or trailing commas.
            for (String tap : System.getProperty("tap", "").split(",")) {
                if (tap.isEmpty()) {
                    continue;
                }
                // getIdentifier returns 0 for an unknown name; the search below then matches no
                // shown view and throws with the tap's name.
                int id = app.getResources().getIdentifier(tap, "id", app.getPackageName());
                // Searches only the top window, the showing dialog if there is one, so a view
                // behind a dialog cannot be tapped.
                shown(top(screen), new ArrayList<>()).stream().filter(view -> view.getId() == id).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no view " + tap + " is shown")).performClick();
                settle();
                // Checked before isFinishing, so a tap that both starts an activity and finishes
                // the current one pushes the finishing screen and opens the new one.
                Intent started = shadowOf(screen).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    screens.push(screen);
                    screen = open(started);
                } else if (screen.isFinishing() && !screens.isEmpty()) {
                    screen = screens.pop(); // back to the screen below the closed one
                } else if (started != null) {
                    System.out.println("started: " + started + " " + started.getExtras());
                }
                show(screen, tap);
            }
        } finally {
            imageServer.destroy();
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, and the intent goes to buildActivity so
        // extras such as "i" reach the new screen.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the main looper and Fresco's background fetches run for a while. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 100 ms looper time and 50 ms real sleep: about 2 s of posted work and
        // at least 1 s for background fetch threads.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static View top(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ShadowDialog keeps the latest dialog even after it is dismissed, so isShowing decides
        // which window is on top.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
    }

    /** The views that are shown on screen, in drawing order. */
    private static List<View> shown(View view, List<View> out) {
        // Preorder depth-first walk: a view that is not shown or has no visible area is dropped
        // together with all its children.
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            out.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static void printTexts(View root) {
        for (View view : shown(root, new ArrayList<>())) {
            // Buttons are printed too, since Button extends TextView.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
        }
    }

    private static void show(Activity screen, String step) throws Exception {
        View decor = screen.getWindow().getDecorView();
        View top = top(screen);
        System.out.println(screen.getClass().getSimpleName() + " after " + step + ":");
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas); // Fresco's images fade in from their first draw on
        // After a second of looper time the fades have ended, so the second draw paints the images
        // fully over the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(canvas);
        if (top != decor) {
            System.out.println(" dialog:");
            printTexts(top);
            // Alpha 128 of 255 darkens the screen by about half behind the dialog.
            canvas.drawARGB(128, 0, 0, 0);
            // Centres the dialog: a 1080-wide decor with a 900-wide dialog moves x by (1080 - 900)
            // / 2 = 90.
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        // Non-word characters in the step become underscores; the third picture, after tapping
        // menu1 on SelectionActivity, is 02-SelectionActivity-menu1.png.
        File file = new File(dir, String.format("%02d-%s-%s.png", pictures++, screen.getClass().getSimpleName(), step.replaceAll("\\W", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(" picture: " + file.getPath());
    }
}
