package com.symevik.remes;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stub server, then the launcher activity of the manifest; writes what it shows
 * to target/screens/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @After
    public void tearDown() {
        Screens.stopRequests();
    }

    @Test
    public void start() throws Exception {
        Screens.server();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The launcher is read from the manifest's launch intent, so the test starts whatever
        // activity the manifest names. The call gives null when no activity is marked as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before anything is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Screens.settle();
        // the splash fades out and is gone after four seconds; its finished fade is cleared so the
        // drawing shows what the screen then shows
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        activity.findViewById(R.id.layout_loading).clearAnimation();
        // The screenshot comes after the clock has moved past the splash, so it shows the screen
        // that follows it.
        System.out.println("screenshot: " + Screens.screenshot(activity, "start"));
        System.out.println("on screen: " + Screens.texts(activity));
    }
}
