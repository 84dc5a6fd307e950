/*
 * Gives every app test the same lifecycle: @Before starts a backend on a free port and routes HTTP
 * to it, and @After stops it. The static helpers type into views, click, and read the latest toast
 * and the next started intent. click is the synchronising point: it clears old toasts, clicks,
 * drains worker-queued tasks and idles the main looper. As a result, a task's onPostExecute has
 * run before the test reads its toast.
 */
package com.evneno.project.helpme;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// Starts the backend's replacement (stubs/) for each test and points the app's URLs at it through the proxy
// settings; AsyncTasks run inline, their results arrive when the main looper is idled.
abstract class AppTestBase {
    Backend backend;
    static PausedExecutorService worker;

    @Before
    public void startBackend() throws IOException {
        // Port 0 lets the system pick a free port, which port() then reports for the proxy
        // setting.
        backend = new Backend(0);
        // HttpURLConnection sends plain HTTP through this proxy, so requests for the app's host
        // names reach the local backend whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        worker = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (worker != null) worker.shutdown();
    }

    // From here on requests fail (the backend is down) and AsyncTasks run on a worker thread, as on a device.
    void failRequestsOnAWorker() {
        // Connections to the stopped port are refused, which the app's tasks report as
        // java.net.ConnectException.
        backend.stop();
        ShadowPausedAsyncTask.overrideExecutor(worker = new PausedExecutorService());
    }

    // Calls a backend page directly, as another user's app would.
    static String call(String pageAndQuery) throws IOException {
        try (InputStream in = new URL("http://helpme-api.example/user/" + pageAndQuery).openStream()) {
            // Trimmed because the backend ends each reply with a newline.
            return new String(in.readAllBytes(), UTF_8).trim();
        }
    }

    // Registers ann at the backend, as the register screen's reg.php call does.
    static void registerAnn() throws IOException {
        call("reg.php?fullname1=ann&e1=ann%40college.edu&pass1=secret&phone1=9876543210");
    }

    // Logs in on the launcher.
    static MainActivity logIn(String email, String password) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        type(main, R.id.email_id, email);
        type(main, R.id.password_id, password);
        click(main, R.id.login_id);
        return main;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // Reset first, so toast() reports only what this click caused, or null if it showed none.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        if (worker != null) worker.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // "Show" shows the password and turns into "Hide", which hides it again.
    static void assertShowToggles(Activity activity, int show, int password) {
        TextView toggle = activity.findViewById(show);
        EditText field = activity.findViewById(password);
        toggle.performClick();
        assertEquals("Hide", toggle.getText().toString());
        assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        toggle.performClick();
        assertEquals("Show", toggle.getText().toString());
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    static Intent next(Activity activity) {
        // Robolectric hands out each started intent once, so a second call returns the next one,
        // or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }
}
