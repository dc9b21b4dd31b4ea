/*
 * API stand-in: the file store the app uploads pictures to (a new avatar or background), in
 * place of the cloud storage service.
 */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.Base64;

import stubs.api.ApiServer.ApiError;

class FileRoutes {

    /** Uploads larger than this are refused, as the storage service would. */
    private static final int MAX_BYTES = 5 * 1024 * 1024;

    static void register(ApiServer server) {
        // AppConfig.uploadUrl: the file as Base64 in "file", its name in "fileName"; answers the
        // stored file's URL
        server.route("/v1/file/upload", call -> {
            JsonObject user = call.user();
            String name = call.param("fileName");
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(call.param("file"));
            } catch (IllegalArgumentException e) {
                throw new ApiError(1, 0, "文件内容错误");
            }
            if (bytes.length == 0) {
                throw new ApiError(1, 0, "文件为空");
            }
            if (bytes.length > MAX_BYTES) {
                throw new ApiError(1, 0, "文件太大");
            }
            JsonArray files = call.store.table("files");
            int id = files.size() + 1;
            String stored = id + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("userId", user.get("userId").getAsLong());
            row.addProperty("name", stored);
            row.addProperty("size", bytes.length);
            row.addProperty("data", Base64.getEncoder().encodeToString(bytes));
            row.addProperty("url", System.getProperty("epaper.api.host") + "/files/" + stored);
            files.add(row);
            return row.get("url");
        });

        // the stored files, at the URLs the upload answers with
        server.files("/files/", (path, store) -> {
            JsonObject row = store.find("files", "name", path);
            return row == null ? null : new ApiServer.FileAnswer(Base64.getDecoder().decode(row.get("data").getAsString()),
                    URLConnection.guessContentTypeFromName(path));
        });
    }
}
