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

/**
 * Uploads each queued StatisticItem's files in batches, driven by LoopEvents on the event bus.
 */
class Uploader {

    public final EventBus eventBus;
    public final HttpClient httpClient;

    private static final String tag = Uploader.class.getSimpleName();
    final Queue<StatisticItem> pendingDelegates;
    final Map<String, String> delegateHeaders;
    final Map<String, Class<? extends StatisticItem>> delegateTypes;
    private int loopState;

    public Uploader(EventBus eventBus) {
        this.eventBus = eventBus;
        this.httpClient = new HttpClient();
        this.pendingDelegates = new ConcurrentLinkedQueue<>();
        this.delegateHeaders = new HashMap<>();
        this.delegateTypes = new HashMap<>();
    }

    // 状态: 1 取下一个 delegate, 2 获取文件, 3 上传, 4 当前 delegate 完成, 5 退出
    private int runLoop(LoopEvent event) {
        int rv = event.rv;
        do {
            int oldState = this.loopState;
            this.loopState = 0;

            switch (oldState) {
                case 1: {
                    StatisticItem delegate = this.pendingDelegates.poll();
                    EventBus eventBus = this.eventBus;
                    // The polled delegate travels in the event, because the loop keeps no field
                    // for it.
                    LogLoopEvent event1 = new LogLoopEvent(this, 2, 0, null, delegate, null);
                    eventBus.post(event1);
                    rv = 1;
                    break;
                }
                case 2: {
                    StatisticItem pendingDelegate = ((LogLoopEvent) event).mLoopPendingDelegate;
                    FetchFilesTask fetchFilesTask = new FetchFilesTask(this, pendingDelegate);

                    // File listing and uploads run on one serial executor, so they never overlap.
                    SerialExecutor.backupExecutor.execute(fetchFilesTask);
                    rv = 1;
                    break;
                }
                case 3: {
                    LogLoopEvent logLoopEvent = (LogLoopEvent) event;

                    StatisticItem pendingDelegate = logLoopEvent.mLoopPendingDelegate;
                    Queue<File> pendingUploadFileQueue = logLoopEvent.mLoopPendingUploadFileQueue;

                    SerialExecutor.backupExecutor.execute(new UploadTask(this, pendingDelegate, pendingUploadFileQueue));
                    rv = 1;
                    break;
                }
                case 4: {
                    StatisticItem pendingDelegate = ((LogLoopEvent) event).mLoopPendingDelegate;

                    int nextState;
                    // Any non-zero result stops the whole loop instead of going on to the next
                    // delegate.
                    switch (rv) {
                        case 0:
                            this.eventBus.post(new UploaderEvent(pendingDelegate.getName()));
                            // After a success it takes the next delegate, or exits when none is
                            // left.
                            nextState = this.pendingDelegates.isEmpty() ? 5 : 1;
                            break;
                        default:
                            nextState = 5;
                    }

                    this.loopState = nextState;
                    break;
                }
                case 5: {
                    this.eventBus.unregister(this);
                    break;
                }
            }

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
     * This callback decides which uploaded files to delete and resumes the loop.
     */
    static final class UploadCallback implements Callback {

        private StatisticItem delegate;
        private List<File> files;

        private Uploader uploader;
        private Queue<File> pendingFiles;

        public UploadCallback(Uploader delegate, StatisticItem uploadDelegate, List<File> files, Queue<File> pendingFiles) {
            this.delegate = uploadDelegate;
            this.files = files;

            this.uploader = delegate;
            this.pendingFiles = pendingFiles;
        }

        @Override
        public void onFailure(Request request, NetException e) {
            // A failure is passed to the delegate as a null response, so onUploadResponse must
            // accept null.
            handleResponse(null);
        }

        @Override
        public void onResponse(Response response) {
            handleResponse(response);
        }

        private void handleResponse(Response response) {

            AdUtils.log(tag, "Response[%d][%s]", response != null ? response.code : -1, response != null ? response.message : "null resp");

            // Files are deleted only when the delegate accepts the response; otherwise they stay
            // on disk for a later run.
            boolean uploadSuccess = this.delegate.onUploadResponse(response, this.files.size());
            if (uploadSuccess) {
                for (File uploadedFile : this.files) {
                    if (uploadedFile.delete()) {
                        new StringBuilder("UploadDelegate: ").append(this.delegate).append(" Delete uploaded file[%s] success");
                        Object[] logArgs = new Object[1];
                        logArgs[0] = uploadedFile.getAbsolutePath();
                    }
                }
            }

            // If files remain, it uploads the next batch (state 3); otherwise this delegate is
            // finished (state 4).
            this.uploader.eventBus.post(new LogLoopEvent(this.uploader, this.pendingFiles.isEmpty() ? 4 : 3, 0, this.files, this.delegate, this.pendingFiles));
        }
    }

    static final class UploadTask implements Runnable {

        private StatisticItem delegate;

        private List<File> uploadedFiles;

        private Uploader uploader;

        private Queue<File> pendingFiles;

        public UploadTask(Uploader uploader, StatisticItem pendingDelegate, Queue<File> pendingUploadFileQueue) {
            this.delegate = pendingDelegate;
            this.uploader = uploader;
            this.pendingFiles = pendingUploadFileQueue;
        }

        @Override
        public final void run() {
            this.uploadedFiles = new ArrayList<>();

            StringBuilder contentBuilder = new StringBuilder();
            long fileSize = 0;

            // This builds one batch. For example, with files of 300K and 300K the total reaches
            // 600K after the second, which is over 524288, so the loop stops; a batch can go past
            // the limit by its last file.
            while (this.pendingFiles != null && !this.pendingFiles.isEmpty()) {
                File fileIndex = this.pendingFiles.poll();
                Log.d("uploadcheck error", "dalegate name " + this.delegate.getName() + " file name: " + fileIndex.getName());

                // Files that are missing, unreadable or empty in content are not added to
                // uploadedFiles, so they are never deleted.
                if (!fileIndex.exists() || !fileIndex.canRead()) {
                    continue;
                }

                try {
                    // The size counts even if reading fails, so a failed read still moves toward
                    // the limit.
                    fileSize += fileIndex.length();
                    // default encoding is UTF-8
                    String content = AdUtils.readFile(fileIndex, "UTF-8");
                    if (content == null) {
                        continue;
                    }

                    contentBuilder.append(content);
                } catch (OutOfMemoryError e) {
                }
                //-- 等价于 pendingFiles 压入uploadedFiles
                AdUtils.log(tag, "UploadDelegate: " + this.delegate + " mUploadPendingRemoveFileList: " + this.uploadedFiles + " " + fileIndex.getName());
                // A file is added even after an OutOfMemoryError, so it is deleted on success
                // though its content wasn't sent.
                this.uploadedFiles.add(fileIndex);

                long maxSize = 512 * 1024;

                // >512K
                if (fileSize > maxSize) {
                    break;
                }
            }

            byte[] needEncryptContent = null;
            if (!this.uploadedFiles.isEmpty()) {
                try {
                    String logText = contentBuilder.toString();
                    AdUtils.log(tag, "Final logging log[%s]", logText);
                    // The content is gzipped before AES, because encrypted bytes wouldn't
                    // compress.
                    needEncryptContent = AdUtils.compressForGzip(logText);
                    needEncryptContent = AdUtils.aesEncrypt(needEncryptContent);
                } catch (OutOfMemoryError e) {
                }

                // With nothing to send the loop ends as when no file was readable, so the next
                // rolled file starts it again.
                if (needEncryptContent == null) {
                    this.uploader.eventBus.post(new LogLoopEvent(this.uploader, 5, 0, null, this.delegate, null));
                    return;
                }

                String url = this.delegate.getUploadUrl();
                AdUtils.log(tag, "Final logging url[%s]", url);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), needEncryptContent);
                UploadCallback callback = new UploadCallback(this.uploader, this.delegate, this.uploadedFiles, this.pendingFiles);
                this.uploader.httpClient.newCall(Request.builder().url(url).method("POST", requestBody).build()).enqueue(callback);
            } else {
                EventBus eventBus = this.uploader.eventBus;
                // If no readable file was found, it goes to state 5, which ends the loop.
                LogLoopEvent logLoopEvent = new LogLoopEvent(this.uploader, 5, 0, null, this.delegate, null);

                eventBus.post(logLoopEvent);
            }
        }
    }

    static final class FetchFilesTask implements Runnable {
        private Queue<File> pendingFiles;
        private StatisticItem delegate;
        private Uploader uploader;

        public FetchFilesTask(Uploader uploader, StatisticItem pendingDelegate) {
            this.uploader = uploader;
            this.delegate = pendingDelegate;
        }

        @Override
        public final void run() {
            List<File> files = this.delegate.getPathRule().listFiles();
            EventBus eventBus = null;
            boolean hasFile = false;

            if (files != null && !files.isEmpty()) {
                hasFile = true;
            }
            //-- 有file
            if (hasFile) {
                // The queue is a copy, so the listing can't change while batches are polled from
                // it.
                this.pendingFiles = new ArrayDeque<>(files);
            }

            eventBus = this.uploader.eventBus;

            int event = 0;
            if (hasFile) {
                //-- 上报
                event = 3;
            } else {
                //-- 去除当前
                event = 4;
            }

            // pendingFiles is null when there are no files, and state 4 doesn't read it.
            eventBus.post(new LogLoopEvent(this.uploader, event, 0, null, this.delegate, this.pendingFiles));
        }
    }

    public static class UploaderEvent {
        public final String delegateName;

        public UploaderEvent(String delegateName) {
            this.delegateName = delegateName;
        }
    }
}
