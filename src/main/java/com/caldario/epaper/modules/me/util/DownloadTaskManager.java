/*
 * Keeps one process-wide list of upload tasks behind a lazily created singleton, and answers
 * lookups by matching a probe task against that list with DownloadTask.equals. A caller builds a
 * probe from an answer, with any length, and gets back the live task, whose info holds the current
 * progress, or null. Every access to the list goes through methods synchronized on the single
 * instance.
 */
package com.caldario.epaper.modules.me.util;

import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.util.download.DownLoadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The uploads of submitted work running now, kept in memory: one task per answer, with the
 * upload's size and progress (0-100) in its info. The code that uploads an answer adds its task,
 * moves the progress and removes the task when the upload ends. A study record still marked as
 * uploading (submit status 100) that has no task here lost its upload, e.g. to a restart.
 * <p>
 * Not the chapter download manager (util.download.DownloadTaskManager).
 */
public class DownloadTaskManager {

    /**
     * Created on the first getInstance call and kept for the life of the process; the static
     * synchronized method keeps two racing first calls from making two instances.
     */
    private static DownloadTaskManager instance;

    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

    private DownloadTaskManager() {
    }

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /**
     * The running task of the probe's answer, or null.
     */
    public synchronized DownloadTask getTask(DownloadTask probe) {
        // indexOf compares with equals, so the probe's length and progress are ignored and only
        // its answer's identifying fields matter. Example: a probe for the same work, module and
        // versions as a running task returns that running task, not the probe.
        int index = tasks.indexOf(probe);
        return index < 0 ? null : tasks.get(index);
    }

    /**
     * The upload of one answer. Two tasks are the same when their answers are the same piece of
     * work: work, book, chapter, module and resource versions.
     */
    public static class DownloadTask {
        public final Answer answer;
        public DownLoadInfo info;

        /**
         * @param length the size of what is uploaded, in bytes (0 when not known)
         */
        public DownloadTask(Answer answer, long length) {
            this.answer = answer;
            this.info = new DownLoadInfo();
            info.setLength(length);
            info.setProgress(0);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DownloadTask)) {
                return false;
            }
            Answer other = ((DownloadTask) o).answer;
            // Two tasks with null answers are equal, while a null answer and a non-null answer
            // never are.
            if (answer == null || other == null) {
                return answer == other;
            }
            return answer.getModuleId() == other.getModuleId()
                    && same(answer.getWorkId(), other.getWorkId())
                    && same(answer.getPackageId(), other.getPackageId())
                    && same(answer.getcId(), other.getcId())
                    && same(answer.getVersionId(), other.getVersionId())
                    && same(answer.getParentVersionId(), other.getParentVersionId());
        }

        @Override
        public int hashCode() {
            if (answer == null) {
                return 0;
            }
            // Hashes only the module, work and version ids, a subset of what equals compares, so
            // equal tasks always get equal hashes. Tasks that differ only in package, cId or
            // parent version share a hash but still compare unequal.
            int hash = answer.getModuleId();
            hash = 31 * hash + (answer.getWorkId() == null ? 0 : answer.getWorkId().hashCode());
            hash = 31 * hash + (answer.getVersionId() == null ? 0 : answer.getVersionId().hashCode());
            return hash;
        }

        private static boolean same(String a, String b) {
            // Null-safe string comparison: two nulls match, and a null never matches a non-null
            // value.
            return a == null ? b == null : a.equals(b);
        }
    }
}
