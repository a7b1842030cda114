package com.symevik.remes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.server.StubServer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the stub server, waiting for answers, driving screens, what a screen shows, screenshots.
 */
public class Screens {
    /** Opens a screen as the app would start it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return org.robolectric.Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /** Opens the screen that the given one started last (fails when it started none). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view to tap", view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of the latest toast (the app's toasts carry a text_content view). */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.text_content)).getText().toString();
    }

    /** Waits until the latest toast says the text. */
    public static boolean toastSays(String text) {
        return waitFor(() -> text.equals(toast()));
    }

    /** Calls a path on the stub server directly (e.g. to make a user through its own handlers). */
    public static java.util.Map<String, Object> call(String path, String token, String... keyValues) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server().url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("Access-Token", token);
        }
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(java.net.URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        c.getOutputStream().write(form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String json = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        return new com.google.gson.Gson().fromJson(json, new com.google.gson.reflect.TypeToken<java.util.Map<String, Object>>() { }.getType());
    }

    /** Registers a user through the server's own handlers and returns its token. */
    public static String newUser(String mobile, String pwd) throws IOException {
        call("/api/sms/register", null, "mobile", mobile);
        String code = server().store.smsCodes.get(mobile);
        return (String) call("/api/user/register", null, "mobile", mobile, "captcha", code, "pwd", pwd).get("data");
    }

    /** Signs the app in as a new user; returns the token. */
    public static String signIn(String mobile) throws IOException {
        String token = newUser(mobile, "secret1");
        com.symevik.remes.utils.SPHelper.setUid(token);
        return token;
    }
    private static StubServer server;
    private static Object serverApp;
    private static RequestQueue queue;
    private static Set<Request<?>> unanswered = Collections.emptySet();

    /**
     * A fresh stub server for each test (each test has its own application), pointed at by the remes.server setting.
     * The requests of this test's queue are followed until they are answered (see settle).
     */
    public static synchronized StubServer server() throws IOException {
        Object app = org.robolectric.RuntimeEnvironment.getApplication();
        if (server == null || serverApp != app) {
            stopRequests();
            if (server != null) {
                server.stop();
            }
            Set<Request<?>> open = ConcurrentHashMap.newKeySet();
            queue = RemesApp.getQueue();
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    open.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    open.remove(request);
                }
            });
            unanswered = open;
            server = new StubServer().start();
            serverApp = app;
        }
        server.install();
        return server;
    }

    /**
     * Cancels the requests of this test's application and stops its queue, so that no late answer reaches a screen
     * of the next test (a new application whose main looper runs them before the test starts). Each test class
     * calls it after each test.
     */
    public static synchronized void stopRequests() {
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
            queue = null;
        }
    }

    /** Runs the main looper until the condition holds (twenty seconds at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper until every request the app has sent is answered and its answer handled. */
    public static void settle() {
        assertTrue("requests still unanswered", waitFor(() -> {
            if (!answered()) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle(); // what the last answers posted, and requests they start
            return answered();
        }));
    }

    private static boolean answered() {
        return unanswered.isEmpty() && OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0;
    }

    /** Once the answers have landed, runs the main looper with the clock moving (delayed posts, animations). */
    public static void later(long ms) {
        settle();
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** The texts of the visible text views under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Lays the screen out at 720x1280, so lists make their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a screen shows (under a view), after laying it out so lists make their rows. */
    public static List<String> shown(Activity screen, View under) {
        layout(screen);
        return texts(under);
    }

    public static List<String> shown(Activity screen) {
        return shown(screen, screen.getWindow().getDecorView());
    }

    /** The list row of the given adapter position, after laying the screen out. */
    public static View row(Activity activity, android.support.v7.widget.RecyclerView list, int position) {
        layout(activity);
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Grants what the picture pickers ask for; FileProvider's roots are per test run (it caches them statically). */
    public static void grantPictures() throws Exception {
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    /** The popup window the app showed last. */
    public static android.widget.PopupWindow popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Draws the activity at 720x1280 into target/screens/NAME.png (needs NATIVE graphics). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
