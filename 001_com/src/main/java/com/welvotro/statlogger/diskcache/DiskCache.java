/*
 * Stores record batches as encoded files in one directory and hands them back for upload.
 * acceptRecords writes a mode 0 or 1 container to a new "<uuid>_0.log" file while the directory is
 * under the size limit. For a mode 2 container it renames that container's file to the next retry
 * index and deletes it once the index leaves 0..2. flush passes each valid .log file, wrapped in a
 * FileRecordContainer with a SendCompletedHandler, to the receiver, and the handler deletes the
 * file after a successful send. File work runs on this cache's own SerialExecutor, and both entry
 * points first make sure the directory exists.
 */
package com.welvotro.statlogger.diskcache;

import static com.welvotro.statlogger.LTStatLogger.DEBUG;

import android.content.Context;
import android.util.Log;

import com.welvotro.controller.LTStatCodecTool;
import com.welvotro.sdk.ads.common.ImpressionTracker;
import com.welvotro.statlogger.container.FileRecordContainer;
import com.welvotro.statlogger.container.RecordContainer;
import com.welvotro.statlogger.sender.LTOnSendCompletedCallback;
import com.welvotro.statlogger.sender.RecordReceiver;
import com.solrorex.task.SerialExecutor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public final class DiskCache {
    private static final String TAG = "PPStatDiskCache";
    
    /**
     * File names are appended by plain string concatenation, so any separator between directory
     * and name has to be part of cacheDir.
     */
    String cacheDir;
    /**
     * The field is static and shared by every instance: each construction overwrites it, so the
     * most recently built cache's limit applies to all.
     */
    static long maxCacheSize;
    private RecordReceiver receiver;
    private SerialExecutor executor;
    private LTStatCodecTool codec;
    /**
     * Set on the first mode 0/1 write, so the sweep of invalid files runs once per instance.
     */
    boolean scanned;
    /**
     * Passed to every FileRecordContainer that flush creates, so a re-sent file keeps its type and
     * any failure routes back to this cache.
     */
    private int cacheType;
    
    public DiskCache(String cacheDir, long maxCacheSize, RecordReceiver receiver, LTStatCodecTool codec,int cacheType){
    	DiskCache.maxCacheSize = maxCacheSize;
        this.receiver = receiver;
        this.cacheDir = cacheDir;
        executor = new SerialExecutor();
        this.codec = codec;
        this.cacheType = cacheType;
    }
    
    public final void flush(final Context context) {
    	// If the directory is missing and cannot be created, nothing is queued and no upload
    	// happens.
    	if(!ensureCacheDir() ) {
            if(DEBUG) Log.w(TAG, "flush: Try Usage DiskCache Failure!");
            return ;
        }
    	executor.execute(new Runnable() {
			@Override
			public final void run() {
				Queue<String> logFilePaths = new LinkedList<String>();
	            File[] logFiles = listLogFiles();
	            if(logFiles != null) {
	                for(int i = 0; i < logFiles.length; ++ i) {
	                	String logFilePath = logFiles[i].getAbsolutePath();
	                	// Files that fail this check, such as .tp leftovers or names with index 3
	                	// or more, are skipped here and left for the sweep in acceptRecords.
	                	boolean validLog = isValidLogFile(logFilePath);
	                	if(DEBUG) Log.i(TAG, logFilePath);
	                    if(validLog) {
	                    	logFilePaths.add(logFilePath);
	                    }
	                }
	            }
	            
	            if(logFilePaths.isEmpty()) return ;
	            /* Exist log files in disk cache, upload them */
	            String logFilePath = null;
	            while((logFilePath = logFilePaths.poll()) != null) {
	            	if(DEBUG) Log.i(TAG, "upload:" + logFilePath);
	            	
	            	FileRecordContainer container = new FileRecordContainer(codec,cacheType);
	                container.setPath(logFilePath); 
	                // The handler keeps the path so the outcome of this send can delete the file;
	                // a failed send leaves a non-empty file for a later flush or a mode 2 rename.
	                container.callback = new SendCompletedHandler(logFilePath);
	            	// LTStatLogger forwards this to StatSender.acceptRecords; each file is sent as
	            	// its own container.
	            	receiver.onAcceptStatRecords(container);    	
	            }
			}
    	});
        
    }
    
    public final void acceptRecords(final RecordContainer<?> container) {
    	if (DEBUG) Log.i(TAG, "acceptFlushRecords");
    	// A null container, or a directory that cannot be created, drops the records with no
    	// further handling.
    	if(container == null) {
    		if(DEBUG) Log.e(TAG, "why contanier is null!");
    		return ;
    	} else if(!ensureCacheDir() ) {
            if(DEBUG) Log.w(TAG, "onAcceptSendFailureRecords: Try Usage DiskCache Failure!");
            return ;
        }
    	executor.execute(new Runnable() {
			@Override
			public final void run() {
				switch (container.getCompressMode()) {
					case 0:
					case 1: {
						if (DEBUG) Log.w(TAG, "SOURCE_MEMCACHE");
						
						/* delete invalid files on first scan */
						if(!scanned) {
							// Set before the sweep, so it is not repeated even if listing fails.
							scanned = true;
				            File[] logFiles = listLogFiles();
				            if(logFiles != null) {
				                for(int i = 0; i < logFiles.length; ++ i) {
				                    // Removes every entry that is not a valid .log, for example a
				                    // .tp file whose rename failed or a name with no numeric
				                    // index.
				                    deleteIfInvalid(logFiles[i]);
				                }
				            }
						}
						
				        /* check cache size, do not cache if reach limit */
						long diskCacheSize = ImpressionTracker.calculateSize(new File(cacheDir));
						 
						if (DEBUG) {
			            	Log.i(TAG, "log's cacheFileDir size is:" + diskCacheSize);
			            }
						
						if (DEBUG) {
			                Log.i(TAG, "getValidLogDirSize:" + diskCacheSize);
			            }
						
						// The limit is checked before the write, so one batch can push the
						// directory past maxCacheSize.
						if (diskCacheSize < maxCacheSize) {
			                writeNewLogFile(container) ;
			            } else {
			            	if(DEBUG) Log.w(TAG, "writeToNewLogFile :ARRIVER VAILD_FILE_SIZE, NOT CACHE!");
			            }
						
						break;
					}
		            	
					case 2: {
						/* rename old log file */
						if (DEBUG) Log.w(TAG, "SOURCE_DISKCACHE");
						String absolutePath = ((FileRecordContainer)container).getPath();
						int oldPathIndex = parseFileIndex(absolutePath);
	
						// Example: "x_1.log" becomes "x_2.log", which is still valid and kept;
						// "x_2.log" becomes "x_3.log", which isValidLogFile rejects, so
						// deleteIfInvalid removes it. A file therefore carries at most three
						// indexes before deletion.
						String renamePath = renameWithIndex(absolutePath, oldPathIndex + 1);
						if(renamePath != null) {
							deleteIfInvalid(new File(renamePath));
						} else {
							// Reached when the file is missing or renameTo fails; the original
							// path is deleted.
							ImpressionTracker.deleteRecursively(absolutePath);
						}
						
						break;
					}
		            	
					default:
						break;
				}
				
				if(DEBUG) Log.i(TAG, "writeToDiskCache finish!");
						
			}
    	});
    }
    
       
    /**
     * The batch is written under a ".tp" name and only then renamed to ".log", so flush, which
     * picks only .log files, never reads a half-written file. Example: cacheDir "/c/" gives
     * "/c/<uuid>_0.tp", then "/c/<uuid>_0.log", and index 0 starts the retry count. The rename
     * result is only logged.
     */
    private void writeNewLogFile(RecordContainer<?> container) {
        StringBuilder newCompPathBuilder = new StringBuilder();
        newCompPathBuilder.append(UUID.randomUUID().toString()).append("_0.tp");
        if(DEBUG) Log.e(TAG, "createTpFileName"+newCompPathBuilder.toString());
        String newCompPath = newCompPathBuilder.toString() ;
        if(DEBUG) Log.e(TAG, "getFileAbsoultPath:" + cacheDir+newCompPath);
        /* collect stats and writte to normal log file */
        String path = cacheDir+newCompPath;
        if(DEBUG) Log.i(TAG, "writeNewLogFile path:" + path);
        writeRecordToFile(container, path);
        
        // Cuts from the last '.', dropping ".tp" before appending ".log".
        int tpSuffixesIndex = path.lastIndexOf('.');
        StringBuilder pathBuilder = new StringBuilder(path);
        pathBuilder.delete(tpSuffixesIndex, pathBuilder.length());
        pathBuilder.append(".log");
        if(DEBUG) Log.e(TAG, "tpPathToLogPath:" + pathBuilder.toString());
        path = pathBuilder.toString();
        File logFile = new File(path);
        String originalFilePath = cacheDir+newCompPath;
        File originalFile = new File(originalFilePath);
        boolean renameSuccess = originalFile.renameTo(logFile);
        if(DEBUG) Log.w(TAG, "renameToLogFile: " + renameSuccess);
    }     
    
    private void writeRecordToFile(RecordContainer<?> container, String path)
    {
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream( new File(path) ));
            // The whole batch is taken as one byte array and written to the file in a single
            // write.
            byte[] bytes = container.takeContent() ;
            // encode works on the array in place, so the encoded bytes are written.
            if(codec != null) codec.encode(bytes);
            os.write(bytes);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(os != null ) {
                try {
                    os.close() ;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Cuts the path at the last '_', which is the one in the file name, and rebuilds the suffix:
     * "/c/ab_1.log" with newIndex 2 gives "/c/ab_2.log". Returns null when the source file is
     * missing, when renameTo fails, or when an exception occurs.
     */
    private static String renameWithIndex(String originalPath, int newIndex) {
        String renamePath = null;
    	File originalFile = new File(originalPath);
    	if(originalFile.exists()) {
            try {
                StringBuilder pathBuilder = new StringBuilder(originalPath);
                int logSuffixIndex = pathBuilder.lastIndexOf("_");
                pathBuilder.delete(logSuffixIndex, pathBuilder.length());
                pathBuilder.append("_").append(newIndex).append(".log");
                renamePath = pathBuilder.toString();
                File newFile = new File(renamePath);
                if(originalFile.renameTo(newFile)) {
                	return renamePath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null ;
    }
    
    /**
     * Returns true only when the file was invalid and its deletion reported success.
     */
    private boolean deleteIfInvalid(File file) {
    	boolean delete = false;
    	String path = file.getAbsolutePath();
    	boolean validLog = isValidLogFile(path);
    	if(!validLog) {
    		delete = ImpressionTracker.deleteRecursively(path);
    		if(DEBUG) Log.w(TAG, "deleteFileIfInvaild: delete result:" + delete + ";path:" + path);
    	}
    	return delete;
    }

    
    /**
     * determine log file valid:
     * 1. ends with ".log";
     * 2. log suffix index < 3.
     */
    private static boolean isValidLogFile(String fileName) {
        boolean flag = false;
        if ( fileName != null && fileName.endsWith(".log") ) {
            int suffixesIndex = parseFileIndex(fileName);
            // Examples: "/c/ab_2.log" gives 2 and is valid; "/c/ab_3.log" gives 3 and
            // "/c/ab_x.log" gives -1, both invalid.
            flag = suffixesIndex>=0 && suffixesIndex<3;
        }
        return flag;
    }
    
    /**
     * log suffixes index for name like "1412660415736_0.log" will be 0; 
     * 
     * if not found any suffixes index you will get -1
     * 
     * @return the suffixes index, return -1 if not found any suffixes.
     */
    static int parseFileIndex(String path) {
        int suffixesIndex = -1;
        try {
            int lastIndexOfUnderline = path.lastIndexOf("_");
            int lastIndexOfDot = path.lastIndexOf(".") ;
            
            if(lastIndexOfUnderline >= 0 && lastIndexOfDot >= 0) {
                // If the last '_' comes after the last '.', substring throws; non-numeric text
                // makes parseInt throw. In both cases the catch leaves -1.
                suffixesIndex  = Integer.parseInt(path.substring(lastIndexOfUnderline + 1, lastIndexOfDot)) ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return suffixesIndex ;
    }
    /*
     * make sure log dir exists; 
     */
    private boolean ensureCacheDir(){
        // True if the directory already existed or mkdirs succeeded; any exception gives false.
        boolean exist = false;
        try {
            File cacheDirFile = new File(cacheDir);    
            if(DEBUG) Log.i(TAG, ""+cacheDirFile.getAbsolutePath());
            //判断目录是否存在，不存在则创建
            exist = cacheDirFile.exists();
            if(DEBUG)Log.i(TAG, "exists:" + exist);
            if(!exist) {
                exist = cacheDirFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            exist = false;
        }
        return exist ;
    }

    public final File[] listLogFiles() {
        File diskCacheDir = new File(cacheDir);
        // File.listFiles returns null when the directory is missing or cannot be read, and callers
        // treat null as empty. Entries are not filtered, so .tp and other files are included.
        return diskCacheDir.listFiles();
    }
    
    /**
     * Its work is posted to the owning cache's executor, so deletions run in order with that
     * cache's writes, renames and scans.
     */
    final class SendCompletedHandler implements LTOnSendCompletedCallback {
    	private final String filePath;
    	
		private SendCompletedHandler(String file) {
			this.filePath = file;
		}

		@Override
		public final void onSendCompleted(final boolean isSuccess, int size) {
			executor.execute(new Runnable(){
				@Override
				public final void run() {
					if(DEBUG) Log.i(TAG, "onSendCompleted: isSuccess:" + isSuccess);
					if(isSuccess) {
	                    boolean delete = ImpressionTracker.deleteRecursively(filePath);
	                    if(DEBUG) Log.i(TAG, "delete :" + filePath + ";"+delete) ;
	                } else {
	                	// On failure only an existing empty file is deleted; a non-empty one stays
	                	// for a later flush or a retry rename.
	                	File errorSendFile = new File(filePath);
	                    if(errorSendFile.exists() && errorSendFile.length() == 0) {
	                    	ImpressionTracker.deleteRecursively(filePath);
	                    }
	                }
					return ;
				}
			});
		}
	}
}
