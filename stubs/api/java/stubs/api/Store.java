/*
 * API stand-in's data: the seeded JSON, held in memory, plus the tokens it has issued, and the
 * lookups the routes share.
 */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
    private JsonObject data;
    private final Map<String, Long> tokens = new HashMap<>();

    Store(JsonObject seed) {
        data = seed;
    }

    synchronized void reset(JsonObject seed) {
        data = seed;
        tokens.clear();
    }

    public JsonArray table(String name) {
        JsonArray table = data.getAsJsonArray(name);
        if (table == null) {
            table = new JsonArray();
            data.add(name, table);
        }
        return table;
    }

    /** The first row of a table whose field has the given value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement row : table(table)) {
            JsonElement cell = row.getAsJsonObject().get(field);
            if (cell != null && !cell.isJsonNull() && cell.getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** The id of a users row. */
    static long userId(JsonObject user) {
        return user.get("userId").getAsLong();
    }

    /** The user's row of a service held (userServices), or null. */
    JsonObject userService(long userId, int serviceId) {
        for (JsonElement row : table("userServices")) {
            JsonObject held = row.getAsJsonObject();
            if (held.get("userId").getAsLong() == userId && held.get("serviceId").getAsInt() == serviceId) {
                return held;
            }
        }
        return null;
    }

    /** The user now holds the service in this way (buy, free or trial) until expireTime. */
    void hold(long userId, int serviceId, String kind, String expireTime) {
        JsonObject held = userService(userId, serviceId);
        if (held == null) {
            held = new JsonObject();
            held.addProperty("userId", userId);
            held.addProperty("serviceId", serviceId);
            table("userServices").add(held);
        }
        held.addProperty("kind", kind);
        held.addProperty("expireTime", expireTime);
    }

    String issueToken(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    JsonObject userByToken(String token) {
        Long userId = token == null ? null : tokens.get(token);
        return userId == null ? null : find("users", "userId", String.valueOf(userId));
    }
}
