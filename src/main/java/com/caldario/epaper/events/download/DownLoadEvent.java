package com.caldario.epaper.events.download;

import com.caldario.epaper.util.download.DownLoadInfo;

/**
 * A download task changed. Every event posted is a
 * {@link com.caldario.epaper.event.download.DownLoadEvent}, which extends this class, so a
 * subscriber written against this name receives it from a bus that also delivers to the posted
 * type's superclasses (as EventBus does).
 */
public abstract class DownLoadEvent {

    /** The task whose status or progress changed. */
    public abstract DownLoadInfo getInfo();
}
