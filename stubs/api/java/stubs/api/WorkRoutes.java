/*
 * API stand-in: homework. The works given to each user, their results, work submissions (also
 * read back as the user's study record), and the listen-speak exam (recordings uploaded one by
 * one, the submission, the score), over the tables of works.json (works, workResults, doworks)
 * and the lswParts the uploads add.
 *
 * Scoring stands in for the evaluation service: a choice or blank answer earns its refScore when
 * every content equals its refAnswer (case and outer spaces aside); a recording earns its refScore
 * times the share of it that is voice (voicedShare). A listen-speak submission is "scoring"
 * (status 16) for SCORING_MS, then scored.
 */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.edu.oraleval.sdk.sep15.VoiceScorer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stubs.api.ApiServer.ApiError;
import stubs.api.ApiServer.Call;

class WorkRoutes {

    /** Work and listen-speak states: done, still scoring, waiting for the teacher's correction. */
    static final int STATUS_DONE = 1;
    static final int STATUS_SCORING = 16;
    static final int STATUS_CORRECTING = 17;

    /** How long the stand-in's listen-speak scoring takes. */
    static final long SCORING_MS = 2000;

    static void register(ApiServer server) {
        // EpaperActions.GET_MY_WORKS: the works given to the user, newest first, with the user's
        // results in each content
        server.route("/v5/epaperwork/get_my_works", call -> {
            long userId = Store.userId(call.user());
            call.param("brandId");
            settleScoring(call);
            List<JsonObject> works = worksOf(call, userId);
            works.sort(Comparator.comparingLong((JsonObject w) -> w.get("sendDate").getAsLong()).reversed());
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject work : BookRoutes.page(works, call.intParam("page", 1), call.intParam("pageSize", 20))) {
                page.add(myWork(call, work, userId));
            }
            JsonObject answer = new JsonObject();
            answer.add("pageList", BookRoutes.toArray(page));
            answer.addProperty("totalCount", works.size());
            return answer;
        });

        // EpaperActions.GET_WORK_COUNT: how many of the given works the user has not finished
        server.route("/v5/epaperwork/get_work_count", call -> {
            long userId = Store.userId(call.user());
            int open = 0;
            for (String workId : call.param("workIds").split(",")) {
                JsonObject work = call.store.find("works", "workId", workId.trim());
                if (work == null || !givenTo(work, userId) || work.get("isDel").getAsInt() == 1) {
                    continue;
                }
                for (JsonElement content : work.getAsJsonArray("workContents")) {
                    JsonObject result = result(call, userId, work, content.getAsJsonObject());
                    if (result == null || result.get("submitCount").getAsInt() == 0) {
                        open++;
                        break;
                    }
                }
            }
            return open;
        });

        // EpaperActions.SUBMIT_WORK: JSON body, an Answer (workAnswers scored one by one)
        server.route("/v5/epaperwork/submit_work", call -> submitWork(call, false));

        // EpaperActions.SUBMIT_BRAND_WORK: the same, for brands 123 and 124
        server.route("/v5/epaperwork/submit_brand_work", call -> submitWork(call, true));

        // MeAction.ACTION_GET_MY_STUDY_RECORD: the user's submissions, newest first, a page of
        // Answer (submitStatus 101 submitted; workStatus 4 scored, 16 scoring, 17 correcting)
        server.route("/v2/epaperwork/submit_work_records", call -> {
            long userId = Store.userId(call.user());
            settleScoring(call);
            List<JsonObject> doworks = new ArrayList<>();
            for (JsonObject dowork : BookRoutes.rows(call.store.table("doworks"))) {
                if (dowork.get("userId").getAsLong() == userId) {
                    doworks.add(dowork);
                }
            }
            doworks.sort(Comparator.comparingLong((JsonObject d) -> d.get("createTime").getAsLong()).reversed());
            JsonArray records = new JsonArray();
            for (JsonObject dowork : BookRoutes.page(doworks, call.intParam("pageIndex", 1), call.intParam("pageSize", 20))) {
                records.add(studyRecord(call, dowork));
            }
            return records;
        });

        // EpaperActions.GET_WORK_TEXT: the text answer of a submission
        server.route("/v5/epaperwork/get_work_text", call -> {
            long userId = Store.userId(call.user());
            JsonObject dowork = dowork(call, userId, call.param("doWorkId"));
            return dowork.has("userAnswer") ? dowork.get("userAnswer").getAsString() : "";
        });

        // EpaperActions.GET_WORK_ANSWERS: the answers of a submission
        server.route("/v5/epaperwork/get_work_answers", call -> {
            long userId = Store.userId(call.user());
            JsonObject dowork = dowork(call, userId, call.param("doWorkId"));
            return dowork.has("workAnswers") ? dowork.get("workAnswers") : new JsonArray();
        });

        // EpaperActions.UPLOAD_LSW_ANSWER: one recording, as base64 with its md5; a part whose
        // data does not match is kept as damaged and named for upload again at submission
        server.route("/v5/epaperwork/listenspeak/upload_answer", call -> {
            long userId = Store.userId(call.user());
            JsonObject upload = body(call);
            String uuid = string(upload, "uuid");
            if (uuid.isEmpty()) {
                throw new ApiError(1, 0, "缺少参数 uuid");
            }
            byte[] data;
            try {
                data = Base64.getDecoder().decode(string(upload, "data"));
            } catch (IllegalArgumentException e) {
                throw new ApiError(1, 0, "录音数据格式错误");
            }
            if (data.length == 0) {
                throw new ApiError(1, 0, "录音为空");
            }
            boolean intact = md5(data).equals(string(upload, "md5"))
                    && (!upload.has("size") || upload.get("size").getAsLong() == data.length);
            String versionId = string(upload, "versionId");
            String fileName = string(upload, "fileName");
            long partNo = nextId(call, "lswParts", "partNo", 1);
            // an upload again replaces the part it repeats
            JsonArray parts = call.store.table("lswParts");
            for (JsonObject old : BookRoutes.rows(parts)) {
                if (old.get("userId").getAsLong() == userId && string(old, "uuid").equals(uuid)
                        && string(old, "versionId").equals(versionId) && string(old, "fileName").equals(fileName)) {
                    parts.remove(old);
                }
            }
            JsonObject part = new JsonObject();
            part.addProperty("partId", "P" + partNo);
            part.addProperty("partNo", partNo);
            part.addProperty("userId", userId);
            part.addProperty("uuid", uuid);
            part.addProperty("versionId", versionId);
            part.addProperty("parentVersionId", string(upload, "parentVersionId"));
            part.addProperty("fileName", fileName);
            part.addProperty("size", data.length);
            part.addProperty("refScore", upload.has("refScore") ? upload.get("refScore").getAsFloat() : 0f);
            part.addProperty("score", Math.round(part.get("refScore").getAsFloat() * voicedShare(data) * 10) / 10f);
            part.addProperty("intact", intact);
            parts.add(part);
            JsonObject answer = new JsonObject();
            answer.add("partId", part.get("partId"));
            return answer;
        });

        // EpaperActions.SUBMIT_LSW_WORK: JSON body; needs every recording of the uuid uploaded
        // intact (damaged ones come back in reSubmitParts), then scores in the background
        server.route("/v5/epaperwork/listenspeak/submit_work", call -> {
            long userId = Store.userId(call.user());
            JsonObject submit = body(call);
            String uuid = string(submit, "uuid");
            if (uuid.isEmpty()) {
                throw new ApiError(1, 0, "缺少参数 uuid");
            }
            for (JsonObject done : BookRoutes.rows(call.store.table("doworks"))) {
                if (done.get("userId").getAsLong() == userId && string(done, "uuid").equals(uuid)) {
                    // submitted already (the answer was lost on the way): the same submission
                    return lswUploadResult(string(done, "doWorkId"), new JsonArray());
                }
            }
            List<JsonObject> parts = new ArrayList<>();
            JsonArray damaged = new JsonArray();
            for (JsonObject part : BookRoutes.rows(call.store.table("lswParts"))) {
                if (part.get("userId").getAsLong() == userId && string(part, "uuid").equals(uuid)) {
                    parts.add(part);
                    if (!part.get("intact").getAsBoolean()) {
                        JsonObject resubmit = new JsonObject();
                        resubmit.add("partId", part.get("partId"));
                        damaged.add(resubmit);
                    }
                }
            }
            if (damaged.size() > 0) {
                return lswUploadResult("", damaged);
            }
            int recordings = submit.has("totalRecordSize") ? submit.get("totalRecordSize").getAsInt() : 0;
            if (parts.size() < recordings) {
                throw new ApiError(1, 0, "还有" + (recordings - parts.size()) + "条录音没有上传");
            }
            JsonObject[] target = workContent(call, userId, submit);
            float score = 0;
            // the answers keep their scores, the recordings among them
            JsonArray answers = submit.has("answers") ? submit.getAsJsonArray("answers") : new JsonArray();
            for (JsonObject answer : BookRoutes.rows(answers)) {
                answer.addProperty("score", objectiveScore(answer));
                score += answer.get("score").getAsFloat();
            }
            for (JsonObject part : parts) {
                answers.add(part);
                score += part.get("score").getAsFloat();
            }
            float workScore = submit.has("workScore") ? submit.get("workScore").getAsFloat() : 0;
            if (workScore > 0) {
                score = Math.min(score, workScore);
            }
            JsonObject dowork = newDowork(call, userId, submit, target);
            dowork.addProperty("uuid", uuid);
            dowork.addProperty("status", STATUS_SCORING);
            dowork.addProperty("actualScore", 0);
            dowork.addProperty("pendingScore", score);
            dowork.addProperty("scoredAt", System.currentTimeMillis() + SCORING_MS);
            dowork.add("workAnswers", answers);
            call.store.table("doworks").add(dowork);
            recordResult(call, userId, target, dowork);
            return lswUploadResult(string(dowork, "doWorkId"), new JsonArray());
        });

        // EpaperActions.GET_LSW_SCORE: status 16 while scoring, then the score
        server.route("/v5/epaperwork/listenspeak/get_score", call -> {
            long userId = Store.userId(call.user());
            JsonObject dowork = dowork(call, userId, call.param("doworkId"));
            settleScoring(call);
            JsonObject answer = new JsonObject();
            answer.add("status", dowork.get("status"));
            answer.addProperty("score", dowork.get("status").getAsInt() == STATUS_SCORING
                    ? 0 : dowork.get("actualScore").getAsFloat());
            return answer;
        });
    }

    // ------------------------------------------------------------------ works

    /** The works given to the user (deleted ones too: the app drops them itself). */
    static List<JsonObject> worksOf(Call call, long userId) {
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject work : BookRoutes.rows(call.store.table("works"))) {
            if (givenTo(work, userId)) {
                works.add(work);
            }
        }
        return works;
    }

    private static boolean givenTo(JsonObject work, long userId) {
        for (JsonElement student : work.getAsJsonArray("students")) {
            if (student.getAsLong() == userId) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject result(Call call, long userId, JsonObject work, JsonObject content) {
        for (JsonObject result : BookRoutes.rows(call.store.table("workResults"))) {
            if (result.get("userId").getAsLong() == userId
                    && string(result, "workId").equals(string(work, "workId"))
                    && result.get("contentId").getAsInt() == content.get("contentId").getAsInt()) {
                return result;
            }
        }
        return null;
    }

    /** MyWork for the user: the work without its student list, each content with the user's result. */
    private static JsonObject myWork(Call call, JsonObject work, long userId) throws ApiError {
        JsonObject out = work.deepCopy();
        out.remove("students");
        JsonArray contents = new JsonArray();
        for (JsonElement element : work.getAsJsonArray("workContents")) {
            JsonObject content = element.getAsJsonObject().deepCopy();
            JsonObject result = result(call, userId, work, element.getAsJsonObject());
            content.addProperty("submitCount", result == null ? 0 : result.get("submitCount").getAsInt());
            content.addProperty("workStatus", result == null ? 0 : result.get("workStatus").getAsInt());
            content.addProperty("actualScore", result == null ? 0 : result.get("actualScore").getAsFloat());
            content.addProperty("doWorkId", result == null ? "0" : string(result, "doWorkId"));
            content.addProperty("commentContent", result == null ? "" : string(result, "commentContent"));
            content.addProperty("doWorkPackageUrl", "");
            content.addProperty("downloadStatus", 0);
            // a resource of a folder chapter downloads as its own package
            JsonObject book = BookRoutes.book(call, string(content, "packageId"));
            JsonObject chapter = BookRoutes.chapter(book, string(content, "cId"));
            String resourceUrl = "";
            if (chapter.get("type").getAsInt() == 1 && chapter.get("publish").getAsInt() == 1) {
                JsonObject[] resource = BookRoutes.resource(chapter, content.get("moduleId").getAsInt(),
                        string(content, "versionId"));
                resourceUrl = BookRoutes.resourse(call, book, chapter, resource[0], resource[1])
                        .get("resourceUrl").getAsString();
            }
            content.addProperty("resourceUrl", resourceUrl);
            contents.add(content);
        }
        out.add("workContents", contents);
        return out;
    }

    /**
     * {work, content} a submission is for, or {null, null} for practice outside homework
     * (workId empty or "0"). The work must be the user's, not withdrawn and not past its deadline
     * (works' dates are in seconds, as MyWork has them).
     */
    private static JsonObject[] workContent(Call call, long userId, JsonObject submit) throws ApiError {
        String workId = string(submit, "workId");
        if (workId.isEmpty() || "0".equals(workId)) {
            return new JsonObject[]{null, null};
        }
        JsonObject work = call.store.find("works", "workId", workId);
        if (work == null || !givenTo(work, userId) || work.get("isDel").getAsInt() == 1) {
            throw new ApiError(1, 0, "作业不存在或已撤回");
        }
        if (work.get("effectiveDate").getAsLong() * 1000 < System.currentTimeMillis()) {
            throw new ApiError(1, 0, "作业已过截止时间");
        }
        int contentId = submit.has("contentId") ? submit.get("contentId").getAsInt() : 0;
        String versionId = string(submit, "versionId");
        for (JsonElement element : work.getAsJsonArray("workContents")) {
            JsonObject content = element.getAsJsonObject();
            if (contentId > 0 ? content.get("contentId").getAsInt() == contentId
                    : string(content, "versionId").equals(versionId)) {
                return new JsonObject[]{work, content};
            }
        }
        throw new ApiError(1, 0, "作业中没有这项内容");
    }

    private static Object submitWork(Call call, boolean brandWork) throws ApiError {
        long userId = Store.userId(call.user());
        JsonObject answer = body(call);
        if (brandWork) {
            int brandId = answer.has("brandId") ? answer.get("brandId").getAsInt() : 0;
            if (brandId != 123 && brandId != 124) {
                throw new ApiError(1, 0, "品牌不匹配");
            }
        }
        JsonObject[] target = workContent(call, userId, answer);
        float score = 0;
        boolean scored = false;
        boolean hasNoCorrect = false;
        JsonArray workAnswers = answer.has("workAnswers") && answer.get("workAnswers").isJsonArray()
                ? answer.getAsJsonArray("workAnswers") : new JsonArray();
        for (JsonElement element : workAnswers) {
            JsonObject workAnswer = element.getAsJsonObject();
            if (workAnswer.has("assess") && workAnswer.get("assess").getAsInt() == 0) {
                hasNoCorrect = true;
            }
            if (workAnswer.has("score")) {
                score += workAnswer.get("score").getAsFloat();
                scored = true;
            }
        }
        // a reading (跟读, modules 10 and 127) has each word scored out of 100 on the device: the
        // work scores their average
        int moduleId = answer.has("moduleId") ? answer.get("moduleId").getAsInt() : 0;
        if ((moduleId == 10 || moduleId == 127) && workAnswers.size() > 0) {
            score = Math.round(score / workAnswers.size());
        }
        if (!scored && answer.has("actualScore")) {
            score = answer.get("actualScore").getAsFloat();
        }
        float workScore = answer.has("workScore") ? answer.get("workScore").getAsFloat() : 0;
        if (workScore > 0) {
            score = Math.min(score, workScore);
        }
        JsonObject dowork = newDowork(call, userId, answer, target);
        dowork.addProperty("status", hasNoCorrect ? STATUS_CORRECTING : STATUS_DONE);
        dowork.addProperty("actualScore", score);
        dowork.addProperty("userAnswer", string(answer, "userAnswer"));
        dowork.add("workAnswers", workAnswers);
        call.store.table("doworks").add(dowork);
        recordResult(call, userId, target, dowork);
        JsonObject result = new JsonObject();
        result.add("doWorkId", dowork.get("doWorkId"));
        result.addProperty("hasNoCorrect", hasNoCorrect);
        result.addProperty("score", score);
        return result;
    }

    private static JsonObject newDowork(Call call, long userId, JsonObject submit, JsonObject[] target) {
        JsonObject dowork = new JsonObject();
        dowork.addProperty("doWorkId", String.valueOf(nextId(call, "doworks", "doWorkId", 60001)));
        dowork.addProperty("userId", userId);
        dowork.addProperty("workId", target[0] == null ? "0" : string(target[0], "workId"));
        dowork.addProperty("contentId", target[1] == null ? 0 : target[1].get("contentId").getAsInt());
        for (String field : new String[]{"packageId", "cId", "versionId", "classId"}) {
            dowork.addProperty(field, string(submit, field));
        }
        dowork.addProperty("moduleId", submit.has("moduleId") ? submit.get("moduleId").getAsInt() : 0);
        dowork.addProperty("workLong", submit.has("workLong") ? submit.get("workLong").getAsInt() : 0);
        dowork.addProperty("workScore", submit.has("workScore") ? submit.get("workScore").getAsFloat() : 0);
        dowork.addProperty("createTime", System.currentTimeMillis());
        return dowork;
    }

    /** The user's result of the work content: one more submission, this one's state and score. */
    private static void recordResult(Call call, long userId, JsonObject[] target, JsonObject dowork) {
        if (target[0] == null) {
            return;
        }
        JsonObject result = result(call, userId, target[0], target[1]);
        if (result == null) {
            result = new JsonObject();
            result.addProperty("userId", userId);
            result.add("workId", target[0].get("workId"));
            result.add("contentId", target[1].get("contentId"));
            result.addProperty("submitCount", 0);
            result.addProperty("commentContent", "");
            call.store.table("workResults").add(result);
        }
        result.addProperty("submitCount", result.get("submitCount").getAsInt() + 1);
        result.add("workStatus", dowork.get("status"));
        result.add("actualScore", dowork.get("actualScore"));
        result.add("doWorkId", dowork.get("doWorkId"));
    }

    /** A submission as the study record shows it (Answer): its resource, score, state and comment. */
    static JsonObject studyRecord(Call call, JsonObject dowork) {
        JsonObject record = new JsonObject();
        for (String field : new String[]{"workId", "contentId", "packageId", "cId", "moduleId", "versionId",
                "classId", "workLong", "workScore", "actualScore", "createTime"}) {
            record.add(field, dowork.get(field));
        }
        String name = "";
        JsonObject work = call.store.find("works", "workId", string(dowork, "workId"));
        if (work != null) {
            for (JsonObject content : BookRoutes.rows(work.getAsJsonArray("workContents"))) {
                if (content.get("contentId").getAsInt() == dowork.get("contentId").getAsInt()) {
                    name = string(content, "resourceName");
                }
            }
        } else {
            try {
                JsonObject chapter = BookRoutes.chapter(BookRoutes.book(call, string(dowork, "packageId")), string(dowork, "cId"));
                name = string(BookRoutes.resource(chapter, dowork.get("moduleId").getAsInt(), string(dowork, "versionId"))[1], "resourceName");
            } catch (ApiError e) {
                // the resource is gone: the record stays, without a name
            }
        }
        record.addProperty("resourceName", name);
        int status = dowork.get("status").getAsInt();
        record.addProperty("submitStatus", 101);
        record.addProperty("workStatus", status == STATUS_DONE ? 4 : status);
        String comment = "";
        for (JsonObject result : BookRoutes.rows(call.store.table("workResults"))) {
            if (string(result, "doWorkId").equals(string(dowork, "doWorkId"))) {
                comment = string(result, "commentContent");
            }
        }
        record.addProperty("comment", comment);
        return record;
    }

    /** Finishes the listen-speak scorings whose time has come, in the submission and the result. */
    static void settleScoring(Call call) {
        long now = System.currentTimeMillis();
        for (JsonObject dowork : BookRoutes.rows(call.store.table("doworks"))) {
            if (dowork.get("status").getAsInt() != STATUS_SCORING || dowork.get("scoredAt").getAsLong() > now) {
                continue;
            }
            dowork.addProperty("status", STATUS_DONE);
            dowork.add("actualScore", dowork.get("pendingScore"));
            for (JsonObject result : BookRoutes.rows(call.store.table("workResults"))) {
                if (string(result, "doWorkId").equals(string(dowork, "doWorkId"))) {
                    result.addProperty("workStatus", STATUS_DONE);
                    result.add("actualScore", dowork.get("pendingScore"));
                }
            }
        }
    }

    private static JsonObject dowork(Call call, long userId, String doWorkId) throws ApiError {
        JsonObject dowork = call.store.find("doworks", "doWorkId", doWorkId);
        if (dowork == null || dowork.get("userId").getAsLong() != userId) {
            throw new ApiError(1, 0, "作答记录不存在");
        }
        return dowork;
    }

    /** refScore of a choice or blank answer whose every content equals its reference answer. */
    private static float objectiveScore(JsonObject answer) {
        if (!answer.has("answerContents") || !answer.get("answerContents").isJsonArray()
                || answer.getAsJsonArray("answerContents").size() == 0) {
            return 0;
        }
        for (JsonElement element : answer.getAsJsonArray("answerContents")) {
            JsonObject content = element.getAsJsonObject();
            String given = string(content, "content").trim().toLowerCase(Locale.ROOT);
            String expected = string(content, "refAnswer").trim().toLowerCase(Locale.ROOT);
            if (expected.isEmpty() || !given.equals(expected)) {
                return 0;
            }
        }
        return answer.has("refScore") ? answer.get("refScore").getAsFloat() : 0;
    }

    private static JsonObject lswUploadResult(String doworkId, JsonArray reSubmitParts) {
        JsonObject result = new JsonObject();
        result.addProperty("doworkId", doworkId);
        result.add("reSubmitParts", reSubmitParts);
        return result;
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject body(Call call) throws ApiError {
        try {
            return JsonParser.parseString(call.body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(1, 0, "请求格式错误");
        }
    }

    static String string(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** One more than the largest number in the field, at least first. */
    private static long nextId(Call call, String table, String field, long first) {
        long next = first;
        for (JsonObject row : BookRoutes.rows(call.store.table(table))) {
            if (row.has(field)) {
                try {
                    next = Math.max(next, Long.parseLong(string(row, field)) + 1);
                } catch (NumberFormatException e) {
                    // not a number: not one of ours
                }
            }
        }
        return next;
    }

    /** The share of a recording's frames that is voice, by the speech SDK stand-in's rule; silence is 0. */
    private static float voicedShare(byte[] pcm) {
        boolean[] frames = VoiceScorer.voicedFrames(pcm);
        int voiced = 0;
        for (boolean frame : frames) {
            if (frame) {
                voiced++;
            }
        }
        return frames.length == 0 ? 0 : (float) voiced / frames.length;
    }

    private static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
