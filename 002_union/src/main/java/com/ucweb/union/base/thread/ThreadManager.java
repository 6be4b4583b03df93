/*
 * Schedules work two ways. post and postWorkDelayed send tasks to one of four Looper-backed
 * handlers chosen by type, each created lazily, while execute runs tasks on a fixed thread pool.
 * Posted tasks are recorded in pendingTasks, keyed by the caller's Runnable, so cancel can find
 * the wrapper actually posted and remove it from the right handler. A wrapper drops its entry just
 * before running its task. Exceptions thrown by tasks are swallowed on both paths.
 */
package com.ucweb.union.base.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadManager {
    /**
     * Pool size is the CpuInfo core count plus two, but never below five: 4 cores give 6 threads,
     * and 2 cores give 5.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(Math.max(CpuInfo.getCoreCount() + 2, 5));
    private static NamedHandler backgroundHandler;
    private static NamedHandler mainHandler;
    private static HandlerThread backgroundThread;
    private static HandlerThread normalThread;
    /**
     * Maps each caller Runnable to its posted wrapper and type. Writes lock the map itself.
     */
    private static HashMap<Object, TaskEntry> pendingTasks = new HashMap<Object, TaskEntry>();
    private static NamedHandler workHandler;
    private static HandlerThread workThread;
    private static NamedHandler normalHandler;
    
    public static final void post(int type, Runnable task) {
        postDelayed(type, task, 0L);
    }

    private static void postDelayed(final int type, final Runnable task, long delay) {
        if (task != null) {
            // The main-thread handler is created on every path, even when another type is
            // requested.
            if (mainHandler == null) {
                startMainHandler();
            }
            Handler handler = null;
            switch(type){
	            case BACKGROUND:
	            	if (backgroundHandler == null) {
	                    startBackgroundThread();
	                 }
	                 handler = backgroundHandler;
	                 break;
	             case NORMAL: 
	            	 if (normalHandler == null) {
		               startNormalThread();
		            }
		            handler = normalHandler; 
		            break;
	             case UIThread: 
	            	 handler = mainHandler; 
	            	 break;
	             case WORK: 
	            	 if (workHandler == null) {
			        	startWorkThread();
			         }
			        handler = workHandler;
			        break;
	             // Unknown types fall back to the main thread, but their entry keeps the type
	             // value that was passed in.
	             default:handler = mainHandler;break;
            }

            if (handler != null) {
                final Runnable taskw = new Runnable(){
                	
                    public final void run() {
                        // The entry is removed before the task runs, so a task that re-posts
                        // itself during run keeps its new entry cancellable.
                        synchronized (pendingTasks) {
                            pendingTasks.remove(task);
                        }
                	try{
                           task.run();
                          }catch(Throwable e){}
                          
                    }
                };
                Runnable runnable = new Runnable(){
                	
                    public void run() {
                    	taskw.run();
                    }
            	};
                synchronized (pendingTasks) {
                    // Posting the same Runnable twice replaces its entry, so cancel can then
                    // remove only the later posting.
                    pendingTasks.put(task, new TaskEntry(runnable, type));
                }
                // delay is in milliseconds from now; post passes zero.
                handler.postDelayed(runnable, delay);
            }
        }
    }

    /**
     * Synchronized and re-checked so that concurrent first posts create only one thread and
     * handler per type. The other start methods follow the same pattern.
     */
    private static synchronized void startBackgroundThread() {
        if (backgroundThread == null) {
        	backgroundThread = new HandlerThread("UlinkBackgroundHandler", Process.THREAD_PRIORITY_BACKGROUND);
            backgroundThread.start();
            backgroundHandler = new NamedHandler("UlinkBackgroundHandler", backgroundThread.getLooper());
        }
    }

    private static synchronized void startNormalThread() {
        if (normalThread == null) {
        	normalThread = new HandlerThread("sUlinkNormalHandler", Process.THREAD_PRIORITY_DEFAULT);
        	normalThread.start();
            normalHandler = new NamedHandler("sUlinkNormalHandler", normalThread.getLooper());
        }
    }
    
    private static synchronized void startWorkThread() {
        if (workThread == null) {
        	workThread = new HandlerThread("UlinkWorkHandler", 5);
        	workThread.start();
            workHandler = new NamedHandler("UlinkWorkHandler", workThread.getLooper());
        }
    }
    
    private static synchronized void startMainHandler() {
        if (mainHandler == null) {
            mainHandler = new NamedHandler("UlinkBackgroundHandler.MainThreadHandler + 38", Looper.getMainLooper());
        }
    }

    /* Runs the task on the shared pool at background priority. */
    public static void execute(final Runnable task) {
        try {
            if (!executor.isShutdown()) {
                executor.execute(new Runnable() {
                    // Each pool thread is set to background priority before the task and checked
                    // again afterwards.
                    private int priority = android.os.Process.THREAD_PRIORITY_BACKGROUND;
                    public void run() {
                        android.os.Process.setThreadPriority(priority);
                        try {
                            task.run();
                        } catch (Throwable e) {
                        } finally {
                            if (priority != android.os.Process.THREAD_PRIORITY_BACKGROUND) {
                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    public static final void postWorkDelayed(Runnable work, long delay) {
        postDelayed(ThreadManager.WORK, work, delay);
    }
    /**
     * Handler types accepted by post and cancel. Any other value posts to the main thread.
     */
    public static final int BACKGROUND = 0x0;
    public static final int WORK = 0x1;
    public static final int UIThread = 0x2;
    public static final int NORMAL = 0x03;
    public static void cancel(Runnable task) {
        if (task == null) {
            return;
        }

        TaskEntry taskEntry = pendingTasks.get(task);
        // Unknown or already-run tasks are ignored, since their entry has been removed.
        if ((taskEntry == null) || (taskEntry.task == null)) {
            return;
        }
	    switch(taskEntry.type){
            case BACKGROUND:
		if(backgroundHandler != null){
		    backgroundHandler.removeCallbacks(taskEntry.task);
		}
                break;
            case WORK:
		if(workHandler != null){
		    workHandler.removeCallbacks(taskEntry.task);
		}
                break;
	    case NORMAL:
		if(normalHandler != null){
		    normalHandler.removeCallbacks(taskEntry.task);
		}
		break;
	    case UIThread:
		if(mainHandler != null){
		    mainHandler.removeCallbacks(taskEntry.task);
		}
		break;
	    // Entries of type 1024 are run at once on the caller's thread instead of being taken off a
	    // handler.
	    case 1024:
	    	taskEntry.task.run();//should immediately exec
	    	break;
	    }
        synchronized (pendingTasks) {
            pendingTasks.remove(task);
        }
    }

    /**
     * Holds the Runnable actually given to the handler, which removeCallbacks needs, and the type
     * that chose the handler.
     */
    static final class TaskEntry {
        Runnable task;
        Integer type;

        public TaskEntry(Runnable task, Integer type) {
            this.task = task;
            this.type = type;
        }
    }
}
