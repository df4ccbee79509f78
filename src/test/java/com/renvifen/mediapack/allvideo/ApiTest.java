package com.renvifen.mediapack.allvideo;

import org.junit.AfterClass;
import org.junit.Before;

import stub.server.StubApi;
import stub.server.StubServer;

/** A test class that talks to the API server replacement: it is pointed at before each test and let go after the class. */
abstract class ApiTest {
    StubApi api;

    @Before
    public void pointAtApi() throws Exception {
        api = Env.api();
    }

    @AfterClass
    public static void restoreJvm() {
        StubServer.restoreJvm();
    }
}
