/*
 * Collects stat records in memory, hands them to StatSender, and parks them in one of two disk
 * caches keyed by record type: type 1, or any other type, which is treated as type 2. Static entry
 * points obtain a lazily built singleton and delegate to instance methods that queue work on
 * mExecutor. logInner serializes each record into MemCache. onMemCacheFull splits spilled records
 * by type into containers for the sender. Containers returned through onAcceptSendFailureRecords
 * or onAcceptFlushRecords go to the matching DiskCache, whose flush passes files back through
 * onAcceptStatRecords. An IdleTimer, started after each log call, keeps rolling the caches while
 * anything is pending.
 */
package com.welvotro.statlogger;

import android.content.Context;
import android.util.Log;

import com.solrorex.task.IdleTimer;
import com.solrorex.task.SerialExecutor;
import com.welvotro.bean.LTBaseStatics;
import com.welvotro.controller.LTStatCodecTool;
import com.welvotro.controller.LTStatLogController;
import com.welvotro.statlogger.cache.MemCache;
import com.welvotro.statlogger.cache.MemCacheListener;
import com.welvotro.statlogger.container.MemRecordContainer;
import com.welvotro.statlogger.container.RecordContainer;
import com.welvotro.statlogger.container.RecordEntry;
import com.welvotro.statlogger.container.StatsRecordContainer;
import com.welvotro.statlogger.diskcache.DiskCache;
import com.welvotro.statlogger.diskcache.DiskCacheCallback;
import com.welvotro.statlogger.interfaces.LTIStatController;
import com.welvotro.statlogger.sender.LTOnSendCompletedCallback;
import com.welvotro.statlogger.sender.RecordReceiver;
import com.welvotro.statlogger.sender.StatSender;

import java.io.File;
import java.util.List;

public class LTStatLogger implements IdleTimer.TimeoutListener, DiskCacheCallback, MemCacheListener, RecordReceiver {
    /**
     * DiskCache reads this flag through a static import. getInstance sets it false once it builds
     * the singleton, which silences the DEBUG-guarded logging here and in DiskCache from then on
     * unless it is set again.
     */
    public static boolean DEBUG = true;
    private static final String TAG = "PPStatLogger";
    
    private static LTStatLogger instance;
    /**
     * getInstance assigns sController and sContext before running the constructor, and the
     * constructor reads every setting from sController.
     */
    private static LTIStatController sController; /* singleton */
    private static Context sContext; /* singleton */
    
    /*
     * send control:
     * execute bind memCache or diskCache;
     * registe callback listener to cache class;
     * implement senders which runs in executor;
     */
    private SerialExecutor mExecutor = new SerialExecutor();
    private MemCache mMemCache;
    /**
     * mSvrDiskCache holds type 1 records; mWaDiskCache holds every other type.
     */
    DiskCache mWaDiskCache, mSvrDiskCache;
    private IdleTimer mStatRoller;
    private StatSender mStatSender;
    private LTStatCodecTool mCodec;
    
    private LTStatLogger(Context context) {
    	mStatSender = new StatSender(sController.getLoggerSender(), this, context);
    	
    	mMemCache = new MemCache(sController.getMaxMemCacheSize(), this, this);
    	
    	// Set before the disk caches, which encode the files they write and decode those they read.
    	mCodec = sController.getLoggerCodecTool();
    	
    	// Both caches get the same size limit. DiskCache keeps its limit in a static field, so the
    	// second construction overwrites the first with the same value.
    	mSvrDiskCache = new DiskCache(
    			sController.getDiskCacheDir(1), 
    			sController.getMaxDiskCacheFileSize(), 
    			this, mCodec, 1);
    	mWaDiskCache = new DiskCache(
    			sController.getDiskCacheDir(2), 
    			sController.getMaxDiskCacheFileSize(),
    			this, mCodec, 2);
    	
    	// The timer's listener is this object, so each timeout calls roll. It is bound to
    	// mExecutor and is started only from logInner.
    	mStatRoller = new IdleTimer(sController.getIntervalTime());
    	mStatRoller.setListener(this);
    	mStatRoller.setExecutor(mExecutor);
    }
    
    public static void flush(Context context) {
        LTStatLogger logger = getInstance(context);
        if (logger == null) {
            if (DEBUG) {
                Log.e( TAG, "method:flush. PPStatLogger is null;");
            }
        } else {
        	logger.flushInner(context);
        }
    }
    
    /*用于明确需要刷DiskCache的情况*/
    public static void flushDiskCache(Context context) {
        LTStatLogger logger = getInstance(context);
        if (logger == null) {
            if (DEBUG) {
                Log.e( TAG, "method:flushDiskCache. PPStatLogger is null;");
            }
        } else {
        	logger.flushDiskCacheInner(context);
        }
    }
    
    public static void flushMemToServer(Context context) {
        LTStatLogger logger = getInstance(context);
        if (logger == null) {
            if (DEBUG) {
                Log.e( TAG, "method:flush. PPStatLogger is null;");
            }
        } else {
        	logger.flushMemToServerInner(context);
        }
    }
    
    public static void flushToDisk(Context context) {
        LTStatLogger logger = getInstance(context);
        if (logger == null) {
            Log.e( TAG, "method:flush. PPStatLogger is null;");
        } else {
        	logger.flushToDiskInner(context);
        }
    }
    
    /* singleton */
    private static final LTStatLogger getInstance(Context context) {
    	// The Context from the first call is kept in sContext for the life of the process and
    	// later used by onTimeout; contexts passed on later calls are ignored for setup.
    	if(instance == null) {
    		synchronized(LTStatLogger.class) {
    			if(instance == null) {
    				sContext = context;
    				sController = new LTStatLogController(sContext);
    				instance = new LTStatLogger(sContext);
    				DEBUG = false;
    			}
    		}
    	}
    	return instance;
    }
    
    /**
     * The single-argument form always takes the deferred executor path (async true).
     */
    public static void log(Context context, LTBaseStatics channelStat) {
    	LTStatLogger logger = getInstance(context);
        if (channelStat != null && logger != null) {
        	logger.logInner(context, channelStat, true);
        }
    }
    
    public static void log(Context context, LTBaseStatics channelStat, boolean async) {
    	LTStatLogger logger = getInstance(context);
    	 if (channelStat != null && logger != null) {
    		logger.logInner(context, channelStat, async);
    	}
    }
    
    public static void logCommonUpload(Context context, String pathInfo, String data) {
    	LTStatLogger logger = getInstance(context);
        if (pathInfo != null &&  logger != null) {
        	// Goes straight to StatSender.sendCommonStat and bypasses MemCache and both disk
        	// caches; only pathInfo is checked, so data may be null.
        	logger.uploadInner(pathInfo, data, false);
        }
    }
    
    public static void logCommonUpload(Context context, String pathInfo, String data, boolean compress) {
    	LTStatLogger logger = getInstance(context);
        if (pathInfo != null &&  logger != null) {
        	logger.uploadInner(pathInfo, data, compress);
        }
    }
    
    public static void logImmediately(Context context, LTBaseStatics statics, LTOnSendCompletedCallback callback) {
        // A null context returns without ever calling the callback, whereas a null logger below
        // reports success with size 0.
        if(context == null) {
            return ;
        }
        LTStatLogger logger = getInstance(context);
        if(logger == null) {
            if(callback != null) {
                callback.onSendCompleted(true, 0);
            }
            if (DEBUG) {
                Log.e( TAG, "logImmediately: PPStatLogger is null");
            }
        } else {
        	// This line logs even when DEBUG is off.
        	Log.d(TAG,"logImmediately: " + statics.printLog());
            logger.transferImmediatelyInner(context, statics, callback);
        }
    }
    public static void logImmediately(Context context, List<LTBaseStatics> logs, LTOnSendCompletedCallback callback) {
        LTStatLogger logger = getInstance(context);
        
        if(logger == null) {
            if(callback != null) {
                callback.onSendCompleted(true, 0);
            }
            if (DEBUG) {
                Log.e( TAG, "logImmediately: PPStatLogger is null");
            }
        } else {
            logger.transferImmediatelyInner(context, logs, callback);
        }
    }
    
    /**
     * Each DiskCache.flush only queues its directory scan on that cache's own executor and
     * returns, so flushToListener here does not wait for the disk uploads.
     */
    void flushInner(final Context context) {
    	mExecutor.execute(new Runnable(){
			@Override
			public void run() {
				mSvrDiskCache.flush(context);
				mWaDiskCache.flush(context);
				mMemCache.flushToListener(context);
			}
    	});
    }
    
    void flushDiskCacheInner(final Context context) {
    	mExecutor.execute(new Runnable(){
			@Override
			public void run() {
				mSvrDiskCache.flush(context);
				mWaDiskCache.flush(context);
			}
    	});
    }
    
    void flushMemToServerInner(final Context context) {
    	mExecutor.execute(new Runnable(){
			@Override
			public void run() {
				mMemCache.flushToListener(context);
			}
    	});
    }
    
    /*强制将内存数据刷出内存*/
    void flushToDiskInner(final Context context) {
    	mExecutor.execute(new Runnable(){
			@Override
			public void run() {
				mMemCache.flush(context);
			}
    	});
    }
    
    /**
     * Raw-bytes overload shared by both logInner paths; it only adds the entry to MemCache, which
     * reports spilled records back through onMemCacheFull.
     */
    void log(Context context, byte[] record, int type) {
    	mMemCache.add(context, new RecordEntry(record, type));
    }
    
    /**
     * With async true the record is serialized later on mExecutor; with false it is serialized on
     * the caller's thread.
     */
    void logInner(final Context context, final LTBaseStatics baseStat, boolean async) {
    	if (async) {
    		if(DEBUG)Log.v(TAG, "PPStatLogger:logFloatingViewShow:true");
    		logInnerAsync(new Runnable() {
    			@Override
    			public void run() {
    				baseStat.asyncInitial(context);
    				if(DEBUG)Log.v(TAG, "logAsyncInteral:" + baseStat.printLog());
    				log(context, baseStat.serialize().getBytes(), baseStat.type);
    			}
    		});
    	} else {
    		if(DEBUG)Log.v(TAG, "PPStatLogger:logFloatingViewShow:false");
    		logInnerSync(context, baseStat);
    	}
    	// Every log call, sync or async, queues a timer start, so rolling resumes after roll() has
    	// cancelled the timer on empty caches.
    	mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mStatRoller.start();
			}
    	});
    }
    
    void logInnerAsync(Runnable runnable) {
    	mExecutor.execute(runnable);
    }
    
    /**
     * On this path asyncInitial, serialize and MemCache.add all run on the caller's thread rather
     * than on mExecutor.
     */
    void logInnerSync(Context context, LTBaseStatics stat) {
    	stat.asyncInitial(context);
    	if(DEBUG) Log.v(TAG, "logSyncInteral:" + stat.printLog());
    	log(context, stat.serialize().getBytes(), stat.type);
    }
    
    // ------------------------- code for commmon upload ---------------
    void uploadInner(String pathInfo, String content, boolean gzip) {
    	mStatSender.sendCommonStat(pathInfo, content, gzip);
    }
    
    // ---------------------- code for transfer immedietly -----------------
    void transferImmediatelyInner(final Context context, final LTBaseStatics statics, final LTOnSendCompletedCallback callback) {
    	/* make sure run on worker thread */
    	mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The container takes the record's own type. The record skips MemCache, and if the
				// sender returns it as failed, onAcceptSendFailureRecords routes it by that type.
				StatsRecordContainer container = new StatsRecordContainer(statics.type);
				container.add(context, statics);
				container.callback = callback;
				transferInner(container);
			}
    	});
    }
    
    /**
     * Only containers that hold records are sent; both share one callback, so a list of both types
     * calls it twice, once for each type.
     */
    void transferImmediatelyInner(final Context context, final List<LTBaseStatics> logs, final LTOnSendCompletedCallback callback) {
    	/* make sure run on worker thread */
    	mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				StatsRecordContainer svrContainer = new StatsRecordContainer(1);
				StatsRecordContainer waContainer = new StatsRecordContainer(2);
				// Example: types 1, 2, 1 give svrContainer two records and waContainer one; any
				// type other than 1 lands in waContainer.
				for (LTBaseStatics stat : logs) {
					if (stat.type == 1) {
						svrContainer.add(context, stat);
					} else {/* assume not supply illegal type. */
						waContainer.add(context, stat);
					}
				}
				
				if (waContainer.getSize() > 0) {
					waContainer.callback = callback;
					transferInner(waContainer);
				}
				if (svrContainer.getSize() > 0) {
					svrContainer.callback = callback;
					transferInner(svrContainer);
				}
			}
    		
    	});
    }
    
    
    /**
     * Every outbound container, whether from memory, disk or an immediate send, reaches StatSender
     * through here.
     */
    void transferInner(RecordContainer<?> container) {
    	mStatSender.acceptRecords(container);
	}

	@Override
	public void onTimeout() {
		// The timer callback supplies no Context, so the first one stored by getInstance is used.
		roll(sContext);
	}

    /**
     * listLogFiles counts every entry in each directory, including files that flush would skip as
     * invalid, and a null result counts as empty. Example: memory size 0, svr directory empty and
     * one file in wa means all three flushes run; only when all three are empty is the timer
     * cancelled.
     */
    public void roll(Context context) {
    	/*检测 MemCache; DiskCache 是否有数据等待发送， 若有，则进行flush,否则停止Roller  */
    	int memRecordSize = mMemCache.getSize();
    	File[] svr = mSvrDiskCache.listLogFiles();
    	File[] wa = mWaDiskCache.listLogFiles();
    	if(memRecordSize == 0 && (svr == null || svr.length <= 0) && (wa == null || wa.length <= 0)) {
    		mStatRoller.cancel();
    	} else {
	    	mMemCache.flushToListener(context);
	    	mSvrDiskCache.flush(context);
	    	mWaDiskCache.flush(context);
    	}
	}

	@Override
	public void onMemCacheFull(Context context, List<RecordEntry> records) {
		MemRecordContainer svrContainer = new MemRecordContainer(1);
		MemRecordContainer waContainer = new MemRecordContainer(2);
		for(RecordEntry entry : records) {
			if(entry.type == 1) {
				svrContainer.add(entry);
			} else {
				waContainer.add(entry);
			}
		}
		transferInner(svrContainer);
		transferInner(waContainer);
	}

	@Override
	public void onAcceptSendFailureRecords(RecordContainer<?> container) {
		int type = container.getType();
		if(type == 1) {
			mSvrDiskCache.acceptRecords(container);
		} else {
			mWaDiskCache.acceptRecords(container);
		}
	}

	@Override
	public void onAcceptFlushRecords(RecordContainer<?> container) {
		int type = container.getType();
		if(type == 1) {
			mSvrDiskCache.acceptRecords(container);
		} else {
			mWaDiskCache.acceptRecords(container);
		}
	}

	@Override
	public void onAcceptStatRecords(RecordContainer<?> container) {
		mStatSender.acceptRecords(container);
	}

}
