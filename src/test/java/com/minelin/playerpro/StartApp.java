/*
 * The README's start: launches the app the way Android would, under Robolectric as the host (the
 * Application and the launcher activity from the manifest), with the licence server and the IPTV
 * provider stand-ins of stubs/ on loopback. Prints the texts on screen and saves
 * target/start.png. Run with: mvn -B -q test -Dtest=StartApp
 */
package com.minelin.playerpro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.Prefs;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.LicenceServer;
import stubs.ProviderServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes decor.draw below paint real pixels into the bitmap; without it
 * Robolectric's canvas does not rasterize views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        LicenceServer licence = new LicenceServer();
        ProviderServer provider = new ProviderServer();
        System.out.println("licence server " + licence.url() + ", IPTV provider " + provider.url()
                + " (user " + provider.data.getString("username") + ")");
        // The licence server's address is a setting.
        Prefs.sp.edit().putString("api_base", licence.url()).commit();
        // The launcher intent, limited to this app's package, resolves against the manifest as the
        // home screen would; info is null if no activity declares MAIN and LAUNCHER.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // The class is loaded by name from the resolved entry and the intent is made explicit, so
        // the activity is created with that same launch intent.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                launch.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        // Waits up to 8000 ms for the status text to settle before the screen is printed.
        settle(activity, 8000);
        System.out.println("---- " + info.activityInfo.name + " shows:");
        print(activity.getWindow().getDecorView());
        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480 by 800, the bitmap's size, so the
        // drawing fills the whole image.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
        licence.stop();
        provider.stop();
    }

    // Runs the main looper while the app's background work (status check, loads) goes on.
    static void settle(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        TextView status = activity.findViewById(R.id.status);
        // Idles the main looper so callbacks posted by background work run, then stops as soon as
        // the status view holds non-empty text other than the checking message; if the activity
        // has no status view the loop runs for the full time.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (status != null && !status.getText().toString().equals(activity.getString(R.string.status_checking))
                    && status.getText().length() > 0) break;
            // The sleep leaves time for background threads between idles.
            Thread.sleep(50);
        }
        // One last idle runs callbacks posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only non-empty texts are printed, depth first in child order, each with its view's class
        // name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
