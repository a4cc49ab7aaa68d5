/*
 * Runs the whole app inside Robolectric against a local AppServer and follows it from the launcher
 * to the screen it settles on. start points the app's "domainName" setting at the server. It then
 * repeatedly advances the main looper and builds whatever activity was started, until nothing new
 * starts; print and texts log each screen's visible text. The last screen is then measured, drawn
 * into a bitmap and written as a PNG.
 */
package com.ixvarex.meetup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvarex.meetup.activity.LauncherActivity;
import com.zentafen.library.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.AppServer;
import java.time.Duration;

/**
 * The app's host (README, "Start"): creates the manifest's application, launches the launcher,
 * with the server stand-in on 127.0.0.1 as its service address (the "domainName" setting), lets
 * its timers run, follows each activity it starts, prints the one shown with its visible
 * texts and saves target/screen.png. Run with: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(0);
        // Set before the launcher is built, so its first requests already go to this server.
        Tools.updateDataSp("domainName", server.address());
        Activity shown = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        print(shown);
        Intent next;
        while (true) {
            // Advancing the clock five seconds lets delayed posts, such as a launch timer, run and
            // possibly start the next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A start may be recorded on the application or on the activity that issued it, so
            // both are checked before deciding that nothing more starts.
            if (next == null) next = shadowOf(shown).getNextStartedActivity();
            if (next == null) break;
            // asSubclass fails with ClassCastException if the started component is not an
            // Activity.
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(c, next).setup().get();
            print(shown);
        }
        View root = shown.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080 by 1920 before drawing, matching
        // the bitmap size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Drawing real pixels relies on the class's native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, as Maven's build directory does; otherwise
        // opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/screen.png");
    }

    private static void print(Activity activity) {
        System.out.println("activity shown: " + activity.getClass().getName());
        texts(activity.getWindow().getDecorView());
    }

    private static void texts(View v) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped entirely.
        if (!v.isShown()) return;
        // Empty texts are left out of the log.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  text: " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }
}
