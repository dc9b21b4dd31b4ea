/*
 * Wraps a download task's info for the event bus; both getters return the same object.
 */
package com.caldario.epaper.event.download;

import com.caldario.epaper.util.download.DownLoadInfo;

/**
 * Posted by the download manager each time a task changes status or progress.
 */
public class DownLoadEvent {

    /**
     * Final and held as given, not copied, so subscribers see later changes made to the same task
     * object.
     */
    private final DownLoadInfo info;

    public DownLoadEvent(DownLoadInfo info, Object extra) {
        this.info = info;
    }

    /** The task whose status or progress changed. */
    public DownLoadInfo getInfo() {
        return info;
    }

    public DownLoadInfo getDownLoadInfo() {
        return info;
    }
}
