package com.renvifen.mediapack.allvideo;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;

import stub.server.StubApi;
import stub.server.StubServer;

/**
 * A test class that talks to the API server replacement: it is pointed at before each test and let go after the class.
 * After each test, only requests with neither a token nor an update link may have gone over plain http.
 */
abstract class ApiTest {
    /**
     * Paths allowed over plain http. Any other path seen there, except /files/ downloads, fails
     * the test after it runs.
     */
    private static final List<String> PLAIN = Arrays.asList("/api/app/android/status", "/api/v2/ad/bottom",
            "/api/app/findUrl", "/api/app/shareUrl", "/api/v2/ad/statistics");
    StubApi api;

    @Before
    public void pointAtApi() throws Exception {
        api = Env.api();
        // The stub's list is guarded by its own monitor; both clearing and reading hold it.
        synchronized (api) {
            api.plainHttp.clear();
        }
    }

    @After
    public void tokensAndUpdatesGoOverHttps() {
        synchronized (api) {
            for (String path : api.plainHttp) {
                assertTrue(path + " over plain http", PLAIN.contains(path) || path.startsWith("/files/"));
            }
        }
    }

    @AfterClass
    public static void restoreJvm() {
        StubServer.restoreJvm();
    }
}
