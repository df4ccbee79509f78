package com.renvifen.mediapack.allvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.a.a.a.a.crypto.AesUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubApi;
import stub.server.StubServer;

/** The API server replacement for the tests and the host, and what drives the main looper. */
final class Env {
    private static StubServer server;

    /** One server for the JVM; the proxy and trust store point at it until {@link StubServer#restoreJvm()}. */
    static StubApi api() throws Exception {
        // Started once per JVM. Later calls only re-point the JVM, since a test may have restored
        // it in between.
        if (server == null) {
            server = StubServer.start();
        }
        StubServer.pointJvmAt(server);
        return server.api;
    }

    /** Runs the main looper, with the clock, while background tasks finish, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s of real and looper time, before failing.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper's due tasks. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the phone number in through LoginActivity with the server's SMS code; the server's user. */
    static StubApi.User login(String phone) throws Exception {
        StubApi api = api();
        // Counts the messages already sent, so the wait reacts only to this login's SMS.
        int sent = api.outbox.size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phonenum)).setText(phone);
        login.findViewById(R.id.button_code).performClick();
        waitFor(() -> api.outbox.size() > sent);
        ((EditText) login.findViewById(R.id.edit_resultnum)).setText(api.lastCode(phone));
        login.findViewById(R.id.button_ok).performClick();
        waitFor(login::isFinishing);
        // The stub's user record behind the token LoginActivity saved.
        return api.userByToken(AppPrefs.getUserInfo(login).tokenid);
    }

    /** An encrypted POST straight to the server, without the app; its decrypted reply. */
    static JSONObject post(String path, JSONObject in) throws Exception {
        // Reaches the stub only once api() has pointed the JVM's proxy and trust store at it.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.service.example" + path).openConnection();
        c.setDoOutput(true);
        // The body is a single form field, data, holding the JSON encrypted by AesUtil and
        // URL-encoded.
        c.getOutputStream().write(("data=" + URLEncoder.encode(AesUtil.encrypt(in.toString()), "UTF-8")).getBytes());
        return new JSONObject(AesUtil.decrypt(AppPrefs.readStreamToString(c.getInputStream())));
    }

    /** The next activity the app started, launched as Android would. */
    static ActivityController<? extends Activity> launchNext() throws ClassNotFoundException {
        // Each call consumes one recorded start; null when none is pending.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the screen is in front when returned.
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The visible texts of the activity and of its showing dialogs, in view order. */
    static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        // Dialog texts follow the activity's own texts, and only dialogs still showing are read.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden views and their children are skipped. isShown also checks the ancestors.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
