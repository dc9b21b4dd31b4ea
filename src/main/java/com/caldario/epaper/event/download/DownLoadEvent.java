package com.caldario.epaper.event.download;

import com.caldario.epaper.util.download.DownLoadInfo;

/**
 * Posted by the download manager each time a task changes status or progress. It extends
 * {@link com.caldario.epaper.events.download.DownLoadEvent}, the same event under its other
 * name, so subscribers of either name receive it.
 */
public class DownLoadEvent extends com.caldario.epaper.events.download.DownLoadEvent {

    private final DownLoadInfo info;

    public DownLoadEvent(DownLoadInfo info, Object extra) {
        this.info = info;
    }

    @Override
    public DownLoadInfo getInfo() {
        return info;
    }

    public DownLoadInfo getDownLoadInfo() {
        return info;
    }
}
