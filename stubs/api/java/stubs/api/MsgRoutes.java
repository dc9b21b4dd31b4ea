/*
 * API stand-in: the user's messages (MsgAction). Table (data/messages.json): messages, each
 * for one user, of one kind (msgType 1 homework notices, 2 system notices), read or not.
 */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

import stubs.api.ApiServer.ApiError;

class MsgRoutes {

    static void register(ApiServer server) {
        // MsgAction.ACTION_GET_NET_MSG_COUNT: the user's unread messages, counted per kind
        server.route("/v5/message/get_unread_count", call -> {
            JsonObject user = call.user();
            String userId = call.param("userId", null);
            if (userId != null && !userId.equals(user.get("userId").getAsString())) {
                throw new ApiError(1, 0, "用户信息不一致");
            }
            Map<Integer, Integer> counts = new TreeMap<>();
            for (JsonElement row : call.store.table("messages")) {
                JsonObject message = row.getAsJsonObject();
                if (message.get("userId").getAsLong() == user.get("userId").getAsLong()
                        && !message.get("read").getAsBoolean()) {
                    counts.merge(message.get("msgType").getAsInt(), 1, Integer::sum);
                }
            }
            JsonArray answer = new JsonArray();
            for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
                JsonObject messageCount = new JsonObject();
                messageCount.addProperty("msgType", count.getKey());
                messageCount.addProperty("msgCount", count.getValue());
                answer.add(messageCount);
            }
            return answer;
        });
    }
}
