/*
 * Stand-in for the game's Parse backend, which is not rebuilt: a small HTTP server on this machine,
 * at the address that the manifest's com.parse.SERVER_URL names. It answers the Parse REST calls the
 * game makes from what it was sent (objects saved under classes/ and fetched back, files saved under
 * files/) and keeps what it stored, so that a run can look at it.
 */
package host;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ParseServer {

    /** "METHOD path" of each request, the path below the server URL. */
    public static final List<String> requests = new CopyOnWriteArrayList<String>();
    /** Stored objects under "Class/objectId". */
    public static final Map<String, JSONObject> objects = new ConcurrentHashMap<String, JSONObject>();
    public static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    private static HttpServer server;
    private static String serverUrl;

    public static synchronized void start(Context context) throws Exception {
        if (server == null) {
            serverUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.parse.SERVER_URL");
            URI uri = URI.create(serverUrl);
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext(uri.getPath(), ParseServer::answer);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(URI.create(serverUrl).getPath().length());
        String[] parts = path.split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        requests.add(method + " " + path);
        int status = 201;
        JSONObject reply = new JSONObject();
        try {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            String now = iso.format(new Date());
            if (method.equals("POST") && parts.length == 2 && parts[0].equals("files")) {
                files.put(parts[1], body);
                // A Parse server stores an upload under a new name with a random prefix, but here
                // the file keeps the name it was sent under.
                reply.put("name", parts[1]).put("url", serverUrl + path);
            } else if (method.equals("POST") && parts.length == 2 && parts[0].equals("classes")) {
                String objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
                JSONObject object = new JSONObject(new String(body, StandardCharsets.UTF_8));
                object.put("objectId", objectId).put("createdAt", now).put("updatedAt", now);
                objects.put(parts[1] + "/" + objectId, object);
                reply.put("objectId", objectId).put("createdAt", now);
            } else if (method.equals("GET") && parts.length == 3 && objects.containsKey(parts[1] + "/" + parts[2])) {
                status = 200;
                reply = objects.get(parts[1] + "/" + parts[2]);
            } else {
                // Any other request, including an update, a delete or a query, gets 404 here,
                // where a Parse server would serve it.
                status = 404;
                reply.put("code", 101).put("error", "object not found for " + method + " " + path);
            }
        } catch (JSONException e) {
            status = 400;
            reply = new JSONObject(Map.of("code", 107, "error", "invalid JSON"));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
