package com.ucweb.union.ads.common.statistic;

import com.ucweb.union.ads.common.statistic.item.StatisticItem;
import com.ucweb.union.base.event.events.LoopEvent;

import java.io.File;
import java.util.List;
import java.util.Queue;

/**
 * An Uploader step with the item it works on and the files still to send.
 */
class LogLoopEvent extends LoopEvent {
    final List<File> files;
    final StatisticItem item;
    final Queue<File> pendingFiles;

    /**
     * nextState and rv go to LoopEvent unchanged. The files, item and queue are kept by reference,
     * not copied.
     */
    LogLoopEvent(Object sender, int nextState, int rv, List<File> files, StatisticItem item, Queue<File> pendingFiles) {
        super(sender, nextState, rv);
        this.files = files;
        this.item = item;
        this.pendingFiles = pendingFiles;
    }
}
