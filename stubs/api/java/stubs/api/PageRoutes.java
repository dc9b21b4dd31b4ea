/*
 * API stand-in: the web pages the app opens (AppConfig): a submission's detail, report, answer
 * and module pages, the listen-speak score page and its shared link. Each is a plain HTML page
 * made from the stored submission its parameters name (doWorkId of userId at versionId; a shared
 * link packs them into code): its answers with their scores, and the total.
 */
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import stubs.api.ApiServer.Call;

import static stubs.api.WorkRoutes.string;

class PageRoutes {

    static void register(ApiServer server) {
        for (String page : new String[]{"/h5/work/detail", "/h5/work/report", "/h5/work/answer",
                "/h5/work/module", "/h5/listenspeak/score", "/h5/share/listenspeak"}) {
            server.route(page, PageRoutes::page);
        }
    }

    private static ApiServer.FileAnswer page(Call call) {
        Map<String, String> params = new HashMap<>(call.params);
        // a shared link: the parameters as URL-safe Base64 in code
        ApiServer.parseForm(new String(Base64.getUrlDecoder().decode(call.param("code", "")), StandardCharsets.UTF_8), params);
        JsonObject dowork = call.store.find("doworks", "doWorkId", params.get("doWorkId"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        if (dowork == null || !string(dowork, "userId").equals(params.get("userId"))
                || !string(dowork, "versionId").equals(params.get("versionId"))) {
            html.append("<p>没有找到这次作答</p>");
        } else {
            WorkRoutes.settleScoring(call);
            JsonObject record = WorkRoutes.studyRecord(call, dowork);
            html.append("<h1>").append(escape(string(record, "resourceName"))).append("</h1>");
            if (record.get("workStatus").getAsInt() == WorkRoutes.STATUS_SCORING) {
                html.append("<p>正在评分，请稍后再看</p>");
            } else {
                html.append("<p>总分：").append(number(record.get("actualScore"))).append("分（满分")
                        .append(number(record.get("workScore"))).append("分）</p><ol>");
                for (JsonElement answer : dowork.getAsJsonArray("workAnswers")) {
                    html.append("<li>").append(answer.getAsJsonObject().has("partId") ? "录音" : escape(given(answer)))
                            .append("：").append(number(answer.getAsJsonObject().get("score"))).append("分</li>");
                }
                html.append("</ol>");
            }
        }
        html.append("</body></html>");
        return new ApiServer.FileAnswer(html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** The text given in an answer: its answer, answers or answerContents, their words or contents. */
    private static String given(JsonElement value) {
        if (value.isJsonPrimitive()) {
            return value.getAsString();
        }
        StringBuilder given = new StringBuilder();
        if (value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray()) {
                given.append(' ').append(given(item));
            }
        } else {
            for (String field : new String[]{"answer", "answers", "answerContents", "word", "content"}) {
                if (value.getAsJsonObject().has(field)) {
                    given.append(given(value.getAsJsonObject().get(field)));
                }
            }
        }
        return given.toString().trim();
    }

    /** A score as the app shows it: 9.5, or 10 without ".0". */
    private static String number(JsonElement score) {
        return Float.toString(score.getAsFloat()).replaceAll("\\.0$", "");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
