package com.renvifen.mediapack.allvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ssyw.exam2.WelcomeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** Job 1: the launch gate. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ApiTest {

    private String launchAndWait() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        final Intent[] next = new Intent[1];
        // Waits for StartActivity to hand over. The assignment inside the condition keeps the
        // consumed intent.
        Env.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void versionInReviewOpensFallbackElseSplash() throws Exception {
        assertEquals(Splash.class.getName(), launchAndWait());
        // Adding this build's version code to the review list under mi sends launch to the
        // fallback. It is removed afterwards, so other tests see the seed unchanged.
        JSONArray mi = api.seed.getJSONObject("review").getJSONArray("mi");
        mi.put(AppPrefs.getVersionCode(RuntimeEnvironment.getApplication()));
        try {
            assertEquals(WelcomeActivity.class.getName(), launchAndWait());
        } finally {
            mi.remove(mi.length() - 1);
        }
    }

    @Test
    public void noNetworkOpensFallback() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, launch goes to the fallback.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(WelcomeActivity.class.getName(), launchAndWait());
    }

    @Test
    public void failedRequestOpensFallback() throws Exception {
        StubServer.restoreJvm();
        // Nothing is expected to listen on port 1, so plain-http requests through this proxy fail.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        try {
            assertEquals(WelcomeActivity.class.getName(), launchAndWait());
        } finally {
            // Restores the JVM, then points it at the stub again for later tests.
            StubServer.restoreJvm();
            Env.api();
        }
    }
}
