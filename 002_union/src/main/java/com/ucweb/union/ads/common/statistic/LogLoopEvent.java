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
    final StatisticItem mLoopPendingDelegate;
    final Queue<File> mLoopPendingUploadFileQueue;

    LogLoopEvent(Object sender, int nextState, int rv, List<File> files, StatisticItem delegate, Queue<File> pendingFiles) {
        super(sender, nextState, rv);
        this.files = files;
        this.mLoopPendingDelegate = delegate;
        this.mLoopPendingUploadFileQueue = pendingFiles;
    }
}
