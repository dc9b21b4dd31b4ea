/*
 * API stand-in: the content server's downloadable files. It builds, from the seeded books, the
 * zip packages the app downloads and unpacks (a whole chapter, or one resource of a chapter), the
 * web-page packages (zipPackages), the short WAV audio inside them and the cover and logo images.
 *
 * Package layout. The app unpacks every book package into one folder, the resource root, so the
 * paths inside a zip are relative to that root, and the paths inside the JSON files are too:
 *
 *   <packageId>/<cId>/main.json                            Main {catalogueFile, jsonVersion}
 *   <packageId>/<cId>/catalogue.json                       List<Module> of the chapter
 *   <packageId>/<cId>/resource/<moduleId>/<versionId>/resource.json    one resource's content
 *   <packageId>/<cId>/resource/<moduleId>/<versionId>/media/<file>.wav its audio
 *
 * A chapter zip holds all four kinds of file. A resource zip (a module package) is laid out on
 * its own, as the app's FilePaths has it:
 *
 *   <packageId>/<cId>/<moduleId>/<versionId>/resource.json  media/<file>.wav  resource/ (papers)
 *
 * Main.catalogueFile and ModuleContent.resourceFile are these root-relative paths, and so are the
 * audio paths inside resource.json ("{media}" in the seed).
 */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ResourcePackages {

    /** Where the file routes serve from. */
    static final String PACKAGE_PREFIX = "/res/pkg/";
    static final String HTML_PREFIX = "/res/html/";
    static final String IMAGE_PREFIX = "/res/img/";

    /** Fixed entry time, so that the same content always gives the same zip and hash. */
    private static final long ENTRY_TIME = 1577836800000L;

    // ------------------------------------------------------------------ layout

    static String chapterDir(String packageId, String cId) {
        return packageId + "/" + cId;
    }

    static String mainJsonPath(String packageId, String cId) {
        return chapterDir(packageId, cId) + "/main.json";
    }

    static String catalogueJsonPath(String packageId, String cId) {
        return chapterDir(packageId, cId) + "/catalogue.json";
    }

    static String resourceDir(String packageId, String cId, int moduleId, String versionId) {
        return chapterDir(packageId, cId) + "/resource/" + moduleId + "/" + versionId;
    }

    static String resourceJsonPath(String packageId, String cId, int moduleId, String versionId) {
        return resourceDir(packageId, cId, moduleId, versionId) + "/resource.json";
    }

    // ------------------------------------------------------------------ names and URLs

    /**
     * The file name of a chapter package. The app names its local copy after the part before
     * "_v", so the ids are digits and the version (the content hash) comes last.
     */
    static String chapterZipName(String packageId, String cId, String hash) {
        return packageId + "_" + cId + "_v" + hash + ".zip";
    }

    static String resourceZipName(String packageId, String cId, int moduleId, String versionId, String hash) {
        return packageId + "_" + cId + "_" + moduleId + "_" + versionId + "_v" + hash + ".zip";
    }

    static String imageUrl(String host, String name) {
        return name == null || name.isEmpty() ? "" : host + IMAGE_PREFIX + name;
    }

    // ------------------------------------------------------------------ packages

    /** A chapter package: main json, catalogue json and every resource of the chapter. */
    static byte[] chapterZip(JsonObject book, JsonObject chapter) {
        String packageId = book.get("packageId").getAsString();
        String cId = chapter.get("id").getAsString();
        Zip zip = new Zip();
        JsonObject main = new JsonObject();
        main.addProperty("catalogueFile", catalogueJsonPath(packageId, cId));
        main.addProperty("jsonVersion", book.get("jsonVersion").getAsString());
        zip.add(mainJsonPath(packageId, cId), main.toString().getBytes(StandardCharsets.UTF_8));
        zip.add(catalogueJsonPath(packageId, cId),
                modules(null, book, chapter).toString().getBytes(StandardCharsets.UTF_8));
        for (JsonElement module : chapter.getAsJsonArray("modules")) {
            int moduleId = module.getAsJsonObject().get("moduleId").getAsInt();
            for (JsonElement resource : module.getAsJsonObject().getAsJsonArray("resources")) {
                addResource(zip, resourceDir(packageId, cId, moduleId,
                        resource.getAsJsonObject().get("versionId").getAsString()), resource.getAsJsonObject());
            }
        }
        return zip.finish();
    }

    /** A resource package: one resource's folder, with an empty folder for papers. */
    static byte[] resourceZip(JsonObject book, JsonObject chapter, int moduleId, JsonObject resource) {
        Zip zip = new Zip();
        String dir = chapterDir(book.get("packageId").getAsString(), chapter.get("id").getAsString())
                + "/" + moduleId + "/" + resource.get("versionId").getAsString();
        addResource(zip, dir, resource);
        zip.add(dir + "/resource/", new byte[0]);
        return zip.finish();
    }

    /** A web-page package: its files at the top of the zip (the app unpacks it into its own folder). */
    static byte[] htmlZip(JsonObject zipPackage) {
        Zip zip = new Zip();
        for (java.util.Map.Entry<String, JsonElement> file : zipPackage.getAsJsonObject("files").entrySet()) {
            zip.add(file.getKey(), file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        }
        return zip.finish();
    }

    /** resource.json and media/ of a resource, in the folder dir. */
    private static void addResource(Zip zip, String dir, JsonObject resource) {
        String media = dir + "/media";
        String content = resource.get("content").toString().replace("{media}", media);
        zip.add(dir + "/resource.json", content.getBytes(StandardCharsets.UTF_8));
        if (resource.has("audio")) {
            for (JsonElement audio : resource.getAsJsonArray("audio")) {
                JsonObject clip = audio.getAsJsonObject();
                zip.add(media + "/" + clip.get("file").getAsString(),
                        wav(clip.get("hz").getAsInt(), clip.has("ms") ? clip.get("ms").getAsInt() : 400));
            }
        }
    }

    /**
     * A chapter's modules as the app reads them (List<Module>). With a host, each resource carries
     * the URL of its own package; inside a package (host null) the URL is left empty.
     */
    static JsonArray modules(String host, JsonObject book, JsonObject chapter) {
        String packageId = book.get("packageId").getAsString();
        String cId = chapter.get("id").getAsString();
        JsonArray modules = new JsonArray();
        for (JsonElement element : chapter.getAsJsonArray("modules")) {
            JsonObject module = element.getAsJsonObject();
            int moduleId = module.get("moduleId").getAsInt();
            JsonObject moduleInfo = new JsonObject();
            moduleInfo.addProperty("moduleId", moduleId);
            moduleInfo.addProperty("moduleName", module.get("moduleName").getAsString());
            JsonArray resourceList = new JsonArray();
            for (JsonElement r : module.getAsJsonArray("resources")) {
                JsonObject resource = r.getAsJsonObject();
                String versionId = resource.get("versionId").getAsString();
                JsonObject content = new JsonObject();
                content.addProperty("isDeleted", resource.has("isDeleted") ? resource.get("isDeleted").getAsString() : "0");
                content.addProperty("resourceName", resource.get("resourceName").getAsString());
                content.addProperty("resourceType", resource.get("resourceType").getAsString());
                content.addProperty("versionId", versionId);
                content.addProperty("parentVersionId", resource.has("parentVersionId")
                        ? resource.get("parentVersionId").getAsString() : "0");
                content.addProperty("resourceFile", resourceJsonPath(packageId, cId, moduleId, versionId));
                if (host != null) {
                    byte[] zip = resourceZip(book, chapter, moduleId, resource);
                    content.addProperty("resourceUrl", host + PACKAGE_PREFIX
                            + resourceZipName(packageId, cId, moduleId, versionId, hash(zip)));
                    content.addProperty("fileSize", sizeText(zip.length));
                } else {
                    content.addProperty("resourceUrl", "");
                    content.addProperty("fileSize", "");
                }
                resourceList.add(content);
            }
            JsonObject out = new JsonObject();
            out.add("moduleInfo", moduleInfo);
            out.add("resourceList", resourceList);
            modules.add(out);
        }
        return modules;
    }

    // ------------------------------------------------------------------ helpers

    /** Version of a package: the first 16 hex digits of its SHA-1. */
    static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i] & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "0.12 MB", as the app shows sizes; at least 0.01. */
    static String sizeText(long bytes) {
        double mb = Math.max(bytes / 1048576.0, 0.01);
        return String.format(Locale.US, "%.2f MB", mb);
    }

    /** A short tone: 8 kHz, 16-bit mono PCM WAV with a soft start and end. */
    static byte[] wav(int hz, int ms) {
        int rate = 8000;
        int samples = rate * ms / 1000;
        int fade = rate / 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
        writeAscii(out, "RIFF");
        writeLe(out, 36 + samples * 2, 4);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, rate, 4);
        writeLe(out, rate * 2, 4);
        writeLe(out, 2, 2);
        writeLe(out, 16, 2);
        writeAscii(out, "data");
        writeLe(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            double envelope = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            int value = (int) Math.round(Math.sin(2 * Math.PI * hz * i / rate) * 9000 * envelope);
            writeLe(out, value, 2);
        }
        return out.toByteArray();
    }

    /** A plain image of one colour, derived from its name; covers are 150x210, others 96x96. */
    static byte[] png(String name) {
        int width = name.startsWith("cover") ? 150 : name.startsWith("theme") ? 320 : 96;
        int height = name.startsWith("cover") ? 210 : name.startsWith("theme") ? 120 : 96;
        int seed = name.hashCode();
        int r = 80 + Math.abs(seed % 150);
        int g = 80 + Math.abs((seed / 150) % 150);
        int b = 80 + Math.abs((seed / 22500) % 150);
        byte[] raw = new byte[height * (1 + width * 3)];
        int p = 0;
        for (int y = 0; y < height; y++) {
            raw[p++] = 0;
            for (int x = 0; x < width; x++) {
                raw[p++] = (byte) r;
                raw[p++] = (byte) g;
                raw[p++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeBe(header, width);
        writeBe(header, height);
        header.write(8);
        header.write(2);
        header.write(0);
        header.write(0);
        header.write(0);
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        writeBe(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeBe(out, (int) crc.getValue());
    }

    private static void writeBe(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >>> (8 * i));
        }
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    /** A zip written in memory with fixed entry times. */
    private static class Zip {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final ZipOutputStream out = new ZipOutputStream(bytes);

        void add(String path, byte[] data) {
            try {
                ZipEntry entry = new ZipEntry(path);
                entry.setTime(ENTRY_TIME);
                out.putNextEntry(entry);
                out.write(data);
                out.closeEntry();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        byte[] finish() {
            try {
                out.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }
    }
}
