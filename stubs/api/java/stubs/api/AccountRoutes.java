/*
 * API stand-in: sign-in and the account's own data.
 */
package stubs.api;

import com.google.gson.JsonObject;

import stubs.api.ApiServer.ApiError;

class AccountRoutes {

    static void register(ApiServer server) {
        // MeAction.ACTION_GET_USER_TOKEN: the account is a mobile number or a user id
        server.route("/oauth/v2/token", call -> {
            String account = call.param("username");
            String password = call.param("password");
            JsonObject user = call.store.find("users", "mobile", account);
            if (user == null) {
                user = call.store.find("users", "userId", account);
            }
            if (user == null || !user.get("password").getAsString().equals(password)) {
                throw new ApiError(1, 0, "账号或密码错误");
            }
            JsonObject info = new JsonObject();
            info.addProperty("userId", user.get("userId").getAsString());
            for (String field : new String[]{"mobile", "nickName", "realName", "avatar"}) {
                info.add(field, user.get(field));
            }
            info.addProperty("accessToken", call.store.issueToken(user.get("userId").getAsLong()));
            info.addProperty("refreshToken", call.store.issueToken(user.get("userId").getAsLong()));
            info.addProperty("expiresIn", 7200);
            return info;
        });
    }
}
