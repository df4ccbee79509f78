package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server, which can't be had: one local server (127.0.0.1, a free
 * port) that the app reaches through the JVM proxy setting. A plain request arrives with an
 * absolute URI ("GET http://api.service.example/x"); an https one as "CONNECT host:443", which is
 * answered "200 Connection established" and then served over TLS with the certificate in
 * stubs/stub-keystore.p12 (CN and SAN api.service.example, api.videoapp.example, api.example,
 * password "stubpass"). Those three hosts are served whatever the scheme; every other host is
 * refused with 403. The endpoints and their in-memory state are in {@link StubApi}, the seed data
 * in stubs/seed.json.
 *
 * <pre>
 * StubServer server = StubServer.start();   // fresh state from the seed, free port
 * StubServer.pointJvmAt(server);            // proxy + trust store system properties
 * ... server.api.outbox, server.api.users ...
 * StubServer.restoreJvm();                  // earlier property values back
 * server.stop();
 * </pre>
 * The trust store is read when the JVM makes its first TLS connection, so pointJvmAt must run
 * before any https request of that JVM.
 */
public class StubServer {
    public static final String[] HOSTS = {"api.service.example", "api.videoapp.example", "api.example"};
    public static final String KEYSTORE = "stub-keystore.p12";
    public static final String PASSWORD = "stubpass";
    private static final String[] PROPERTIES = {"http.proxyHost", "http.proxyPort", "https.proxyHost",
            "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType"};
    private static Map<String, String> savedProperties;

    /** Endpoints and state (users, SMS outbox, counters); tests may read and change it. */
    public final StubApi api;
    public final File keystore;
    private final ServerSocket serverSocket;
    private final SSLSocketFactory tls;

    /** Starts a server with the keystore and seed in ./stubs (the project directory's stubs/). */
    public static StubServer start() throws IOException {
        return start(new File("stubs"));
    }

    public static StubServer start(File stubsDir) throws IOException {
        try {
            String seed = new String(Files.readAllBytes(new File(stubsDir, "seed.json").toPath()),
                    StandardCharsets.UTF_8);
            return new StubServer(new File(stubsDir, KEYSTORE).getAbsoluteFile(),
                    new StubApi(new JSONObject(seed), stubsDir.getAbsoluteFile().getParentFile()));
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private StubServer(File keystore, StubApi api) throws IOException, GeneralSecurityException {
        this.keystore = keystore;
        this.api = api;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
    }

    /** Sets the proxy and trust store properties to this server, keeping the earlier values once. */
    public static synchronized void pointJvmAt(StubServer server) {
        if (savedProperties == null) {
            savedProperties = new HashMap<>();
            for (String key : PROPERTIES) {
                savedProperties.put(key, System.getProperty(key));
            }
        }
        String port = String.valueOf(server.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", server.keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Puts back the values pointJvmAt found (unset ones are cleared again). */
    public static synchronized void restoreJvm() {
        if (savedProperties == null) {
            return;
        }
        for (Map.Entry<String, String> e : savedProperties.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        savedProperties = null;
    }

    static boolean serves(String host) {
        return Arrays.asList(HOSTS).contains(host.toLowerCase(Locale.ROOT));
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "stub-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try {
            Request request = Request.read(socket.getInputStream(), null);
            if (request == null) {
                return;
            }
            if ("CONNECT".equals(request.method)) {
                if (!serves(request.host)) {
                    write(socket.getOutputStream(), Response.text(403, "host not served"));
                    return;
                }
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket secure = (SSLSocket) tls.createSocket(socket, request.host, 443, true);
                secure.setUseClientMode(false);
                secure.startHandshake();
                Request inner = Request.read(secure.getInputStream(), request.host);
                if (inner != null) {
                    write(secure.getOutputStream(), respond(inner));
                }
                secure.close();
            } else {
                write(socket.getOutputStream(), respond(request));
            }
        } catch (IOException e) {
            // the client went away or the handshake failed
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private Response respond(Request request) {
        if (request.host == null || !serves(request.host)) {
            return Response.text(403, "host not served");
        }
        return api.handle(request);
    }

    private static void write(OutputStream out, Response response) throws IOException {
        String head = "HTTP/1.1 " + response.code + (response.code == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + response.type + "\r\n"
                + "Content-Length: " + response.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    /** One HTTP request: absolute URI (proxy) or path plus Host header (inside a tunnel). */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public String query = "";
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];
        /** Read inside a CONNECT tunnel, over TLS. */
        public boolean secure;

        static Request read(InputStream in, String tunnelHost) throws IOException {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c;
            int last4 = 0;
            while (last4 != 0x0d0a0d0a && (c = in.read()) != -1) {
                head.write(c);
                last4 = (last4 << 8) | c;
            }
            String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
            String[] first = lines[0].split(" ");
            if (first.length < 3) {
                return null;
            }
            Request r = new Request();
            r.method = first[0].toUpperCase(Locale.ROOT);
            r.secure = tunnelHost != null;
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    r.headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT),
                            lines[i].substring(colon + 1).trim());
                }
            }
            String target = first[1];
            if ("CONNECT".equals(r.method)) {
                r.host = stripPort(target);
                return r;
            }
            if (target.startsWith("http://") || target.startsWith("https://")) {
                String rest = target.substring(target.indexOf("//") + 2);
                int slash = rest.indexOf('/');
                r.host = stripPort(slash < 0 ? rest : rest.substring(0, slash));
                target = slash < 0 ? "/" : rest.substring(slash);
            } else {
                r.host = tunnelHost != null ? tunnelHost
                        : r.headers.containsKey("host") ? stripPort(r.headers.get("host")) : null;
            }
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            r.query = q < 0 ? "" : target.substring(q + 1);
            r.body = readBody(in, r.headers);
            return r;
        }

        private static String stripPort(String hostPort) {
            int colon = hostPort.lastIndexOf(':');
            return (colon < 0 ? hostPort : hostPort.substring(0, colon)).toLowerCase(Locale.ROOT);
        }

        private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                while (true) {
                    String size = readLine(in).split(";")[0].trim();
                    int n = size.isEmpty() ? 0 : Integer.parseInt(size, 16);
                    if (n == 0) {
                        readLine(in);
                        break;
                    }
                    copy(in, body, n);
                    readLine(in);
                }
            } else if (headers.containsKey("content-length")) {
                copy(in, body, Integer.parseInt(headers.get("content-length")));
            }
            return body.toByteArray();
        }

        private static String readLine(InputStream in) throws IOException {
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    sb.append((char) c);
                }
            }
            return sb.toString();
        }

        private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
            byte[] buf = new byte[8192];
            while (n > 0) {
                int read = in.read(buf, 0, Math.min(buf.length, n));
                if (read == -1) {
                    throw new IOException("body cut short");
                }
                out.write(buf, 0, read);
                n -= read;
            }
        }

        /** Query and urlencoded form fields, URL-decoded (form fields win). */
        public Map<String, String> fields() {
            Map<String, String> fields = new LinkedHashMap<>();
            parseForm(query, fields);
            String type = headers.get("content-type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), fields);
            }
            return fields;
        }

        private static void parseForm(String text, Map<String, String> into) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                try {
                    into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // a malformed pair is left out
                }
            }
        }

        /**
         * The parts of a multipart/form-data body by field name, up to the closing boundary.
         */
        public Map<String, byte[]> multipart() {
            Map<String, byte[]> parts = new HashMap<>();
            String type = headers.get("content-type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            byte[] delimiter = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0 && !(start + delimiter.length + 1 < body.length
                    && body[start + delimiter.length] == '-' && body[start + delimiter.length + 1] == '-')) {
                int from = start + delimiter.length;
                int next = indexOf(body, delimiter, from);
                int end = next < 0 ? body.length : next;
                int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
                if (split >= 0 && split < end) {
                    String partHead = new String(body, from, split - from, StandardCharsets.UTF_8);
                    int n = partHead.indexOf("name=\"");
                    if (n >= 0) {
                        String name = partHead.substring(n + 6, partHead.indexOf('"', n + 6));
                        int dataEnd = end;
                        if (dataEnd - 2 >= split + 4 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                            dataEnd -= 2;
                        }
                        parts.put(name, Arrays.copyOfRange(body, split + 4, dataEnd));
                    }
                }
                start = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    public static class Response {
        public final int code;
        public final String type;
        public final byte[] body;

        public Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Response text(int code, String text) {
            return new Response(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
