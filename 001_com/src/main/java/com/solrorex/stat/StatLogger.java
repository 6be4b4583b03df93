/*
 * Collects stat events as byte chunks, batches them, and hands the batches to a sender. A disk
 * cache holds the containers that fail, and an idle timer drives retries. init must run before the
 * first logEvent or flush, because the lazily built singleton reads the static config in its
 * constructor. Each event is prepared and serialized, then added to the batch buffer. onBatchReady
 * wraps a chunk list in a ListContainer and dispatches it. persist routes a container to the disk
 * cache, and each timer timeout flushes both stores until both are empty.
 */
package com.solrorex.stat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.solrorex.bean.StatEvent;
import com.solrorex.stat.batch.BatchBuffer;
import com.solrorex.stat.batch.BatchListener;
import com.solrorex.stat.cache.DiskCache;
import com.solrorex.stat.cache.RecordPersister;
import com.solrorex.stat.container.ByteChunk;
import com.solrorex.stat.container.ListContainer;
import com.solrorex.stat.container.StatContainer;
import com.solrorex.stat.record.ContentListener;
import com.solrorex.stat.record.StatRecord;
import com.solrorex.stat.sender.ContainerAcceptor;
import com.solrorex.stat.sender.StatSender;
import com.solrorex.task.IdleTimer;
import com.solrorex.task.SerialExecutor;

import java.io.File;
import java.util.List;

public class StatLogger implements IdleTimer.TimeoutListener,RecordPersister,BatchListener,ContainerAcceptor{
	
	/**
	 * Imported statically by the disk cache to gate its logging; init overwrites the default.
	 */
	public static boolean debug=true;
	
	private static Context context;
	/**
	 * Set only by init; the constructor dereferences it, so a call before init would fail.
	 */
	private static StatRecord config;
	
	private IdleTimer retryTimer;
	/**
	 * Shared by event tasks, flushPending and the retry timer, which receives it through
	 * setExecutor.
	 */
	private SerialExecutor executor=new SerialExecutor();

	private StatSender dispatcher;
	private BatchBuffer batchBuffer;
	private DiskCache diskCache;
	private ContentListener payloadProcessor;

	private static StatLogger instance;

	private StatLogger(){
		dispatcher=new StatSender(config.getUploader(),this);
		batchBuffer=new BatchBuffer(config.getBatchThreshold(),this,this);
		payloadProcessor=config.getContentListener();
		diskCache=new DiskCache(config.getCacheDir(),config.getMaxCacheDirSize(),this,payloadProcessor);
		retryTimer=new IdleTimer(config.getRetryInterval());
		retryTimer.setListener(this); 
		retryTimer.setExecutor(executor); //set task runner!
	}

	/**
	 * Double-checked lazy creation.
	 */
	private static final StatLogger getInstance(){
		if(instance==null){
			synchronized(StatLogger.class){
				if(instance==null){
					instance=new StatLogger();
				}
			}
		}
		return instance;
	}

	/**
	 * Sets the static state only; the singleton is built on the first logEvent or flush, not here.
	 */
	public static void init(Application app,boolean isDebugged,StatRecord sendConfig){
		context=app;
		debug=isDebugged;
		config=sendConfig;
	}

	public static Context getContext(){
		return context;
	}

	public static void logEvent(StatEvent logEvent){
		StatLogger statLogger=getInstance();
		if(logEvent!=null&&statLogger!=null){
			statLogger.recordEvent(logEvent,true);
		}
	}

	public static void flush(){
		StatLogger statLogger=getInstance();
		if(statLogger==null){
			if(debug){
				Log.e("PPStatLogger","method:flush. PPStatLogger is null;");
			}
			return;
		}
		statLogger.flushPending();
	}

	/**
	 * Both flushes are queued as one executor task, so they sit behind any event tasks submitted
	 * earlier.
	 */
	void flushPending(){
		executor.execute(new Runnable(){
			@Override
			public void run(){
				diskCache.flush();
				batchBuffer.flushNonEmpty();
			}
		});
	}

	void dispatchRecord(StatContainer<?> container){
		dispatcher.accept(container);
	}

	/**
	 * With async set, preparation and serialization run as an executor task; otherwise they run on
	 * the caller's thread. In both cases a later task starts the retry timer, so that task follows
	 * the event's storage task.
	 */
	void recordEvent(final StatEvent event, boolean async){
		if(async){
			if(debug){
				Log.v("PPStatLogger","PPStatLogger:logFloatingViewShow:"+true);
			}
			runAsync(new Runnable(){
				@Override
				public void run(){
					event.prepare();
					if(debug){
						Log.v("PPStatLogger","logAsyncInteral:"+event.getShortString());
					}
					// getBytes uses the platform default charset.
					storeBytes(event.getFullString().getBytes());
				}
			});
		}else{
			if(debug){
				Log.v("PPStatLogger","PPStatLogger:logFloatingViewShow:"+false);
			}
			logSync(event);
		}

		executor.execute(new Runnable(){
			@Override
			public void run(){
				retryTimer.start();
			}
		});
	}

	void logSync(StatEvent event){
		event.prepare();
		if(debug){
			Log.v("PPStatLogger","logSyncInteral:"+event.getShortString());
		}
		storeBytes(event.getFullString().getBytes());
	}

	void runAsync(Runnable task){ executor.execute(task); }

	void storeBytes(byte[] data){ batchBuffer.add(new ByteChunk(data)); }

	@Override
	public void onBatchReady(List<ByteChunk> list){
		ListContainer listContainer=new ListContainer();
		listContainer.addChunks(list);
		dispatchRecord(listContainer);
	}

	@Override
	public void persist(StatContainer<?> container){
		diskCache.acceptFailure(container);
	}

	@Override
	public void accept(StatContainer<?> container){
		dispatcher.accept(container);
	}

	@Override
	public void onTimeout(){
		int size=batchBuffer.getCurrentSize();
		File[] files=diskCache.listCacheFiles();
		if(size==0&&(files==null||files.length<=0)){
			retryTimer.cancel();
		}else{
			//retry
			batchBuffer.flushNonEmpty();
			diskCache.flush();
		}
	}

}
