/*
 * API stand-in: the "me" page's own data of a user (MeAction's background and feedback URLs):
 * the background picture kept on the user's row (users.json, backGround) and the feedback the
 * user sends, kept in the feedback table.
 */
package stubs.api;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stubs.api.ApiServer.ApiError;

class UserRoutes {

    static void register(ApiServer server) {
        // MeAction.ACTION_POST_UPDATE_USER_BG_INFO: a backGround sets the picture; the answer is
        // the user's picture ("" when none was set)
        server.route("/v5/user/background", call -> {
            JsonObject user = call.user();
            String backGround = call.param("backGround", null);
            if (backGround != null) {
                user.addProperty("backGround", backGround);
            }
            JsonObject userBg = new JsonObject();
            userBg.addProperty("backGround", user.has("backGround") ? user.get("backGround").getAsString() : "");
            return userBg;
        });

        // MeAction.ACTION_GET_ISSUED: stores the user's feedback
        server.route("/v1/brand/issued", call -> {
            JsonObject user = call.user();
            String content = call.param("content", "");
            if (content.trim().isEmpty()) {
                throw new ApiError(1, 0, "反馈内容不能为空");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("id", call.store.table("feedback").size() + 1);
            feedback.add("userId", user.get("userId"));
            feedback.addProperty("content", content);
            for (String field : new String[]{"realName", "mobile", "appVersion", "device"}) {
                feedback.addProperty(field, call.param(field, ""));
            }
            feedback.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            call.store.table("feedback").add(feedback);
            return feedback.get("id");
        });
    }
}
