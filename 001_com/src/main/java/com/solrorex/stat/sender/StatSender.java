/*
 * Queues stat containers, uploads them through the uploader, and falls back to the persister when
 * sending is impossible. accept filters by type, and scheduleSend enqueues on the caller's thread
 * and posts a task to the executor. That task starts the next upload when NetworkUtils reports a
 * connection, or else hands the whole queue to the persister. The sending flag stops a second
 * upload from starting while one is pending, and each success starts the next queued container.
 * Callbacks hear true after a successful upload and false when a container is rejected,
 * unreadable, failed or spilled.
 */
package com.solrorex.stat.sender;

import android.content.Context;
import android.util.Log;

import com.solrorex.stat.StatLogger;
import com.solrorex.stat.cache.RecordPersister;
import com.solrorex.stat.container.StatContainer;
import com.solrorex.task.SerialExecutor;
import com.solrorex.util.NetworkUtils;

import java.util.LinkedList;

public class StatSender {

    private LinkedList<StatContainer<?>> cacheQueue = new LinkedList<StatContainer<?>>();
    private RecordPersister persister;
    private CompressListener uploader;
    /**
     * True while an upload is pending; pollNext returns nothing then, so queued containers wait
     * until onFinished clears it.
     */
    private boolean sending;
    private SerialExecutor executor;


    public StatSender(CompressListener uploader,  RecordPersister persister) {
        this.uploader = uploader;
        this.persister = persister;
        this.executor = new SerialExecutor();
    }

    public void accept(StatContainer<?> container) {
        if (StatLogger.debug) {
            Log.i("PPStatSender", "acceptStatRecords");
        }
        if (container == null) {
            if (StatLogger.debug) {
                Log.e("PPStatSender", "sendding: contanier is empty!");
            }
            return;
        }
        // Types outside 0 to 2 fall through the switch and are dropped without notifying their
        // callback.
        int type = container.getType();
        // only the known container types are scheduled
        switch (type) {
            case 0:
            case 1:
            case 2:

                scheduleSend(container);
                break;
        }

    }

    private void scheduleSend(final StatContainer<?> container) {

        if (!enqueue(container)) {
            if (StatLogger.debug) {
                Log.e("PPStatSender", "scheduleSendQueue: arrived cache_queue_size reject!!!");
            }
            // A rejected container gets a failure result and is neither queued nor persisted.
            final ResultCallback rc = container.getCallback();
            if (null != rc) {
                rc.onResult(false, 0);
            }
            return;
        }

        executor.execute(new Runnable() {
            public void run() {
                // Without a connection the queue, including this container, goes to the persister
                // at once rather than waiting.
                boolean hasNetworkConnected = NetworkUtils.isNetworkConnected(getContext());
                if (hasNetworkConnected) {
                    sendNext();
                } else {
                    flushQueueToDisk();
                }
            }
        });
    }

    protected Context getContext() {
        return StatLogger.getContext();
    }

    private void send(final StatContainer<?> container) {
        byte[] content = container.getContent();
        if (content == null) {
            if (StatLogger.debug) {
                Log.w("PPStatSender", "send:contanier.getContent is null;");
            }
            final ResultCallback rc = container.getCallback();
            if (null != rc) {
                rc.onResult(false, 0);
            }
            // Moves on so one unreadable container does not halt the draining of the queue.
            sendNext();
        } else {
            this.sending = true;
            uploader.upload(content, new ResultCallback() {
                @Override
                public void onResult(final boolean success, final int size) {

                    // The uploader may answer on another thread, so the result is posted back to
                    // the executor before the shared queue and flag are touched.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (StatLogger.debug) {
                                // Compressed size over the container's size as a percentage; 40
                                // compressed bytes of 200 gives 20%.
                                float rate = ((float) size) / container.getSize() * 100;
                                Log.w("PPStatSender", "contanier size:" + container.getSize() + "compress ratio:" + rate + "%");
                            }
                            onFinished(container, success, size);
                        }
                    });
                }

                void onFinished(StatContainer<?> container, boolean success, int size) {

                    notifyCallback(container, success);
                    if (success) {
                        StatSender.this.sending = false;
                        sendNext();
                    } else {
                        StatSender.this.sending = false;
                        // On failure the failed container is persisted first, then every
                        // still-queued container, each with a failure callback.
                        handleFailure(container);

                        flushQueueToDisk();
                    }
                }

                void notifyCallback(StatContainer<?> container, boolean success) {
                    final ResultCallback rc = container.getCallback();
                    if (null != rc) {
                        rc.onResult(success, 0);
                    }

                }
            });
        }

    }

    /**
     * Swaps in a fresh queue before spilling so containers enqueued afterwards are kept for later
     * sending.
     */
    private void flushQueueToDisk() {
        if (!cacheQueue.isEmpty()) {
            final LinkedList<StatContainer<?>> temp = cacheQueue;
            cacheQueue = new LinkedList<StatContainer<?>>();
            if (StatLogger.debug) {
                Log.w("PPStatSender", "cacheQueueToDisk" + temp.size());
            }
            spillToDisk(temp);
        }

    }

    private void spillToDisk(LinkedList<StatContainer<?>> temp) {
        if (StatLogger.debug) {
            Log.e("PPStatSender", "cacheToDisk start");
        }
        // Each drained container is told it failed and is then handed to the persister.
        while (!temp.isEmpty()) {
            StatContainer<?> container = temp.poll();
            final ResultCallback rc = container.getCallback();
            if (null != rc) {
                rc.onResult(false, 0);
            }
            handleFailure(container);
        }
    }

    private void handleFailure(StatContainer<?> container) {
        // persistence
        persister.persist(container);
    }

    private void sendNext() {
        StatContainer<?> active = pollNext();
        if (StatLogger.debug) {
            Log.i("PPStatSender", "active:" + active);
        }
        if (active != null) {
            send(active);
        }
    }

    private StatContainer<?> pollNext() {
        if (StatLogger.debug) {
            Log.i("PPStatSender", "mIsSending:" + sending);
        }
        // Returns null while an upload is pending or the queue is empty.
        return sending ? null : cacheQueue.poll();
    }

    private boolean enqueue( StatContainer<?> container) {
        boolean ret = false;
        // Rejects once 100 containers wait; otherwise LinkedList.add returns true.
        if (cacheQueue.size() < 100) {
            ret = cacheQueue.add(container);
        }
        return ret;
    }
}
