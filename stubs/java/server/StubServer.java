// Stand-in for the app's servers (m.beacon-host.example, app.example and the image host m.app-host.example),
// which can't be had here: a small HTTPS server on 127.0.0.1:443, reached through stubs/hosts.
//   POST /APP/setup_load_json.htm   the beacon setup of stubs/beacon_data.json ("setup")
//   POST /APP/setup_beacon_info.htm the in / out event of the posted beacon (uuid, major, minor) from "beacons"
//   GET  /www/...                   a file of stubs/www (push images)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
    public static final Path DATA = Paths.get("stubs", "beacon_data.json");
    /** What the server answered, a line a request, for the start command to print. */
    public static final List<String> answered = Collections.synchronizedList(new ArrayList<String>());
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return; // 이 JVM 의 다른 샌드박스에서 이미 떠 있다
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new StubServer());
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith("/www/") && Files.isRegularFile(Paths.get("stubs", path))) {
            body = Files.readAllBytes(Paths.get("stubs", path));
            type = "image/png";
        } else {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer;
            try {
                answer = answer(path, form);
            } catch (Exception e) {
                throw new IOException(e);
            }
            if (answer == null) {
                status = 404;
                answer = "{}";
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
        }
        answered.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path + " -> " + status
                + (type.startsWith("image") ? " image" : " " + new String(body, StandardCharsets.UTF_8)));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(String path, Map<String, String> form) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8));
        if (path.equals("/APP/setup_load_json.htm")) {
            JSONObject setup = data.getJSONObject("setup");
            setup.put("result_code", "OK").put("result_msg", "setup for " + form.get("deviceuid"));
            return setup.toString();
        }
        if (path.equals("/APP/setup_beacon_info.htm")) {
            JSONArray beacons = data.getJSONArray("beacons");
            for (int i = 0; i < beacons.length(); i++) {
                JSONObject beacon = beacons.getJSONObject(i);
                if (same_uuid(beacon.getString("uuid"), form.get("uuid"))
                        && String.valueOf(beacon.getInt("major")).equals(form.get("major"))
                        && String.valueOf(beacon.getInt("minor")).equals(form.get("minor"))) {
                    return beacon.put("result_code", "OK").put("result_msg", "OK").toString();
                }
            }
            return new JSONObject().put("result_code", "error").put("result_msg", "등록되지 않은 비콘입니다.").toString();
        }
        return null;
    }

    static boolean same_uuid(String a, String b) {
        return b != null && a.replace("-", "").equalsIgnoreCase(b.replace("-", ""));
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
