package com.renvifen.mediapack.allvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * The start command's host (README: mvn -B test -Dtest=AppHost): Robolectric plays Android. It
 * starts the API server replacement, points the app's JVM at it, launches StartActivity as the
 * launcher would, starts the activities and services the app asks for, and prints each screen that
 * comes to the front with its visible texts, for -Dhost.seconds (20). No job is scripted here;
 * surefire leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        // Starts the stub and points the JVM's proxy and trust store at it before any app code
        // runs.
        Env.api();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, StartActivity.class);
            Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
            stack.push(Robolectric.buildActivity(StartActivity.class, launch).setup());
            String shown = print(stack.peek().get(), "");
            // Ticks of 100 ms, host.seconds × 10 of them: the default 20 s gives 200 ticks.
            for (long tick = 0; tick < Long.getLong("host.seconds", 20) * 10; tick++) {
                // A real sleep lets background threads progress. idleFor then advances the looper
                // clock by the same amount.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent service;
                // Robolectric only records started services. Each one is created here and given
                // one start command, with flags 0 and startId 1.
                while ((service = shadowOf(app).getNextStartedService()) != null) {
                    Class<? extends Service> type = Class.forName(service.getComponent().getClassName())
                            .asSubclass(Service.class);
                    Robolectric.buildService(type, service).create().startCommand(0, 1);
                }
                ActivityController<? extends Activity> next;
                while ((next = Env.launchNext()) != null) {
                    // The covered activity is paused and stopped before the new one is put in
                    // front, as Android would do.
                    stack.peek().pause().stop();
                    stack.push(next);
                    shown = print(next.get(), shown);
                }
                // Pops every finishing activity, then brings the one below back through restart
                // and resume.
                while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                    stack.pop().pause().stop().destroy();
                    if (!stack.isEmpty()) {
                        stack.peek().restart().resume();
                    }
                }
                if (stack.isEmpty()) {
                    System.out.println("[host] the app closed");
                    return;
                }
                shown = print(stack.peek().get(), shown);
            }
        } finally {
            StubServer.restoreJvm();
        }
    }

    /** Prints the screen in front with its visible texts (and the latest toast) when it changed. */
    private static String print(Activity front, String shown) {
        String screen = "[screen] " + front.getClass().getSimpleName() + ": " + Env.texts(front);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            screen += "\n[toast] " + toast;
        }
        if (!screen.equals(shown)) {
            System.out.println(screen);
        }
        return screen;
    }
}
