package com.renvifen.mediapack.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.a.a.a.a.crypto.AesUtil;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** The request plumbing every job rests on: AesUtil, the parameter encoding, ApiGetTask and ActiveCodeTask. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest extends ApiTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs one task as the app does; the callback's two arguments as text. */
    private String[] call(boolean post, String url, HashMap<String, String> params) throws Exception {
        // An array because the lambda can only write to a captured final; result[0] stays null
        // until the callback runs, which is what the wait below checks.
        final String[] result = new String[2];
        HttpCallback callback = (ok, response) -> {
            result[0] = String.valueOf(ok);
            result[1] = response;
        };
        if (post) {
            new ActiveCodeTask(new AppPrefs(), activity, url, params, callback).execute();
        } else {
            new ApiGetTask(new AppPrefs(), activity, url, params, true, callback).execute();
        }
        // Each task shows a loading dialog as soon as it starts and has dismissed it by the time
        // its callback has run.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Env.waitFor(() -> result[0] != null);
        assertFalse(loading.isShowing());
        return result;
    }

    /**
     * Takes key, value pairs in turn; an odd count throws on the last key, and a repeated key
     * keeps its last value.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Points the proxy at a closed port: every request fails to connect. */
    private String[] unreachable(boolean post, String url) throws Exception {
        // Proxies both schemes to port 1 on loopback, which this test expects nothing to listen
        // on, so every connection is refused.
        StubServer.restoreJvm();
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "1");
        }
        try {
            return call(post, url, map("mobile", "13900000301"));
        } finally {
            StubServer.restoreJvm();
            Env.api();
        }
    }

    @Test
    public void aesRoundTripsAndRefusesOtherText() throws Exception {
        String text = "{\"nick\":\"中文 a+b/c=d&e\"}";
        String cipher = AesUtil.encrypt(text);
        // Cipher text is standard Base64, so it needs URL encoding before it can go into a query.
        assertTrue(cipher.matches("[A-Za-z0-9+/=]+"));
        assertEquals(text, AesUtil.decrypt(cipher));
        // Text that is not cipher text, or cipher text cut short, decrypts to an empty string;
        // only null gives null.
        assertEquals("", AesUtil.decrypt("not cipher text!"));
        assertEquals("", AesUtil.decrypt(cipher.substring(0, cipher.length() - 8)));
        assertNull(AesUtil.decrypt(null));

        // A null map and an empty map both encode to an empty string.
        assertEquals("", AppPrefs.buildEncodedParams(null));
        assertEquals("", AppPrefs.buildEncodedParams(new HashMap<String, String>()));
        String encoded = AppPrefs.buildEncodedParams(map("mobile", "13900000300", "nick", "中 文&="));
        // None of Base64's '+', '/' and '=' and no '&' survive unescaped, so the result can follow
        // "?data=" as one query value.
        assertFalse(encoded.matches(".*[+/=&].*"));
        // The reverse order: URL-decode, then decrypt, then parse the JSON.
        JSONObject back = new JSONObject(AesUtil.decrypt(URLDecoder.decode(encoded, "UTF-8")));
        assertEquals("13900000300", back.getString("mobile"));
        assertEquals("中 文&=", back.getString("nick"));
    }

    @Test
    public void getTaskDecryptsRepliesAndReportsFailures() throws Exception {
        // The URL ends in "?data=", and the encoded params are appended straight after it.
        String[] r = call(false, "https://api.service.example/api/version?data=", map("ver", "10"));
        assertEquals("true", r[0]);
        JSONObject reply = new JSONObject(r[1]);
        assertEquals(1, reply.getInt("status"));
        assertEquals(api.seed.getJSONObject("latest").getInt("ver"), reply.getInt("ver"));

        // A reply that is not cipher text still counts as success; its text decrypts to "".
        r = call(false, "http://api.service.example/files/find.html", null);
        assertEquals("true", r[0]);
        assertEquals("", r[1]);

        // A failed request reports false with a null reply, just like a refused connection.
        r = call(false, "https://api.service.example/api/no-such-endpoint", null);
        assertEquals("false", r[0]);
        assertNull(r[1]);

        r = unreachable(false, "http://api.service.example/api/app/findUrl");
        assertEquals("false", r[0]);
        assertNull(r[1]);
    }

    @Test
    public void postTaskSendsBodyDecryptsRepliesAndReportsFailures() throws Exception {
        String mobile = "13900000302";
        String[] r = call(true, "https://api.videoapp.example/api/code", map("mobile", mobile, "type", "1"));
        assertEquals("true", r[0]);
        JSONObject reply = new JSONObject(r[1]);
        assertEquals(1, reply.getInt("status"));
        assertEquals("验证码已发送", reply.getString("info"));
        // The stub records the code, so the request body reached it.
        assertNotNull(api.lastCode(mobile));

        r = call(true, "https://api.videoapp.example/api/no-such-endpoint", map("mobile", mobile));
        assertEquals("false", r[0]);
        assertNull(r[1]);

        r = unreachable(true, "https://api.videoapp.example/api/code");
        assertEquals("false", r[0]);
        assertNull(r[1]);
        // The refused request never reached the server, so no code exists for the number
        // unreachable() sends.
        assertNull(api.lastCode("13900000301"));
    }
}
