/*
 * Builds the string keys under which a practice's local state is stored. It starts from one
 * download, module, resource index and work id, and resourceKey joins them into a shared body. The
 * uuid key ends with the work mode and UserPrefStore's user suffix. The two list keys end with a
 * uuid instead. A caller therefore reads the uuid under the first key and then reaches both answer
 * lists with it.
 */
package com.caldario.epaper.modules.epaper.util;

import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.epaper.util.download.DownLoadInfo;

/**
 * Keys under which a practice's local state is saved: the answer uuid of a resource (kept in the
 * shared preferences, so it carries the signed-in user's id), and the lists of recorded answers
 * (saved through UserPrefStore, which adds the user's id itself).
 */
public class SaveKeyUtils {

    /**
     * 跟读作答的 uuid：per user, resource, work and mode.
     */
    public static String getUuidKey(DownLoadInfo info, Module module, int resourceIndex, String workId, int workMode) {
        // Each work mode of the same resource gets its own uuid, so the answer lists of two modes
        // never share a key.
        return "SHARE_KEY_WORD_UUID_" + resourceKey(info, module, resourceIndex, workId) + "_" + workMode
                + UserPrefStore.getInstance().getUserKeySuffix(true);
    }

    /**
     * 跟读答案列表
     */
    public static String getAnswerListKey(DownLoadInfo info, Module module, int resourceIndex, String workId, String uuid) {
        // The same body and uuid as getSavedListKey, told apart only by the tag in front.
        return "SHARE_KEY_WORD_ANSWER_LIST_" + resourceKey(info, module, resourceIndex, workId) + "_" + uuid;
    }

    /**
     * 已保存的跟读答案列表
     */
    public static String getSavedListKey(DownLoadInfo info, Module module, int resourceIndex, String workId, String uuid) {
        return "SHARE_KEY_WORD_SAVED_LIST_" + resourceKey(info, module, resourceIndex, workId) + "_" + uuid;
    }

    /**
     * book_chapter_module_version_work of one resource. A resource downloaded on its own (type 1)
     * is named by its download; otherwise by the module and the index in its resource list, the
     * download giving the book and chapter.
     */
    static String resourceKey(DownLoadInfo info, Module module, int resourceIndex, String workId) {
        // When info is null, string concatenation writes each missing id as "null". With info and
        // module both null the key is "null_null_null_null_" followed by the work id.
        String bookId = info != null ? info.getBookId() : null;
        String chapterId = info != null ? info.getChapterId() : null;
        String moduleId = info != null ? info.getModuleId() : null;
        String versionId = info != null ? info.getVersionId() : null;
        // A download of type 1 keeps its own module and version ids even when a module and a valid
        // index are given.
        boolean ownDownload = info != null && info.getType() == 1;
        // An index outside the list, or a module without a list, leaves the download's module and
        // version ids in place.
        if (!ownDownload && module != null && module.getResourceList() != null
                && resourceIndex >= 0 && resourceIndex < module.getResourceList().size()) {
            ModuleContent content = module.getResourceList().get(resourceIndex);
            if (module.getModuleInfo() != null) {
                // Concatenating an empty string turns the module id into text. Without module
                // info, the download's module id stays.
                moduleId = module.getModuleInfo().getModuleId() + "";
            }
            // In this branch the version always comes from the resource entry, even when that
            // entry's version id is null.
            versionId = content.getVersionId();
        }
        // For example, book b1, chapter c2, module 7, version v3 and work w9 give "b1_c2_7_v3_w9".
        return bookId + "_" + chapterId + "_" + moduleId + "_" + versionId + "_" + workId;
    }
}
