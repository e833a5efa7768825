/*
 * Stand-ins for the two servers the SDK talks to and that can't be had here, on 127.0.0.1:
 * - the config server (the "address" of an app's .ads settings): it checks the sign of
 *   getcountryordercfg and getv4ordercfg requests the way Config makes it, and answers with the
 *   app's stored config (for country order, the entry of the request's country where there is one);
 * - the test ad server (the URL given to configureAdapters in test mode): it decodes each load and
 *   answers success for a non-empty ad placement id, and prints and records each event.
 * Run: mvn -q compile exec:java -Dexec.mainClass=stubserver.StubServers [-Dexec.args="configPort testPort apps.json"]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class StubServers {

    /** Each decoded event, as printed: "event(seg1,...,seg6)". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** Each decoded load, as its eleven fields joined with ",". */
    public static final List<String> loads = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws Exception {
        int configPort = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        int testPort = args.length > 1 ? Integer.parseInt(args[1]) : 9480;
        String apps = args.length > 2 ? args[2] : "stubs/apps.json";
        startConfigServer(configPort, new JSONObject(new String(Files.readAllBytes(Paths.get(apps)), StandardCharsets.UTF_8)));
        startTestAdServer(testPort);
        System.out.println("config server on http://127.0.0.1:" + configPort + ", test ad server on http://127.0.0.1:" + testPort);
    }

    /**
     * apps holds, per app id: "sign_key", "country_order" (configs by country code, with
     * "default") and "v4_order" (one config). A config holds "version", "global" and "cfgs".
     */
    public static HttpServer startConfigServer(int port, final JSONObject apps) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/gi2api/public/index.php/api/", exchange -> {
            String answer;
            try {
                String api = exchange.getRequestURI().getPath().replaceFirst(".*/api/", "");
                String sign = exchange.getRequestURI().getQuery().replaceFirst("^sign=", "");
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = configAnswer(apps, api, sign, request).toString();
            } catch (JSONException | RuntimeException e) {
                answer = "{\"code\":400,\"msg\":\"bad request: " + e.getMessage() + "\"}";
            }
            reply(exchange, answer);
        });
        server.start();
        return server;
    }

    static JSONObject configAnswer(JSONObject apps, String api, String sign, JSONObject request) throws JSONException {
        boolean countryOrder = api.equals("getcountryordercfg");
        if (!countryOrder && !api.equals("getv4ordercfg")) {
            return new JSONObject().put("code", 404).put("msg", "unknown api " + api);
        }
        String appId = request.getString("app_id");
        JSONObject app = apps.optJSONObject(appId);
        if (app == null) {
            return new JSONObject().put("code", 1).put("msg", "unknown app " + appId);
        }
        String signed = appId + request.getString("platform") + (countryOrder ? request.getString("version") : "")
                + request.getLong("timestramp") + app.getString("sign_key");
        if (!md5(md5(signed)).equals(sign)) {
            return new JSONObject().put("code", 2).put("msg", "wrong sign");
        }
        JSONObject config;
        if (countryOrder) {
            JSONObject byCountry = app.getJSONObject("country_order");
            config = byCountry.optJSONObject(request.optString("country"));
            if (config == null) {
                config = byCountry.getJSONObject("default");
            }
        } else {
            config = app.getJSONObject("v4_order");
        }
        JSONObject answer = new JSONObject(config.toString());
        return answer.put("code", 0);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static HttpServer startTestAdServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apis/v1/", exchange -> {
            String[] path = exchange.getRequestURI().getRawPath().replaceFirst("^/apis/v1/", "").split("/");
            List<String> fields = new ArrayList<>();
            for (int i = 1; i < path.length; i++) {
                fields.add(new String(Base64.getUrlDecoder().decode(path[i].trim()), StandardCharsets.UTF_8));
            }
            String answer;
            if (path[0].equals("load") && fields.size() == 11) {
                loads.add(String.join(",", fields));
                System.out.println("load(" + String.join(",", fields) + ")");
                // Fields: device, app, publisher key, secret key, user, placement name, network,
                // mediation, format, ad placement id, auction data.
                boolean success = !fields.get(9).isEmpty();
                answer = "{\"code\":0,\"timeout\":false,\"success\":" + success
                        + ",\"error_code\":\"" + (success ? "" : "204") + "\",\"error_message\":\""
                        + (success ? "" : "no fill for an empty ad placement id") + "\"}";
            } else if (path[0].equals("event") && fields.size() == 6) {
                String event = "event(" + String.join(",", fields) + ")";
                events.add(event);
                System.out.println(event);
                answer = "{\"code\":0}";
            } else {
                answer = "{\"code\":404}";
            }
            reply(exchange, answer);
        });
        server.start();
        return server;
    }

    static void reply(HttpExchange exchange, String answer) throws IOException {
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
