/*
 * API stand-in: the epaper library. Services and who holds them, books and their catalogues,
 * modules and downloadable packages, each user's bookcase, search and hot words, the validity
 * check, scan codes, web-page packages and plans (tables of books.json), plus the file routes
 * that serve the packages and images (ResourcePackages) and the books' intro videos.
 *
 * One brand's library is served: the app sends several different values as brandId (brandId,
 * appId, its client id, even a user id for the validity check), so brandId is required where the
 * app sends it but does not filter.
 */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import stubs.api.ApiServer.ApiError;
import stubs.api.ApiServer.Call;

class BookRoutes {

    /** The grades the library lists by name; "其他" (333333) is every other grade. */
    private static final Set<String> NAMED_GRADES = new LinkedHashSet<>(Arrays.asList("1107", "1108", "1109"));
    private static final String OTHER_GRADES = "333333";

    /** Hot words offered on the search screen. */
    private static final int HOT_WORD_COUNT = 8;

    /** Error code the scan screens treat as "not one of our codes". */
    static final int INVALID_CODE = 5001;

    static void register(ApiServer server) {
        // EpaperActions.GET_SERVERS: every service of the library
        server.route("/v5/epaper/service/get_servers", call -> {
            call.user();
            call.param("brandId");
            JsonArray servers = new JsonArray();
            for (JsonElement service : call.store.table("services")) {
                servers.add(server(call, service.getAsJsonObject()));
            }
            return servers;
        });

        // EpaperActions.SEARCH_BOOK_CASE: the library by grade, service and keyword, one row per
        // book and service it is sold under
        server.route("/v5/epaper/library/search_book_case", call -> {
            long userId = Store.userId(call.user());
            call.param("brandId");
            String grade = call.param("grade", "0");
            int serviceId = call.intParam("serviceId", 0);
            String keyWords = call.param("keyWords", "").trim();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject[] row : libraryRows(call)) {
                if (gradeMatches(row[0], grade)
                        && (serviceId == 0 || row[1].get("id").getAsInt() == serviceId)
                        && keywordMatches(row[0], keyWords)) {
                    rows.add(epaperInfo(call, row[0], row[1], userId));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("product", toArray(page(rows, call.intParam("pageIndex", 1), call.intParam("pageSize", 30))));
            return answer;
        });

        // EpaperActions.SEARCH_EPAPERS: search by keyword (and grade when given); each search
        // counts toward the hot words
        server.route("/v5/epaper/library/search_epapers", call -> {
            long userId = Store.userId(call.user());
            call.param("brandId");
            // the app encodes the keyword once more before the form encoding
            String keyWords = call.param("keyWords");
            try {
                keyWords = URLDecoder.decode(keyWords, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not encoded twice: use it as it came
            }
            keyWords = keyWords.trim();
            if (keyWords.isEmpty()) {
                throw new ApiError(1, 0, "请输入搜索关键字");
            }
            String grade = call.param("grade", "0");
            countHotWord(call, keyWords);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject[] row : libraryRows(call)) {
                if (gradeMatches(row[0], grade) && keywordMatches(row[0], keyWords)) {
                    rows.add(epaperInfo(call, row[0], row[1], userId));
                }
            }
            return paging(rows, call.intParam("pIndex", 1), call.intParam("psize", 30));
        });

        // EpaperActions.GET_SEARCH_KEY_NAMES: the most searched words
        server.route("/v5/epaper/library/get_search_key_names", call -> {
            call.user();
            call.param("brandId");
            List<JsonObject> words = rows(call.store.table("hotWords"));
            words.sort(Comparator.comparingInt((JsonObject w) -> w.get("count").getAsInt()).reversed());
            JsonArray answer = new JsonArray();
            for (JsonObject word : words.subList(0, Math.min(HOT_WORD_COUNT, words.size()))) {
                JsonObject keyName = new JsonObject();
                keyName.add("keyName", word.get("keyName"));
                answer.add(keyName);
            }
            return answer;
        });

        // EpaperActions.ADD_TO_BOOKCASE: puts the book, as sold under the service, on the desk
        server.route("/v5/epaper/bookcase/add_epaper", call -> {
            long userId = Store.userId(call.user());
            call.param("brandId");
            JsonObject book = book(call, call.param("packageId"));
            int serviceId = call.intParam("serviceId", 0);
            JsonObject service = service(call, serviceId);
            if (!inService(book, serviceId)) {
                throw new ApiError(1, 0, "《" + book.get("productName").getAsString() + "》不属于“"
                        + service.get("name").getAsString() + "”");
            }
            putOnDesk(call, userId, book.get("packageId").getAsString(), serviceId);
            return epaperInfo(call, book, service, userId);
        });

        // EpaperActions.DELETE_EPAPERS: JSON body {"brandId":n,"delParam":[{"productId","serviceId"}]}
        server.route("/v5/epaper/bookcase/delete_epapers", call -> {
            long userId = Store.userId(call.user());
            JsonArray delParam = deleteList(call.body);
            int deleted = 0;
            for (JsonElement element : delParam) {
                JsonObject item = element.getAsJsonObject();
                JsonObject book = call.store.find("books", "productId", item.get("productId").getAsString());
                if (book == null) {
                    continue;
                }
                JsonObject row = bookcaseRow(call, userId, book.get("packageId").getAsString(),
                        item.get("serviceId").getAsInt());
                if (row != null) {
                    call.store.table("bookcase").remove(row);
                    deleted++;
                }
            }
            if (deleted == 0) {
                throw new ApiError(1, 0, "书桌上没有要删除的书");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("deleted", deleted);
            return answer;
        });

        // EpaperActions.GET_USER_EPAGES: the desk, newest first, paged
        server.route("/v5/epaper/bookcase/get_user_epages", call -> {
            long userId = Store.userId(call.user());
            call.param("brandId");
            List<JsonObject> desk = desk(call, userId);
            JsonObject answer = new JsonObject();
            answer.add("product", toArray(page(desk, call.intParam("pageIndex", 1), call.intParam("pageSize", 12))));
            answer.addProperty("totalCount", desk.size());
            return answer;
        });

        // EpaperActions.GET_BRAND_USER_EPAGE: the whole desk
        server.route("/v5/epaper/bookcase/get_brand_user_epage", call -> {
            long userId = Store.userId(call.user());
            call.param("brandId");
            List<JsonObject> desk = desk(call, userId);
            JsonObject answer = new JsonObject();
            answer.add("product", toArray(desk));
            answer.addProperty("totalCount", desk.size());
            return answer;
        });

        // EpaperActions.GET_EPAPER_PAGE: the books of a service, paged
        server.route("/v5/epaper/get_epaper_page", call -> {
            long userId = Store.userId(call.user());
            call.param("schoolId");
            int serviceId = call.intParam("serviceId", 0);
            JsonObject service = service(call, serviceId);
            List<JsonObject> books = new ArrayList<>();
            for (JsonElement book : call.store.table("books")) {
                if (inService(book.getAsJsonObject(), serviceId)) {
                    books.add(epaperInfo(call, book.getAsJsonObject(), service, userId));
                }
            }
            return paging(books, call.intParam("pageIndex", 1), call.intParam("pageSize", 12));
        });

        // EpaperActions.CHECK_VALIDITY: may the user use the book (goodsId), under the service
        // when one is named? Free books always; otherwise only with a held, unexpired service
        server.route("/v5/epaper/service/check_validity", call -> {
            long userId = Store.userId(call.user());
            call.param("brandId");
            String serviceTypeId = call.param("serviceTypeId", "");
            String goodsId = call.param("goodsId", "");
            JsonObject book = goodsId.isEmpty() ? null : book(call, goodsId);
            List<JsonObject> needed = new ArrayList<>();
            if (!serviceTypeId.isEmpty()) {
                int serviceId = call.intParam("serviceTypeId", 0);
                JsonObject service = service(call, serviceId);
                if (book == null || inService(book, serviceId)) {
                    needed.add(service);
                } else {
                    needed.addAll(servicesOf(call, book));
                }
            } else if (book != null) {
                needed.addAll(servicesOf(call, book));
            } else {
                throw new ApiError(1, 0, "缺少参数 goodsId");
            }
            boolean valid = book != null && book.get("isFree").getAsInt() == 1;
            JsonObject expired = null;
            for (JsonObject service : needed) {
                JsonObject holding = call.store.userService(userId, service.get("id").getAsInt());
                if (holding != null && !isExpired(holding)) {
                    valid = true;
                } else if (holding != null && expired == null) {
                    expired = holding;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("isValid", valid ? 1 : 0);
            JsonArray services = new JsonArray();
            if (valid) {
                answer.addProperty("msg", "");
            } else {
                if (expired != null) {
                    answer.addProperty("msg", "你的“" + service(call, expired.get("serviceId").getAsInt())
                            .get("name").getAsString() + "”服务已于" + expired.get("expireTime").getAsString().substring(0, 10)
                            + "到期，续费后即可使用");
                } else {
                    answer.addProperty("msg", "开通“" + names(needed) + "”服务后即可使用该资源");
                }
                for (JsonObject service : needed) {
                    JsonObject item = new JsonObject();
                    item.add("id", service.get("id"));
                    item.add("name", service.get("name"));
                    item.addProperty("logo", ResourcePackages.imageUrl(call.host, service.get("logo").getAsString()));
                    services.add(item);
                }
            }
            answer.add("services", services);
            return answer;
        });

        // EpaperActions.QUERY_PRODUCT: a book bought offline, and whether it is activated
        server.route("/v5/epaper/product/query_product", call -> {
            long userId = Store.userId(call.user());
            call.param("brandId");
            JsonObject[] product = product(call);
            JsonObject holding = call.store.userService(userId, product[1].get("id").getAsInt());
            return productAnswer(product, holding != null && !isExpired(holding));
        });

        // EpaperActions.ACTIVATE_PRODUCT: gives the user the book's service for a year and puts
        // the book on the desk
        server.route("/v5/epaper/product/activate_product", call -> {
            long userId = Store.userId(call.user());
            call.param("brandId");
            JsonObject[] product = product(call);
            int serviceId = product[1].get("id").getAsInt();
            JsonObject holding = call.store.userService(userId, serviceId);
            if (holding != null && !isExpired(holding)) {
                throw new ApiError(1, 0, "该书已激活，无需重复激活");
            }
            call.store.hold(userId, serviceId, "buy", LocalDate.now().plusYears(1) + " 23:59:59");
            putOnDesk(call, userId, product[0].get("packageId").getAsString(), serviceId);
            return productAnswer(product, true);
        });

        // EpaperActions.GET_CATELOG: the book's introduction and catalogue (a chapter's, with cId)
        server.route("/v5/epaper/get_catalogue", call -> {
            call.user();
            JsonObject book = book(call, call.param("packageId"));
            String cId = call.param("cId", "");
            JsonArray chapters = book.getAsJsonArray("chapters");
            JsonArray catalogues = new JsonArray();
            int published = 0;
            for (JsonElement element : chapters) {
                JsonObject chapter = element.getAsJsonObject();
                if (chapter.get("publish").getAsInt() == 1) {
                    published++;
                }
                if (cId.isEmpty() || cId.equals(chapter.get("id").getAsString())) {
                    catalogues.add(catalogueInfo(call, book, chapter));
                }
            }
            if (!cId.isEmpty() && catalogues.size() == 0) {
                throw new ApiError(1, 0, "章节不存在");
            }
            JsonObject packages = new JsonObject();
            packages.addProperty("package_id", Integer.parseInt(book.get("packageId").getAsString()));
            packages.add("subject_id", book.get("subjectId"));
            packages.addProperty("cover", ResourcePackages.imageUrl(call.host, book.get("cover").getAsString()));
            packages.add("watchs", book.get("watchs"));
            packages.add("book_name", book.get("productName"));
            packages.add("description", book.get("description"));
            packages.add("packageinfo", book.get("packageinfo"));
            packages.add("video", book.get("video"));
            JsonObject answer = new JsonObject();
            answer.add("packages", packages);
            answer.add("catalogues", catalogues);
            answer.addProperty("published", published);
            answer.addProperty("periods", chapters.size());
            answer.add("isdesc", book.get("isdesc"));
            return answer;
        });

        // EpaperActions.GET_MODULES: a published chapter's modules and resources, each resource
        // with the URL of its own package
        server.route("/v5/epaper/get_modules", call -> {
            call.user();
            JsonObject book = book(call, call.param("packageId"));
            JsonObject chapter = publishedChapter(book, call.param("cId"));
            return ResourcePackages.modules(call.host, book, chapter);
        });

        // EpaperActions.GET_PACKAGE_IDS: the chapters of the book the user's teachers assigned
        // (in the works given to the user), under the service when one is given
        server.route("/v5/epaper/get_assigned_chapters", call -> {
            long userId = Store.userId(call.user());
            call.param("brandId");
            JsonObject book = book(call, call.param("packageId"));
            int serviceId = call.intParam("serviceId", 0);
            Set<String> assigned = new LinkedHashSet<>();
            for (JsonObject work : WorkRoutes.worksOf(call, userId)) {
                if (work.get("isDel").getAsInt() == 1
                        || (serviceId > 0 && work.get("serviceType").getAsInt() != serviceId)) {
                    continue;
                }
                for (JsonElement content : work.getAsJsonArray("workContents")) {
                    if (content.getAsJsonObject().get("packageId").getAsString().equals(book.get("packageId").getAsString())) {
                        assigned.add(content.getAsJsonObject().get("cId").getAsString());
                    }
                }
            }
            JsonArray answer = new JsonArray();
            for (JsonElement chapter : book.getAsJsonArray("chapters")) {
                String id = chapter.getAsJsonObject().get("id").getAsString();
                if (assigned.contains(id)) {
                    answer.add(id);
                }
            }
            return answer;
        });

        // EpaperActions.GET_QR_INFO: what to download for a chapter, or for one of its resources
        // (moduleId, versionId): a resource of a folder chapter comes as its own package
        // (cType 1), anything else as the chapter package (cType 0)
        server.route("/v5/epaper/get_qr_info", call -> {
            call.user();
            JsonObject book = book(call, call.param("packageId"));
            JsonObject chapter = publishedChapter(book, call.param("cId"));
            String moduleId = call.param("moduleId", "");
            String versionId = call.param("versionId", "");
            JsonObject info = qrInfoBase(call, book, chapter, "");
            if (!moduleId.isEmpty() && !versionId.isEmpty()) {
                JsonObject[] resource = resource(chapter, call.intParam("moduleId", 0), versionId);
                if (chapter.get("type").getAsInt() == 1) {
                    JsonArray list = new JsonArray();
                    list.add(resourse(call, book, chapter, resource[0], resource[1]));
                    info.addProperty("cType", 1);
                    info.add("downLoadUrl", list.get(0).getAsJsonObject().get("resourceUrl"));
                    info.add("fileSize", list.get(0).getAsJsonObject().get("fileSize"));
                    info.addProperty("hash", ResourcePackages.hash(ResourcePackages.resourceZip(book, chapter,
                            resource[0].get("moduleId").getAsInt(), resource[1])));
                    info.add("resourceList", list);
                    return info;
                }
            }
            addChapterPackage(call, info, book, chapter);
            return info;
        });

        // EpaperActions.GET_ZIP_PACKAGES: the web-page packages for an app version (no sign-in
        // needed: the app checks them at start)
        server.route("/v5/epaper/app/get_zip_packages", call -> {
            long version;
            try {
                version = Long.parseLong(call.param("version"));
            } catch (NumberFormatException e) {
                throw new ApiError(1, 0, "版本号格式错误");
            }
            JsonArray answer = new JsonArray();
            for (JsonElement element : call.store.table("zipPackages")) {
                JsonObject zipPackage = element.getAsJsonObject();
                if (zipPackage.get("minVersion").getAsLong() > version) {
                    continue;
                }
                String digest = ResourcePackages.hash(ResourcePackages.htmlZip(zipPackage));
                JsonObject info = new JsonObject();
                info.add("repoId", zipPackage.get("repoId"));
                info.add("repoName", zipPackage.get("repoName"));
                info.addProperty("digest", digest);
                info.addProperty("url", call.host + ResourcePackages.HTML_PREFIX
                        + zipPackage.get("repoName").getAsString() + "_" + digest + ".zip");
                answer.add(info);
            }
            return answer;
        });

        // EpaperActions.GET_PLAN: the brand's activity banner
        server.route("/v5/epaper/app/get_plan", call -> {
            long userId = Store.userId(call.user());
            if (call.intParam("userId", 0) != userId) {
                throw new ApiError(1, 0, "用户不匹配");
            }
            JsonObject plan = call.store.find("plans", "brandId", call.param("brandId"));
            if (plan == null) {
                throw new ApiError(1, 0, "暂无活动");
            }
            JsonArray themes = new JsonArray();
            for (JsonElement element : plan.getAsJsonArray("themelist")) {
                JsonObject theme = element.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.add("themeID", theme.get("themeID"));
                out.addProperty("themeImgUrl", ResourcePackages.imageUrl(call.host, theme.get("themeImg").getAsString()));
                out.add("hasPreEntry", theme.get("hasPreEntry"));
                themes.add(out);
            }
            JsonObject answer = new JsonObject();
            answer.add("version", plan.get("version"));
            answer.add("themelist", themes);
            return answer;
        });

        // EpaperActions.GET_SCAN_QR_INFO: a scanned code: a chapter package (cType 0) or a list of
        // resources (cType 1); an unknown code fails with 5001
        server.route("/v5/epaper/scan/get_qr_info", call -> {
            call.user();
            String code = call.param("qrContent").trim();
            JsonObject qr = call.store.find("qrCodes", "code", code);
            if (qr == null) {
                throw new ApiError(0, INVALID_CODE, "无效的二维码");
            }
            JsonObject book = book(call, qr.get("packageId").getAsString());
            JsonObject chapter = chapter(book, qr.get("cId").getAsString());
            JsonObject info = qrInfoBase(call, book, chapter, code);
            if (qr.get("cType").getAsInt() == 1) {
                JsonArray list = new JsonArray();
                for (JsonElement element : qr.getAsJsonArray("resources")) {
                    JsonObject ref = element.getAsJsonObject();
                    JsonObject[] resource = resource(chapter, ref.get("moduleId").getAsInt(),
                            ref.get("versionId").getAsString());
                    list.add(resourse(call, book, chapter, resource[0], resource[1]));
                }
                info.addProperty("cType", 1);
                info.add("resourceList", list);
            } else {
                addChapterPackage(call, info, book, chapter);
            }
            return info;
        });

        // EpaperActions.GET_SCAN_BOOK_INFO: the book of a book code
        server.route("/v5/epaper/scan/get_book_info", call -> {
            call.user();
            JsonObject book = call.store.find("books", "packageId", call.param("packageId").trim());
            if (book == null) {
                throw new ApiError(0, INVALID_CODE, "无效的书籍码");
            }
            JsonObject qrBook = new JsonObject();
            qrBook.addProperty("packageId", Long.parseLong(book.get("packageId").getAsString()));
            qrBook.addProperty("productId", Long.parseLong(book.get("productId").getAsString()));
            qrBook.add("packageName", book.get("productName"));
            qrBook.add("bookIntro", book.get("bookIntro"));
            qrBook.addProperty("cover", ResourcePackages.imageUrl(call.host, book.get("cover").getAsString()));
            qrBook.add("gradeId", book.get("grade"));
            qrBook.add("packageType", book.get("packageType"));
            qrBook.add("periodId", book.get("period"));
            qrBook.add("subjectId", book.get("subjectId"));
            return qrBook;
        });

        // EpaperActions.GET_SCAN_EPAPER_LIST: the services a scanned book is sold under
        server.route("/v5/epaper/scan/get_epaper_list", call -> {
            call.user();
            call.param("requestCode");
            JsonObject book = book(call, call.param("packageId"));
            JsonArray answer = new JsonArray();
            for (JsonObject service : servicesOf(call, book)) {
                answer.add(server(call, service));
            }
            return answer;
        });

        // EpaperActions.GET_SCAN_BOOK_LIST: the books that carry scan codes
        server.route("/v5/epaper/scan/get_book_list", call -> {
            long userId = Store.userId(call.user());
            call.param("requestCode");
            Set<String> withCodes = new LinkedHashSet<>();
            for (JsonElement qr : call.store.table("qrCodes")) {
                withCodes.add(qr.getAsJsonObject().get("packageId").getAsString());
            }
            JsonArray answer = new JsonArray();
            for (String packageId : withCodes) {
                JsonObject book = book(call, packageId);
                answer.add(epaperInfo(call, book, servicesOf(call, book).get(0), userId));
            }
            return answer;
        });

        // the downloads: packages, web-page packages, images
        server.files(ResourcePackages.PACKAGE_PREFIX, BookRoutes::packageFile);
        server.files(ResourcePackages.HTML_PREFIX, BookRoutes::htmlFile);
        server.files(ResourcePackages.IMAGE_PREFIX, (name, store) -> name.matches("[A-Za-z0-9_]+\\.png")
                ? new ApiServer.FileAnswer(ResourcePackages.png(name), "image/png") : null);
        // the video service's files, as its player asks for a vu: the seeded data/<vu>.mp4
        server.files("/res/video/", (name, store) -> name.matches("\\w+\\.mp4") ? videoFile(name) : null);
    }

    // ------------------------------------------------------------------ files

    private static ApiServer.FileAnswer packageFile(String name, Store store) {
        // <packageId>_<cId>[_<moduleId>_<versionId>]_v<hash>.zip; a stale hash is not found
        int v = name.lastIndexOf("_v");
        if (!name.endsWith(".zip") || v < 0) {
            return null;
        }
        String hash = name.substring(v + 2, name.length() - 4);
        String[] ids = name.substring(0, v).split("_");
        JsonObject book = store.find("books", "packageId", ids[0]);
        if (book == null || (ids.length != 2 && ids.length != 4)) {
            return null;
        }
        JsonObject chapter = null;
        for (JsonElement element : book.getAsJsonArray("chapters")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(ids[1])) {
                chapter = element.getAsJsonObject();
            }
        }
        if (chapter == null || chapter.get("publish").getAsInt() != 1) {
            return null;
        }
        byte[] zip;
        if (ids.length == 2) {
            zip = ResourcePackages.chapterZip(book, chapter);
        } else {
            JsonObject[] resource;
            try {
                resource = resource(chapter, Integer.parseInt(ids[2]), ids[3]);
            } catch (ApiError | NumberFormatException e) {
                return null;
            }
            zip = ResourcePackages.resourceZip(book, chapter, resource[0].get("moduleId").getAsInt(), resource[1]);
        }
        return ResourcePackages.hash(zip).equals(hash) ? new ApiServer.FileAnswer(zip, "application/zip") : null;
    }

    private static ApiServer.FileAnswer videoFile(String name) {
        try (InputStream in = BookRoutes.class.getResourceAsStream("/" + name)) {
            return in == null ? null : new ApiServer.FileAnswer(in.readAllBytes(), "video/mp4");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static ApiServer.FileAnswer htmlFile(String name, Store store) {
        int cut = name.lastIndexOf('_');
        if (!name.endsWith(".zip") || cut < 0) {
            return null;
        }
        JsonObject zipPackage = store.find("zipPackages", "repoName", name.substring(0, cut));
        if (zipPackage == null) {
            return null;
        }
        byte[] zip = ResourcePackages.htmlZip(zipPackage);
        return ResourcePackages.hash(zip).equals(name.substring(cut + 1, name.length() - 4))
                ? new ApiServer.FileAnswer(zip, "application/zip") : null;
    }

    // ------------------------------------------------------------------ lookups

    static JsonObject book(Call call, String packageId) throws ApiError {
        JsonObject book = call.store.find("books", "packageId", packageId);
        if (book == null) {
            throw new ApiError(1, 0, "书籍不存在");
        }
        return book;
    }

    static JsonObject chapter(JsonObject book, String cId) throws ApiError {
        for (JsonElement chapter : book.getAsJsonArray("chapters")) {
            if (chapter.getAsJsonObject().get("id").getAsString().equals(cId)) {
                return chapter.getAsJsonObject();
            }
        }
        throw new ApiError(1, 0, "章节不存在");
    }

    static JsonObject publishedChapter(JsonObject book, String cId) throws ApiError {
        JsonObject chapter = chapter(book, cId);
        if (chapter.get("publish").getAsInt() != 1) {
            throw new ApiError(1, 0, "该章节尚未发布，敬请期待");
        }
        return chapter;
    }

    /** {module, resource} of a chapter. */
    static JsonObject[] resource(JsonObject chapter, int moduleId, String versionId) throws ApiError {
        for (JsonElement m : chapter.getAsJsonArray("modules")) {
            JsonObject module = m.getAsJsonObject();
            if (module.get("moduleId").getAsInt() != moduleId) {
                continue;
            }
            for (JsonElement r : module.getAsJsonArray("resources")) {
                if (r.getAsJsonObject().get("versionId").getAsString().equals(versionId)) {
                    return new JsonObject[]{module, r.getAsJsonObject()};
                }
            }
        }
        throw new ApiError(1, 0, "资源不存在");
    }

    static JsonObject service(Call call, int serviceId) throws ApiError {
        JsonObject service = call.store.find("services", "id", String.valueOf(serviceId));
        if (service == null) {
            throw new ApiError(1, 0, "服务不存在");
        }
        return service;
    }

    static boolean inService(JsonObject book, int serviceId) {
        for (JsonElement id : book.getAsJsonArray("services")) {
            if (id.getAsInt() == serviceId) {
                return true;
            }
        }
        return false;
    }

    static List<JsonObject> servicesOf(Call call, JsonObject book) throws ApiError {
        List<JsonObject> services = new ArrayList<>();
        for (JsonElement id : book.getAsJsonArray("services")) {
            services.add(service(call, id.getAsInt()));
        }
        return services;
    }

    private static boolean isExpired(JsonObject holding) {
        return LocalDate.parse(holding.get("expireTime").getAsString().substring(0, 10)).isBefore(LocalDate.now());
    }

    private static JsonObject bookcaseRow(Call call, long userId, String packageId, int serviceId) {
        for (JsonElement element : call.store.table("bookcase")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("userId").getAsLong() == userId && row.get("packageId").getAsString().equals(packageId)
                    && row.get("serviceId").getAsInt() == serviceId) {
                return row;
            }
        }
        return null;
    }

    /** Puts the book, as sold under the service, on the user's desk unless it is there. */
    private static void putOnDesk(Call call, long userId, String packageId, int serviceId) {
        if (bookcaseRow(call, userId, packageId, serviceId) == null) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", userId);
            row.addProperty("packageId", packageId);
            row.addProperty("serviceId", serviceId);
            row.addProperty("addTime", System.currentTimeMillis());
            call.store.table("bookcase").add(row);
        }
    }

    /** The user's desk as EpaperInfo, newest first. */
    private static List<JsonObject> desk(Call call, long userId) throws ApiError {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : call.store.table("bookcase")) {
            if (element.getAsJsonObject().get("userId").getAsLong() == userId) {
                rows.add(element.getAsJsonObject());
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> row.get("addTime").getAsLong()).reversed());
        List<JsonObject> desk = new ArrayList<>();
        for (JsonObject row : rows) {
            desk.add(epaperInfo(call, book(call, row.get("packageId").getAsString()),
                    service(call, row.get("serviceId").getAsInt()), userId));
        }
        return desk;
    }

    /** Every {book, service} pair of the library, in seed order. */
    private static List<JsonObject[]> libraryRows(Call call) throws ApiError {
        List<JsonObject[]> rows = new ArrayList<>();
        for (JsonElement element : call.store.table("books")) {
            JsonObject book = element.getAsJsonObject();
            for (JsonObject service : servicesOf(call, book)) {
                rows.add(new JsonObject[]{book, service});
            }
        }
        return rows;
    }

    private static boolean gradeMatches(JsonObject book, String grade) {
        if (grade.isEmpty() || "0".equals(grade)) {
            return true;
        }
        String bookGrade = book.get("grade").getAsString();
        return OTHER_GRADES.equals(grade) ? !NAMED_GRADES.contains(bookGrade) : grade.equals(bookGrade);
    }

    private static boolean keywordMatches(JsonObject book, String keyWords) {
        if (keyWords.isEmpty()) {
            return true;
        }
        String word = keyWords.toLowerCase(Locale.ROOT);
        if (book.get("productName").getAsString().toLowerCase(Locale.ROOT).contains(word)) {
            return true;
        }
        for (JsonElement key : book.getAsJsonArray("keyWords")) {
            String k = key.getAsString().toLowerCase(Locale.ROOT);
            if (k.contains(word) || word.contains(k)) {
                return true;
            }
        }
        return false;
    }

    private static void countHotWord(Call call, String keyWords) {
        JsonObject word = call.store.find("hotWords", "keyName", keyWords);
        if (word == null) {
            word = new JsonObject();
            word.addProperty("keyName", keyWords);
            word.addProperty("count", 0);
            call.store.table("hotWords").add(word);
        }
        word.addProperty("count", word.get("count").getAsInt() + 1);
    }

    private static JsonArray deleteList(String body) throws ApiError {
        try {
            JsonElement delParam = JsonParser.parseString(body).getAsJsonObject().get("delParam");
            if (delParam != null && delParam.isJsonPrimitive()) {
                // the app falls back to sending the list as a JSON string
                delParam = JsonParser.parseString(delParam.getAsString());
            }
            if (delParam == null || !delParam.isJsonArray() || delParam.getAsJsonArray().size() == 0) {
                throw new ApiError(1, 0, "请选择要删除的书");
            }
            return delParam.getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(1, 0, "请求格式错误");
        }
    }

    /** {book, service} named by productId and serviceId. */
    private static JsonObject[] product(Call call) throws ApiError {
        JsonObject book = call.store.find("books", "productId", call.param("productId"));
        if (book == null) {
            throw new ApiError(1, 0, "书籍不存在");
        }
        int serviceId = call.intParam("serviceId", 0);
        JsonObject service = service(call, serviceId);
        if (!inService(book, serviceId)) {
            throw new ApiError(1, 0, "该书不属于此服务");
        }
        return new JsonObject[]{book, service};
    }

    private static JsonObject productAnswer(JsonObject[] product, boolean activated) {
        JsonObject answer = new JsonObject();
        answer.add("productId", product[0].get("productId"));
        answer.add("packageId", product[0].get("packageId"));
        answer.add("productName", product[0].get("productName"));
        answer.add("serviceId", product[1].get("id"));
        answer.add("serviceName", product[1].get("name"));
        answer.addProperty("activated", activated ? 1 : 0);
        return answer;
    }

    private static String names(List<JsonObject> services) {
        StringBuilder names = new StringBuilder();
        for (JsonObject service : services) {
            if (names.length() > 0) {
                names.append("”或“");
            }
            names.append(service.get("name").getAsString());
        }
        return names.toString();
    }

    // ------------------------------------------------------------------ answers

    /** EpaperInfo.Server */
    static JsonObject server(Call call, JsonObject service) {
        JsonObject server = new JsonObject();
        server.add("id", service.get("id"));
        server.add("name", service.get("name"));
        server.addProperty("logo", ResourcePackages.imageUrl(call.host, service.get("logo").getAsString()));
        server.add("required", service.get("required"));
        return server;
    }

    /** EpaperInfo of a book as sold under a service; isBookCase for this user. */
    static JsonObject epaperInfo(Call call, JsonObject book, JsonObject service, long userId) {
        String packageId = book.get("packageId").getAsString();
        int published = 0;
        for (JsonElement chapter : book.getAsJsonArray("chapters")) {
            published += chapter.getAsJsonObject().get("publish").getAsInt();
        }
        JsonObject info = new JsonObject();
        info.addProperty("packageId", packageId);
        info.add("productId", book.get("productId"));
        info.add("productName", book.get("productName"));
        info.addProperty("cover", ResourcePackages.imageUrl(call.host, book.get("cover").getAsString()));
        info.add("bookIntro", book.get("bookIntro"));
        info.add("grade", book.get("grade"));
        info.add("packageType", book.get("packageType"));
        info.add("period", book.get("period"));
        info.add("subjectId", book.get("subjectId"));
        info.add("isFree", book.get("isFree"));
        info.add("required", book.get("required"));
        info.addProperty("size", published);
        info.addProperty("isBookCase",
                bookcaseRow(call, userId, packageId, service.get("id").getAsInt()) != null ? 1 : 0);
        info.add("server", server(call, service));
        return info;
    }

    /** CatalogueInfo: a published file chapter carries its package's URL, hash and size. */
    private static JsonObject catalogueInfo(Call call, JsonObject book, JsonObject chapter) {
        JsonObject info = new JsonObject();
        info.add("id", chapter.get("id"));
        info.add("name", chapter.get("name"));
        info.add("type", chapter.get("type"));
        info.addProperty("hash", "");
        info.addProperty("downLoadUrl", "");
        info.addProperty("fileSize", "");
        if (chapter.get("type").getAsInt() == 0) {
            addChapterPackage(call, info, book, chapter);
        }
        info.add("children", new JsonArray());
        return info;
    }

    /** The part of EpaperQRInfo that names the book and chapter. */
    private static JsonObject qrInfoBase(Call call, JsonObject book, JsonObject chapter, String code) {
        JsonObject info = new JsonObject();
        info.addProperty("cType", 0);
        info.add("packageId", book.get("packageId"));
        info.add("packageName", book.get("productName"));
        info.addProperty("packageCover", ResourcePackages.imageUrl(call.host, book.get("cover").getAsString()));
        info.add("cId", chapter.get("id"));
        info.add("codeName", chapter.get("name"));
        info.add("subjectId", book.get("subjectId"));
        info.add("isPublish", chapter.get("publish"));
        info.addProperty("url", code);
        info.addProperty("downLoadUrl", "");
        info.addProperty("fileSize", "");
        info.addProperty("hash", "");
        info.add("resourceList", new JsonArray());
        return info;
    }

    private static void addChapterPackage(Call call, JsonObject info, JsonObject book, JsonObject chapter) {
        if (chapter.get("publish").getAsInt() != 1) {
            return;
        }
        byte[] zip = ResourcePackages.chapterZip(book, chapter);
        String hash = ResourcePackages.hash(zip);
        info.addProperty("downLoadUrl", call.host + ResourcePackages.PACKAGE_PREFIX
                + ResourcePackages.chapterZipName(book.get("packageId").getAsString(), chapter.get("id").getAsString(), hash));
        info.addProperty("fileSize", ResourcePackages.sizeText(zip.length));
        info.addProperty("hash", hash);
    }

    /** Resourse: one resource with the URL of its own package. */
    static JsonObject resourse(Call call, JsonObject book, JsonObject chapter, JsonObject module, JsonObject resource) {
        int moduleId = module.get("moduleId").getAsInt();
        String versionId = resource.get("versionId").getAsString();
        byte[] zip = ResourcePackages.resourceZip(book, chapter, moduleId, resource);
        JsonObject out = new JsonObject();
        out.addProperty("resourceUrl", call.host + ResourcePackages.PACKAGE_PREFIX
                + ResourcePackages.resourceZipName(book.get("packageId").getAsString(), chapter.get("id").getAsString(),
                moduleId, versionId, ResourcePackages.hash(zip)));
        out.addProperty("fileSize", ResourcePackages.sizeText(zip.length));
        out.addProperty("moduleId", moduleId);
        out.add("moduleName", module.get("moduleName"));
        out.add("resourceName", resource.get("resourceName"));
        out.add("resourceType", resource.get("resourceType"));
        out.addProperty("versionId", versionId);
        return out;
    }

    // ------------------------------------------------------------------ paging

    static List<JsonObject> rows(JsonArray table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    /** Page pageIndex (from 1) of pageSize rows; empty past the end. */
    static <T> List<T> page(List<T> rows, int pageIndex, int pageSize) throws ApiError {
        if (pageIndex < 1 || pageSize < 1) {
            throw new ApiError(1, 0, "分页参数错误");
        }
        int from = (pageIndex - 1) * pageSize;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + pageSize));
    }

    /** BasePaging: the page as "product" and the total. */
    static JsonObject paging(List<JsonObject> rows, int pageIndex, int pageSize) throws ApiError {
        JsonObject answer = new JsonObject();
        answer.add("product", toArray(page(rows, pageIndex, pageSize)));
        answer.addProperty("totalCount", rows.size());
        return answer;
    }

    static JsonArray toArray(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }
}
