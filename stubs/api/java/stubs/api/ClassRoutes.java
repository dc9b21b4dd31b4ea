/*
 * API stand-in: schools and classes of the "me" module (MeAction's relation and class URLs).
 * Tables (data/classes.json): schools, classes (with their invite code, applyCode) and
 * classMembers (one row per user in a class: rote 1 student, 2 teacher; isAdmin 1 the head
 * teacher; state 1 in the class). Users come from users.json (schoolId is the user's own
 * school). One brand is served, so the brandId the app sends selects nothing.
 */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import stubs.api.ApiServer.ApiError;

class ClassRoutes {

    private static final String ALREADY_MEMBER = "已经是该班级成员";

    static void register(ApiServer server) {
        // MeAction.ACTION_GET_SCHOOL_INFO: the user's own school, then those of the user's classes
        server.route("/v4/relation/school/get_my_school", call -> {
            JsonObject user = call.user();
            List<Long> schoolIds = new ArrayList<>();
            if (user.has("schoolId")) {
                schoolIds.add(user.get("schoolId").getAsLong());
            }
            for (JsonObject clazz : classesOf(call.store, Store.userId(user), 0)) {
                long schoolId = clazz.get("schoolId").getAsLong();
                if (!schoolIds.contains(schoolId)) {
                    schoolIds.add(schoolId);
                }
            }
            JsonArray schools = new JsonArray();
            for (long schoolId : schoolIds) {
                JsonObject school = call.store.find("schools", "schoolId", String.valueOf(schoolId));
                if (school != null) {
                    schools.add(school.deepCopy());
                }
            }
            return schools;
        });

        // MeAction.ACTION_GET_CLASS_LIST: the classes the user is in
        server.route("/v4/relation/class/get_my_classes", call -> {
            JsonObject user = call.user();
            JsonArray classes = new JsonArray();
            for (JsonObject clazz : classesOf(call.store, Store.userId(user), 0)) {
                classes.add(classJson(call.store, clazz, "members"));
            }
            return classes;
        });

        // MeAction.ACTION_GET_CLASS_LIST_BY_MOBILE: the classes the teacher with this mobile teaches
        server.route("/v5/class/get_my_classes_by_mobile", call -> {
            call.user();
            JsonObject teacher = call.store.find("users", "mobile", call.param("mobile"));
            if (teacher == null) {
                throw new ApiError(1, 0, "该手机号没有对应的老师");
            }
            JsonArray classes = new JsonArray();
            for (JsonObject clazz : classesOf(call.store, Store.userId(teacher), 2)) {
                classes.add(classJson(call.store, clazz, "members"));
            }
            return classes;
        });

        // MeAction.ACTION_GET_CLASS_INFO and ACTION_JOIN_CLASS share this URL: isJoin 0 looks the
        // invite code's class up, 1 joins it as a student
        server.route("/v4/relation/class/join_by_code", call -> {
            JsonObject user = call.user();
            String applyCode = call.param("applyCode").trim();
            JsonObject clazz = null;
            for (JsonElement row : call.store.table("classes")) {
                if (row.getAsJsonObject().get("applyCode").getAsString().equalsIgnoreCase(applyCode)) {
                    clazz = row.getAsJsonObject();
                    break;
                }
            }
            if (clazz == null) {
                throw new ApiError(1, 0, "邀请码不存在，请核对后重新输入");
            }
            if ("1".equals(call.param("isJoin", "0"))) {
                join(call.store, clazz, Store.userId(user), 1);
            }
            return classJson(call.store, clazz, "members");
        });

        // MeAction.ACTION_JOIN_CLASS_BY_ID: joins the class; a non-zero oldClassId is left (转班)
        server.route("/v5/class/join_class_by_Id", call -> {
            JsonObject user = call.user();
            JsonObject clazz = call.store.find("classes", "id", call.param("classId"));
            if (clazz == null) {
                throw new ApiError(1, 0, "班级不存在");
            }
            int rote = call.intParam("rote", 1);
            if (rote != 1) {
                throw new ApiError(1, 0, "只能以学生身份加入班级");
            }
            long oldClassId = Long.parseLong(call.param("oldClassId", "0"));
            join(call.store, clazz, Store.userId(user), rote);
            if (oldClassId > 0 && oldClassId != clazz.get("id").getAsLong()) {
                Iterator<JsonElement> rows = call.store.table("classMembers").iterator();
                while (rows.hasNext()) {
                    JsonObject member = rows.next().getAsJsonObject();
                    if (member.get("classId").getAsLong() == oldClassId
                            && member.get("userId").getAsLong() == Store.userId(user)) {
                        rows.remove();
                    }
                }
            }
            return classJson(call.store, clazz, "members");
        });

        // MeAction.ACTION_GET_CLASS_DETAIL: the class with its school, grade and members
        server.route("/v5/class/get_class_by_classId", call -> {
            call.user();
            JsonObject clazz = call.store.find("classes", "id", call.param("classId"));
            if (clazz == null) {
                throw new ApiError(1, 0, "班级不存在");
            }
            return classJson(call.store, clazz, "member");
        });

        // MeAction.ACTION_GET_CLASS_MEMBERS: the members of one role (rote) and state
        server.route("/v4/relation/class/get_members", call -> {
            call.user();
            String classId = call.param("classId");
            if (call.store.find("classes", "id", classId) == null) {
                throw new ApiError(1, 0, "班级不存在");
            }
            int rote = call.intParam("rote", 1);
            int state = call.intParam("state", 1);
            JsonArray members = new JsonArray();
            for (JsonElement row : call.store.table("classMembers")) {
                JsonObject member = row.getAsJsonObject();
                if (member.get("classId").getAsString().equals(classId)
                        && member.get("rote").getAsInt() == rote
                        && member.get("state").getAsInt() == state) {
                    JsonObject user = call.store.find("users", "userId", member.get("userId").getAsString());
                    if (user != null) {
                        JsonObject classMember = new JsonObject();
                        classMember.add("avatar", user.get("avatar"));
                        classMember.add("userName", user.get("realName"));
                        members.add(classMember);
                    }
                }
            }
            return members;
        });
    }

    /**
     * The classes the user is in (state 1), in the role given, or in any role for 0.
     */
    private static List<JsonObject> classesOf(Store store, long userId, int rote) {
        List<JsonObject> classes = new ArrayList<>();
        for (JsonElement row : store.table("classMembers")) {
            JsonObject member = row.getAsJsonObject();
            if (member.get("userId").getAsLong() == userId && member.get("state").getAsInt() == 1
                    && (rote == 0 || member.get("rote").getAsInt() == rote)) {
                JsonObject clazz = store.find("classes", "id", member.get("classId").getAsString());
                if (clazz != null && !classes.contains(clazz)) {
                    classes.add(clazz);
                }
            }
        }
        return classes;
    }

    private static void join(Store store, JsonObject clazz, long userId, int rote) throws ApiError {
        long classId = clazz.get("id").getAsLong();
        for (JsonElement row : store.table("classMembers")) {
            JsonObject member = row.getAsJsonObject();
            if (member.get("classId").getAsLong() == classId && member.get("userId").getAsLong() == userId
                    && member.get("state").getAsInt() == 1) {
                throw new ApiError(1, 0, ALREADY_MEMBER);
            }
        }
        JsonObject member = new JsonObject();
        member.addProperty("classId", classId);
        member.addProperty("userId", userId);
        member.addProperty("rote", rote);
        member.addProperty("isAdmin", 0);
        member.addProperty("state", 1);
        store.table("classMembers").add(member);
    }

    /**
     * A class as the app reads it (Clazz): its school, and its members (Member) under the given
     * key, "members" in lists and "member" in the details.
     */
    private static JsonObject classJson(Store store, JsonObject clazz, String membersKey) {
        JsonObject json = new JsonObject();
        for (String field : new String[]{"id", "className", "classAvatar", "gradeId", "gradeName"}) {
            json.add(field, clazz.get(field));
        }
        JsonObject school = store.find("schools", "schoolId", clazz.get("schoolId").getAsString());
        if (school != null) {
            json.add("schoolName", school.get("schoolName"));
            json.add("school", school.deepCopy());
        }
        JsonArray members = new JsonArray();
        for (JsonElement row : store.table("classMembers")) {
            JsonObject member = row.getAsJsonObject();
            if (member.get("classId").getAsLong() == clazz.get("id").getAsLong() && member.get("state").getAsInt() == 1) {
                JsonObject user = store.find("users", "userId", member.get("userId").getAsString());
                if (user != null) {
                    JsonObject memberJson = new JsonObject();
                    memberJson.add("rote", member.get("rote"));
                    memberJson.add("isAdmin", member.get("isAdmin"));
                    memberJson.add("userName", user.get("realName"));
                    memberJson.add("mobile", user.get("mobile"));
                    members.add(memberJson);
                }
            }
        }
        json.add(membersKey, members);
        return json;
    }
}
