/*
 * Resolves the launcher entry through Robolectric's package manager and checks that it names
 * WelcomeActivity. It then builds that activity through create, start and resume with the same
 * launch intent, and draws its decor view into a bitmap that is written out as a PNG. Native
 * graphics mode, set on the class, is what makes the drawing produce real pixels.
 */
package com.quaveria.processguru;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quaveria.processguru.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * The start: opens the manifest's launcher activity as the phone would and saves a picture of its
 * window as target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherOpensTheWelcomeTutorial() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = packageManager.getLaunchIntentForPackage("com.quaveria.processguru");
        // Resolving the launch intent, rather than naming the class directly, checks the
        // manifest's launcher filter itself.
        ResolveInfo launcher = packageManager.resolveActivity(launch, 0);
        assertEquals(WelcomeActivity.class.getName(), launcher.activityInfo.name);

        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the window's size as it stands after setup, so the picture matches the
        // laid-out window.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The file goes in the Maven target directory; the quality value of 100 is ignored,
        // because PNG is lossless.
        try (FileOutputStream out = new FileOutputStream(new File("target", "launch.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
