package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the two servers the app talks to, on 127.0.0.1: the app's own server (POST
 * /server/NAME, replies a JSON array of events, each with the coin balance) and the social
 * network's API (POST /api/NAME, replies the body), and GET /pics/FILE for the pictures in
 * stubs/pics. State lives in memory, seeded from a JSON data file such as stubs/data.json.
 */
public class StandInServer {
    private final JSONObject data;
    private final String userId;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Queued targets: id -> follows still wanted. */
    private final Map<String, Integer> targets = new LinkedHashMap<>();
    private final Set<String> followed = new HashSet<>();
    private final Set<String> skipped = new HashSet<>();
    private final Set<String> following = new HashSet<>();
    private final Set<String> feedbackRequired = new HashSet<>();
    private final Set<String> consumedTokens = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private final HttpServer http;
    private int coins;
    private int follows;

    public StandInServer(JSONObject data, int port) throws IOException, JSONException {
        this.data = data;
        this.userId = data.getString("user_id");
        this.coins = data.getInt("coins");
        JSONArray userList = data.getJSONArray("users");
        for (int i = 0; i < userList.length(); ++i) {
            users.put(userList.getJSONObject(i).getString("pk"), userList.getJSONObject(i));
        }
        JSONObject queue = data.getJSONObject("targets");
        for (Iterator<String> ids = queue.keys(); ids.hasNext(); ) {
            String id = ids.next();
            targets.put(id, queue.getInt(id));
        }
        JSONArray marked = data.getJSONArray("feedback_required");
        for (int i = 0; i < marked.length(); ++i) {
            feedbackRequired.add(marked.getString(i));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Each request received so far, as "NAME ARGS". */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] reply;
        try {
            if (path[1].equals("pics")) {
                reply = Files.readAllBytes(Paths.get("stubs", "pics", path[2]));
            } else {
                String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                requests.add(path[2] + " " + body);
                JSONObject args = new JSONObject(body);
                Object answer = path[1].equals("server") ? server(path[2], args) : api(path[2], args);
                reply = answer.toString().getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(200, reply.length);
        } catch (Exception e) {
            reply = e.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(500, reply.length);
        }
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private JSONArray server(String name, JSONObject args) throws JSONException {
        JSONArray events = new JSONArray();
        String target = args.optString("targetID");
        switch (name) {
            case "targets_follow_request":
                JSONArray ids = new JSONArray();
                for (String id : targets.keySet()) {
                    if (!followed.contains(id) && !skipped.contains(id)) ids.put(id);
                }
                addEvent(events, "targets_follow_response", new JSONObject().put("userID", userId).put("followers", ids));
                break;
            case "follow_request":
                coins += data.getInt("coins_per_follow");
                followed.add(target);
                targets.computeIfPresent(target, (id, wanted) -> wanted > 1 ? wanted - 1 : null);
                addEvent(events, "follow_response", new JSONObject());
                if (++follows % data.getInt("ad_every_follows") == 0) {
                    addEvent(events, "show_ad_banner_response", new JSONObject());
                }
                break;
            case "skip_follow_request":
                skipped.add(target);
                addEvent(events, "skip_follow_response", new JSONObject());
                break;
            case "bad_target_request":
                targets.remove(target);
                break;
            case "get_followers_request":
                int count = args.getInt("count");
                int cost = count * data.getInt("price_multiplier");
                String message;
                if (coins >= cost) {
                    coins -= cost;
                    targets.merge(userId, count, Integer::sum);
                    message = "Ordered " + count + " followers for " + cost + " coins.";
                } else {
                    message = "Not enough coins: " + count + " followers cost " + cost + ".";
                }
                addEvent(events, "get_followers_response", new JSONObject().put("message", message));
                break;
            case "purchase_exists_request":
            case "purchase_consumed_request":
                JSONObject purchase = args.getJSONObject("purchase");
                String token = purchase.getString("purchaseToken");
                boolean consumed = name.equals("purchase_consumed_request");
                if (consumed && consumedTokens.add(token)) {
                    coins += data.getJSONObject("sku_coins").getInt(purchase.getString("productId"));
                }
                addEvent(events, consumed ? "purchase_consumed_response" : "purchase_exists_response",
                        new JSONObject().put("purchaseToken", token));
                break;
            default:
                throw new JSONException("unknown request " + name);
        }
        return events;
    }

    private void addEvent(JSONArray events, String event, JSONObject eventData) throws JSONException {
        events.put(new JSONObject().put("event", event).put("data", eventData.put("coins", coins)));
    }

    private JSONObject api(String name, JSONObject args) throws JSONException {
        JSONObject ok = new JSONObject().put("status", "ok");
        switch (name) {
            case "self_user_info":
                return ok.put("user", users.get(userId));
            case "user_info":
                JSONObject user = users.get(args.optString("user"));
                return user == null ? fail("User not found") : ok.put("user", user);
            case "friendships_show_many":
                JSONObject statuses = new JSONObject();
                for (String id : args.getString("user_ids").split(",")) {
                    if (users.containsKey(id)) {
                        statuses.put(id, new JSONObject().put("following", following.contains(id)));
                    }
                }
                return ok.put("friendship_statuses", statuses);
            case "friendships_create":
                String id = args.optString("user_id");
                if (!users.containsKey(id)) return fail("User not found");
                if (following.size() >= data.getInt("follow_limit")) {
                    return fail("Please wait a few minutes before you try again.");
                }
                if (feedbackRequired.contains(id)) {
                    return fail("feedback_required").put("feedback_url", "/challenge/" + id + "/");
                }
                following.add(id);
                users.get(id).put("follower_count", users.get(id).optInt("follower_count") + 1);
                return ok;
            case "discover_explore_popular":
                int page = args.has("max_id") ? args.getInt("max_id") + 1 : 0;
                int pageSize = data.getInt("page_size");
                JSONArray items = new JSONArray();
                int index = 0;
                for (JSONObject candidate : users.values()) {
                    String pk = candidate.getString("pk");
                    if (!pk.equals(userId) && !following.contains(pk) && index++ / pageSize == page) {
                        items.put(new JSONObject().put("user", candidate));
                    }
                }
                return ok.put("items", items);
            case "report_problem_like":
                return ok;
            default:
                return fail("Unknown request");
        }
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", "fail").put("message", message);
    }
}
