/*
 * Queues up to 100 containers and sends them one after another through the send handler, running
 * its work on a SerialExecutor. acceptRecords enqueues a container and schedules a task. That task
 * calls sendNext when the network is connected; otherwise it moves the whole queue to the disk
 * cache. sendNext hands one container to the handler, and the handler's completion is reposted to
 * the executor. On success the next container is sent. On failure the failed container, followed
 * by everything still queued, goes to the disk cache. The queue is read and swapped only under the
 * object lock.
 */
package com.welvotro.statlogger.sender;

import android.content.Context;
import android.util.Log;

import com.solrorex.task.SerialExecutor;
import com.solrorex.util.NetworkUtils;
import com.welvotro.statlogger.LTStatLogger;
import com.welvotro.statlogger.container.RecordContainer;
import com.welvotro.statlogger.diskcache.DiskCacheCallback;

import java.util.LinkedList;

final public class StatSender {

    Context context;
    LinkedList<RecordContainer<?>> queue = new LinkedList<>();
    /**
     * Set when a container is passed to the handler and cleared in its completion task; while it
     * is true, sendNext polls nothing.
     */
    boolean sending;
    StatSendHandler sendHandler;
    private DiskCacheCallback diskCache;
    SerialExecutor executor;

    public StatSender(StatSendHandler sendHandler, DiskCacheCallback diskCache, Context context) {
        this.context = context;
        this.sendHandler =  sendHandler;
        this.diskCache = diskCache;
        this.executor = new SerialExecutor();
    }

    /**
     * Drains the list, telling each container's callback about a failure with size 0 before
     * passing the container to the disk cache.
     */
    final private void cacheToDisk(LinkedList<RecordContainer<?>> caches) {
		if (LTStatLogger.DEBUG) {
			Log.e("PPStatSender", "cacheToDisk start");
		}
        while (!caches.isEmpty()) {
			RecordContainer<?> record = caches.poll();
			LTOnSendCompletedCallback callback = record.getCallback();
			if (callback != null) {
				callback.onSendCompleted(false, 0);
			}
			handleSendFailure(record);
		}
    }

    final void handleSendFailure(RecordContainer<?> record) {
    	diskCache.onAcceptSendFailureRecords(record);
    }

    /**
     * If a container's content is null, its callback gets a failure and the container is dropped.
     * The rest of the queue then waits for the next call.
     */
    final private void sendNext() {
        if (LTStatLogger.DEBUG)
            Log.i("PPStatSender", "mIsSending:" + sending);
        final RecordContainer<?> next;
        synchronized (this) {
            next = sending ? null : queue.poll();
        }
        
        if (LTStatLogger.DEBUG)
            Log.i("PPStatSender", "active:" + next);

        if (next != null) {
    		byte[] content = next.getContent();
    		if (content == null) {
    			if (LTStatLogger.DEBUG)
    				Log.w("PPStatSender", "send:contanier.getContent is null;");
				LTOnSendCompletedCallback callback = next.getCallback();
				if (callback != null) {
					callback.onSendCompleted(false, 0);
				}
    		} else {
        		sending = true;
                // Completion is reposted to the executor so it runs in order with the other tasks.
                // The container's own callback always receives 0 as the size.
                sendHandler.onStatSend(context, content, next.getType(), new LTOnSendCompletedCallback() {
    				@Override
    				final public void onSendCompleted(final boolean success, final int size) {
                        executor.execute(new Runnable() {
    						@Override
    						final public void run() {
    			    			if (LTStatLogger.DEBUG)
                                    Log.w("PPStatSender", "contanier size:" + next.getSize()
    			    					+ "compress ratio:" + ((float)size / next.getSize()) * 100 + "%");
    		    				LTOnSendCompletedCallback callback = next.getCallback();
    		    				if (callback != null) {
    		    					callback.onSendCompleted(success, 0);
    		    				}
    		    				// On failure, the failed container is stored first and then the
    		    				// remainder of the queue.
    		    				if (success) {
    			    				sending = false;
    		    					sendNext();
    		    				} else {
    			    				sending = false;
    		    					handleSendFailure(next);
                                    cacheQueueToDisk();
    		    				}
    						}
    					});			
    				}
    			});
    		}
        }
    }

    /**
     * The swap happens under the lock, so new containers land in a fresh queue while the old one
     * is drained outside it; an empty queue returns at once.
     */
    final private void cacheQueueToDisk() {
        final LinkedList<RecordContainer<?>> caches;
        synchronized (this) {
            if (queue.isEmpty())
                return;
            caches = queue;
            queue = new LinkedList<>();
        }
        if (LTStatLogger.DEBUG)
            Log.w("PPStatSender", "cacheQueueToDisk" + caches.size());
        cacheToDisk(caches);
    }

	/**
	 * A null container is only logged. Compression modes 0 to 2 are queued; any other mode is
	 * dropped without calling its callback.
	 */
	final public void acceptRecords(RecordContainer<?> container) {
        if (LTStatLogger.DEBUG)
            Log.i("PPStatSender", "acceptStatRecords");
        if (container == null) {
			if (LTStatLogger.DEBUG)
				Log.e("PPStatSender", "sendding: contanier is empty!");
        } else {
        	switch (container.getCompressMode()) {
			case 0:
			case 1:
			case 2:
	            // the queue accepts at most 100 containers
	            boolean accepted;
	            synchronized (this) {
	                accepted = queue.size() < 100 && queue.add(container);
	            }
	            if (!accepted) {
					if (LTStatLogger.DEBUG)
	                    Log.e("PPStatSender", "scheduleSendQueue: arrived cache_queue_size reject!!!");
	    			LTOnSendCompletedCallback callback = container.getCallback();
	    			if (callback != null) {
	    				callback.onSendCompleted(false, 0);
	    			}
	            } else {
                    // Connectivity is checked when the task runs. If offline, the queue, including
                    // this container, goes to disk, and each callback gets a failure.
                    executor.execute(new Runnable() {

                        @Override
                        final public void run() {
                           boolean networkConnected = NetworkUtils.isNetworkConnected(context);
                           if (networkConnected) {
                               sendNext();
                           } else {
                               cacheQueueToDisk();
                           }
                        }

                    });
			}
        		break;
	
			default:
				break;
			}
        }
    }

	/**
	 * Bypasses the queue and its limit; it only shares the executor, so it runs in order with
	 * sending tasks.
	 */
	final public void sendCommonStat(final String path, final String content, final boolean gzip) {
        executor.execute(new Runnable() {
			@Override
			final public void run() {
				sendHandler.onStatCommonSend(path, content, gzip);
			}
        });
    }

}
