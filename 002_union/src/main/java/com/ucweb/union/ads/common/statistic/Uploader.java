/*
 * Uploads statistic log files item by item through a state loop driven by events on its own
 * EventBus. Each LoopEvent or LogLoopEvent sent by this uploader sets loopState and runs runLoop,
 * which steps through states until one hands work off (rv 1) or no state remains. File listing and
 * uploading run as tasks on SerialExecutor.backupExecutor. Those tasks, or the HTTP callback, post
 * the next LogLoopEvent carrying the item and its remaining file queue, since the loop keeps
 * neither in a field. Files are read in batches of just over 512 KB, gzip-compressed, encrypted
 * with AdUtils.aesEncrypt and POSTed, and each finished item is announced with an UploaderEvent.
 */
package com.ucweb.union.ads.common.statistic;

import android.util.Log;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.statistic.item.StatisticItem;
import com.ucweb.union.base.event.EventBus;
import com.ucweb.union.base.event.events.LoopEvent;
import com.ucweb.union.base.executor.SerialExecutor;
import com.ucweb.union.net.Callback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.NetException;
import com.ucweb.union.net.MediaType;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.RequestBody;
import com.ucweb.union.net.Response;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class Uploader {

    public final EventBus eventBus;
    public final HttpClient httpClient;

    private static final String tag = Uploader.class.getSimpleName();
    /**
     * Thread-safe queue of items waiting for upload; state 1 takes its head.
     */
    final Queue<StatisticItem> pendingItems;
    final Map<String, String> itemHeaders;
    final Map<String, Class<? extends StatisticItem>> itemTypes;
    private int loopState;

    public Uploader(EventBus eventBus) {
        this.eventBus = eventBus;
        this.httpClient = new HttpClient();
        this.pendingItems = new ConcurrentLinkedQueue<>();
        this.itemHeaders = new HashMap<>();
        this.itemTypes = new HashMap<>();
    }

    // 状态: 1 取下一个 item, 2 获取文件, 3 上传, 4 当前 item 完成, 5 退出
    private int runLoop(LoopEvent event) {
        // rv 1 means work was handed off and the next state will arrive as a new event.
        int rv = event.rv;
        do {
            int oldState = this.loopState;
            // Resetting to 0 ends the loop after any case that sets no next state, such as case 5.
            this.loopState = 0;

            switch (oldState) {
                case 1: {
                    StatisticItem item = this.pendingItems.poll();
                    // The polled item travels in the event, because the loop keeps no field for
                    // it.
                    this.eventBus.post(new LogLoopEvent(this, 2, 0, null, item, null));
                    rv = 1;
                    break;
                }
                case 2: {
                    // States 2 to 4 cast the event, so they must be entered through a
                    // LogLoopEvent.
                    StatisticItem item = ((LogLoopEvent) event).item;
                    FetchFilesTask fetchFilesTask = new FetchFilesTask(this, item);

                    // File listing runs off the event thread; the task posts state 3 or 4 when it
                    // finishes.
                    SerialExecutor.backupExecutor.execute(fetchFilesTask);
                    rv = 1;
                    break;
                }
                case 3: {
                    LogLoopEvent logLoopEvent = (LogLoopEvent) event;

                    StatisticItem item = logLoopEvent.item;
                    Queue<File> pendingFiles = logLoopEvent.pendingFiles;

                    // pendingFiles is shared with the task and its callback, which poll it batch
                    // by batch until it is empty.
                    SerialExecutor.backupExecutor.execute(new UploadTask(this, item, pendingFiles));
                    rv = 1;
                    break;
                }
                case 4: {
                    StatisticItem item = ((LogLoopEvent) event).item;

                    int nextState;
                    // Any non-zero result stops the whole loop instead of going on to the next
                    // item.
                    switch (rv) {
                        case 0:
                            this.eventBus.post(new UploaderEvent(item.getName()));
                            // After a success it takes the next item, or exits when none is
                            // left.
                            nextState = this.pendingItems.isEmpty() ? 5 : 1;
                            break;
                        default:
                            nextState = 5;
                    }

                    this.loopState = nextState;
                    break;
                }
                case 5: {
                    // After this the uploader no longer receives loop events.
                    this.eventBus.unregister(this);
                    break;
                }
            }

            // This pass ends here; the event posted by the handed-off work resumes the loop.
            if (rv == 1) break;

        } while (this.loopState != 0);

        return rv;
    }

    public void onEventBackgroundThread(LogLoopEvent event) {
        if (event.isSameSender(this)) {
            this.loopState = event.nextState;
            runLoop(event);
        }
    }

    public void onEventBackgroundThread(LoopEvent event) {
        if (event.isSameSender(this)) {
            this.loopState = event.nextState;
            runLoop(event);
        }
    }

    /**
     * Finishes one uploaded batch: the item judges the response, and the callback then posts the
     * next state with rv 0 whatever the outcome, so state 4 treats the item as done.
     */
    static final class UploadCallback implements Callback {

        private StatisticItem item;
        /**
         * Holds only this batch's files; files not yet read stay in pendingFiles.
         */
        private List<File> files;

        private Uploader uploader;
        private Queue<File> pendingFiles;

        public UploadCallback(Uploader uploader, StatisticItem item, List<File> files, Queue<File> pendingFiles) {
            this.item = item;
            this.files = files;

            this.uploader = uploader;
            this.pendingFiles = pendingFiles;
        }

        @Override
        public void onFailure(Request request, NetException e) {
            // A failure is passed to the item as a null response, so onUploadResponse must
            // accept null.
            handleResponse(null);
        }

        @Override
        public void onResponse(Response response) {
            handleResponse(response);
        }

        private void handleResponse(Response response) {

            // A null response is logged as code -1.
            AdUtils.log(tag, "Response[%d][%s]", response != null ? response.code : -1, response != null ? response.message : "null resp");

            // Files are deleted only when the item accepts the response; otherwise they stay
            // on disk for a later run.
            boolean uploadSuccess = this.item.onUploadResponse(response, this.files.size());
            if (uploadSuccess) {
                for (File uploadedFile : this.files) {
                    uploadedFile.delete();
                }
            }

            // If files remain, it uploads the next batch (state 3); otherwise this item is
            // finished (state 4).
            this.uploader.eventBus.post(new LogLoopEvent(this.uploader, this.pendingFiles.isEmpty() ? 4 : 3, 0, this.files, this.item, this.pendingFiles));
        }
    }

    /**
     * Reads the next batch from pendingFiles, packs it into one compressed, encrypted request and
     * sends it.
     */
    static final class UploadTask implements Runnable {

        private StatisticItem item;

        private List<File> uploadedFiles;

        private Uploader uploader;

        private Queue<File> pendingFiles;

        public UploadTask(Uploader uploader, StatisticItem item, Queue<File> pendingFiles) {
            this.item = item;
            this.uploader = uploader;
            this.pendingFiles = pendingFiles;
        }

        @Override
        public final void run() {
            this.uploadedFiles = new ArrayList<>();

            StringBuilder contentBuilder = new StringBuilder();
            long fileSize = 0;

            while (this.pendingFiles != null && !this.pendingFiles.isEmpty()) {
                File file = this.pendingFiles.poll();
                Log.d("uploadcheck error", "dalegate name " + this.item.getName() + " file name: " + file.getName());

                // Missing or unreadable files leave the queue without being added to the batch or
                // deleted.
                if (!file.exists() || !file.canRead()) {
                    continue;
                }

                try {
                    // The size is counted before reading, so a file whose content comes back null
                    // still uses up the limit but is neither sent nor deleted.
                    fileSize += file.length();
                    // default encoding is UTF-8
                    String content = AdUtils.readFile(file, "UTF-8");
                    if (content == null) {
                        continue;
                    }

                    contentBuilder.append(content);
                } catch (OutOfMemoryError e) {
                }
                //-- 等价于 pendingFiles 压入uploadedFiles
                AdUtils.log(tag, "UploadDelegate: " + this.item + " mUploadPendingRemoveFileList: " + this.uploadedFiles + " " + file.getName());
                this.uploadedFiles.add(file);

                // The limit is checked after a file joins the batch, so the batch includes the
                // file that crosses it: two 300 KB files give 614400 > 524288 bytes, both are
                // sent, and the rest waits for the next state-3 round.
                long maxSize = 512 * 1024;

                // >512K
                if (fileSize > maxSize) {
                    break;
                }
            }

            byte[] payload = null;
            if (!this.uploadedFiles.isEmpty()) {
                try {
                    String logText = contentBuilder.toString();
                    AdUtils.log(tag, "Final logging log[%s]", logText);
                    // Compression runs before encryption, and the request body is the encrypted
                    // bytes.
                    payload = AdUtils.compressForGzip(logText);
                    payload = AdUtils.aesEncrypt(payload);
                } catch (OutOfMemoryError e) {
                }

                // With nothing to send the loop ends as when no file was readable, so the next
                // rolled file starts it again.
                if (payload == null) {
                    this.uploader.eventBus.post(new LogLoopEvent(this.uploader, 5, 0, null, this.item, null));
                    return;
                }

                String url = this.item.getUploadUrl();
                AdUtils.log(tag, "Final logging url[%s]", url);
                // Sent as a raw octet-stream POST to the item's upload URL.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), payload);
                UploadCallback callback = new UploadCallback(this.uploader, this.item, this.uploadedFiles, this.pendingFiles);
                this.uploader.httpClient.newCall(Request.builder().url(url).method("POST", requestBody).build()).enqueue(callback);
            } else {
                // With no readable file in the queue, the loop exits through state 5 without an
                // UploaderEvent for this item.
                this.uploader.eventBus.post(new LogLoopEvent(this.uploader, 5, 0, null, this.item, null));
            }
        }
    }

    /**
     * Lists the item's files through its path rule and posts state 3 with them, or state 4 when
     * the list is null or empty.
     */
    static final class FetchFilesTask implements Runnable {
        private Queue<File> pendingFiles;
        private StatisticItem item;
        private Uploader uploader;

        public FetchFilesTask(Uploader uploader, StatisticItem item) {
            this.uploader = uploader;
            this.item = item;
        }

        @Override
        public final void run() {
            List<File> files = this.item.getPathRule().listFiles();
            boolean hasFile = false;

            if (files != null && !files.isEmpty()) {
                hasFile = true;
            }
            //-- 有file
            if (hasFile) {
                // Copying into an ArrayDeque lets the upload steps poll files without changing the
                // list that listFiles returned.
                this.pendingFiles = new ArrayDeque<>(files);
            }

            // With no files, state 4 still sees rv 0, so the item counts as done and the next one
            // is taken.
            int nextState = 0;
            if (hasFile) {
                //-- 上报
                nextState = 3;
            } else {
                //-- 去除当前
                nextState = 4;
            }

            this.uploader.eventBus.post(new LogLoopEvent(this.uploader, nextState, 0, null, this.item, this.pendingFiles));
        }
    }

    /**
     * Posted after each item that state 4 completes with rv 0, carrying only the item's name.
     */
    public static class UploaderEvent {
        public final String itemName;

        public UploaderEvent(String itemName) {
            this.itemName = itemName;
        }
    }
}
