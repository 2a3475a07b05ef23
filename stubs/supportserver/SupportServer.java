// Stand-in for the support service's server, which the support code talks to over HTTP. It runs
// in-process on a loopback port, serves the FAQ sections and the app config from the JSON file it
// is given, and keeps filed issues, their messages and unread counts, device tokens and logged
// events in memory. An agent's reply is taken through reply(). Each request must carry the API key
// and app id that the server was started with.
package supportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportServer {
    private final JSONObject data;
    private final String apiKey;
    private final String appId;
    private final HttpServer http;
    private final Map<String, JSONObject> issues = new LinkedHashMap<>();
    private final List<String> deviceTokens = new ArrayList<>();
    private final JSONArray events = new JSONArray();

    /** The file holds {"config": {...}, "faqs": [sections, each with its "faqs"]}. */
    public SupportServer(Path dataFile, String apiKey, String appId) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        this.apiKey = apiKey;
        this.appId = appId;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<JSONObject> issues() {
        return new ArrayList<>(issues.values());
    }

    public synchronized List<String> deviceTokens() {
        return new ArrayList<>(deviceTokens);
    }

    public synchronized String events() {
        return events.toString();
    }

    /** An agent answers the issue: the reply counts as unread until the user opens the issue. */
    public synchronized void reply(String issueId, String body) throws Exception {
        JSONObject issue = issues.get(issueId);
        issue.getJSONArray("messages").put(new JSONObject().put("body", body).put("origin", "admin"));
        issue.put("newMessagesCnt", issue.getInt("newMessagesCnt") + 1);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("X-HS-Api-Key"))
                    || !appId.equals(exchange.getRequestHeaders().getFirst("X-HS-App-Id"))) {
                status = 401;
                answer = new JSONObject().put("error", "unauthorized");
            } else {
                answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(),
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (answer == null) {
                    status = 404;
                    answer = new JSONObject().put("error", "not found");
                }
            }
        } catch (Exception e) {
            status = 400;
            answer = JSONObject.quote(String.valueOf(e));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String method, String path, String query, String body) throws Exception {
        String[] parts = path.split("/");
        String key = method + " " + (parts.length > 1 ? parts[1] : "") + (parts.length > 3 ? "/*/" + parts[3] : "");
        switch (key) {
            case "GET faqs":
                return data.getJSONArray("faqs");
            case "GET config":
                return data.getJSONObject("config");
            case "POST devices":
                deviceTokens.add(new JSONObject(body).getString("token"));
                return new JSONObject();
            case "POST events":
                JSONArray posted = new JSONArray(body);
                for (int i = 0; i < posted.length(); i++) events.put(posted.get(i));
                return new JSONObject();
            case "GET issues":
                String identifier = query == null ? "" : URLDecoder.decode(query.replaceFirst("^identifier=", ""), "UTF-8");
                JSONArray listed = new JSONArray();
                for (JSONObject issue : issues.values()) {
                    if (issue.getString("identifier").equals(identifier)) listed.put(summary(issue));
                }
                return listed;
            case "POST issues":
                JSONObject issue = new JSONObject(body);
                String message = issue.getString("message");
                issue.put("id", String.valueOf(issues.size() + 1))
                        .put("title", message)
                        .put("newMessagesCnt", 0)
                        .put("messages", new JSONArray().put(new JSONObject().put("body", message).put("origin", "mobile")));
                issues.put(issue.getString("id"), issue);
                return summary(issue);
            case "GET issues/*/messages":
                // Opening the conversation reads the agent's messages.
                issues.get(parts[2]).put("newMessagesCnt", 0);
                return issues.get(parts[2]).getJSONArray("messages");
            case "POST issues/*/messages":
                JSONObject sent = new JSONObject().put("body", new JSONObject(body).getString("body")).put("origin", "mobile");
                issues.get(parts[2]).getJSONArray("messages").put(sent);
                return sent;
            default:
                return null;
        }
    }

    private static JSONObject summary(JSONObject issue) throws Exception {
        return new JSONObject().put("id", issue.getString("id")).put("title", issue.getString("title"))
                .put("newMessagesCnt", issue.getInt("newMessagesCnt"));
    }
}
