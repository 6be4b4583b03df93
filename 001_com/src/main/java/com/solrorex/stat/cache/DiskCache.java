/*
 * Stores stat containers as files in a cache directory and later re-sends them. A new container
 * goes to a UUID-named "_0.tp" file that is then renamed to ".log". Files ending ".log" whose
 * number after the last underscore is 0 to 2 are pending; the directory scan deletes any other
 * file. flush sends each pending file as a FileContainer with a callback that deletes it on
 * success. A failed file container is renamed to the next index, and once the index reaches 3 it
 * is deleted. All file work runs as tasks on this class's own SerialExecutor.
 */
package com.solrorex.stat.cache;

import android.util.Log;

import com.solrorex.stat.container.FileContainer;
import com.solrorex.stat.container.StatContainer;
import com.solrorex.stat.record.ContentListener;
import com.solrorex.stat.sender.ContainerAcceptor;
import com.solrorex.stat.sender.ResultCallback;
import com.solrorex.task.SerialExecutor;
import com.welvotro.sdk.ads.common.ImpressionTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import static com.solrorex.stat.StatLogger.debug;

public class DiskCache{

	/**
	 * Static, so every construction overwrites the limit for all instances.
	 */
	private static long maxLogDirSize;

	private String cacheDir;
	private ContainerAcceptor sender;
	private SerialExecutor ioExecutor;
	/**
	 * Makes the stale-file scan run once, on the first write of a new file.
	 */
	private boolean initialized;
	private ContentListener payloadProcessor;

	public DiskCache(String cacheDirectory,long maxDirSize,ContainerAcceptor acceptor,ContentListener processor){
		maxLogDirSize=maxDirSize;
		sender=acceptor;
		cacheDir=cacheDirectory;
		ioExecutor=new SerialExecutor();
		payloadProcessor=processor;
	}

	/**
	 * A null container, or a cache directory that is missing and cannot be created, makes the
	 * container be dropped without a write.
	 */
	public void acceptFailure(StatContainer<?> records){
		if(debug){
			Log.i("PPStatDiskCache","acceptSendFailureRecords");
		}

		if(records==null){
			if(debug){
				Log.e("PPStatDiskCache","why contanier is null!!!");
			}
			return;
		}

		if(!ensureDirectory()){
			if(debug){
				Log.w("PPStatDiskCache","onAcceptSendFailureRecords: Try Usage DiskCache Failure!");
			}
			return;
		}
		writeAsync(records);
	}

	// Internal

	private void writeAsync(final StatContainer<?> records){
		ioExecutor.execute(new Runnable(){
			@Override
			public void run(){
				writeRecord(records);
				if(debug){
					Log.i("PPStatDiskCache","writeToDiskCache finish!");
				}
			}
		});
	}

	// memory and list containers go to a new file; a disk container gets its retry index bumped
	private void writeRecord(StatContainer<?> records){
		// Any type other than 0, 1 or 2 is ignored.
		switch(records.getType()){
			case 0:
				if(debug) Log.w("PPStatDiskCache","SOURCE_MEMCACHE");
				cacheRecord(records);
				return;
			case 1:
				if(debug) Log.w("PPStatDiskCache","SOURCE_MEMCACHE");
				cacheRecord(records);
				return;
			case 2:
				if(debug) Log.w("PPStatDiskCache","SOURCE_DISKCACHE");
				bumpRetryIndex((FileContainer)records);
				return;
		}
	}

	// rename to the next index; the file is dropped once its index is no longer valid
	private void bumpRetryIndex(FileContainer recordFile){

		// If the rename succeeds, the renamed file is deleted when its index is now out of range.
		// If the rename fails, the original is deleted.
		String filePath=recordFile.getPath();
		String nextPath=nextFileName(filePath);
		if(nextPath!=null){
			File file=new File(nextPath);
			deleteIfInvalid(file);
		}else{
			ImpressionTracker.deleteRecursively(filePath);
		}
	}

	private String nextFileName(String fileName){
		// Example: "a_1.log" parses to 1, so the file is renamed to "a_2.log".
		return renameWithIndex(fileName,parseFileIndex(fileName)+1);
	}

	private static String renameWithIndex(String fileName,int newIndex){
		String newFileName=null;
		File logFile=new File(fileName);
		if(logFile.exists()){
			try{
				StringBuilder newFileNameBuilder=new StringBuilder(fileName);
				// Cuts everything from the last underscore. A name with no underscore makes delete
				// throw, the catch logs it, and the method returns null.
				newFileNameBuilder.delete(newFileNameBuilder.lastIndexOf("_"),newFileNameBuilder.length());
				newFileNameBuilder.append("_").append(newIndex).append(".log");
				newFileName=newFileNameBuilder.toString();
				File newFile=new File(newFileName);
				// A failed rename falls through to the null return.
				if(logFile.renameTo(newFile)){
					return newFileName;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		return null;
	}

	private void cacheRecord(StatContainer<?> container){ // cach and save as temp file(tp)

		initDir();
		long dirSize=cacheDirSize();
		if(debug){
			Log.i("PPStatDiskCache","getValidLogDirSize:"+dirSize);
		}

		// The size is checked before the write, so one file can take the directory past the limit.
		// At or above the limit the container is not stored.
		if(dirSize<maxLogDirSize){
			writeNewLogFile(container);
		}else{
			if(debug){
				Log.w("PPStatDiskCache","writeToNewLogFile :ARRIVER VAILD_FILE_SIZE, NOT CACHE!");
			}
		}
	}

	private void writeNewLogFile(StatContainer<?> records){
		String path=resolvePath(createTempFileName());
		if(debug){
			Log.i("PPStatDiskCache","writeNewLogFile path:"+path);
		}
		writeAndRename(records,path);
	}

	private void writeAndRename(StatContainer<?> records,String tmpFileName){
		// The file only gets the ".log" name after writing, so the pending-file listing never
		// picks up a partial file. A leftover ".tp" fails isLogFile and is removed by the first
		// scan.
		writeRecordTo(records,tmpFileName);
		renameToLog(tmpFileName);
	}

	private void renameToLog(String source){
		String logPath=toLogPath(source);
		File original=new File(source);
		File newName=new File(logPath);
		boolean isSuccess=original.renameTo(newName);
		if(debug){
			Log.w("PPStatDiskCache","renameToLogFile: "+isSuccess);
		}
	}

	//change ".tp" to ".log"
	private String toLogPath(String tmpFileName){
		// Cuts at the last dot: "x_0.tp" becomes "x_0.log".
		int sufix=tmpFileName.lastIndexOf('.');
		StringBuilder pathBuilder=new StringBuilder(tmpFileName);
		pathBuilder.delete(sufix,pathBuilder.length());
		pathBuilder.append(".log");
		if(debug){
			Log.e("PPStatDiskCache","tpPathToLogPath:"+pathBuilder.toString());
		}
		return pathBuilder.toString();
	}

	//store
	private void writeRecordTo(StatContainer<?> records,String tmpFileName){
		OutputStream output=null;
		try{
			output=new BufferedOutputStream(new FileOutputStream(new File(tmpFileName)));
			// The content processor sees the bytes before they are written. On IOException the
			// trace is printed, and the caller still renames the file.
			byte[] content=records.takeContent();
			if(payloadProcessor!=null){
				payloadProcessor.onContent(content);
			}
			output.write(content);
			output.flush();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(output!=null){
				try{
					output.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}

	private String resolvePath(String fileName){
		if(debug){
			Log.e("PPStatDiskCache","getFileAbsoultPath:"+cacheDir+fileName);
		}
		// Plain concatenation, so cacheDir must already end with a path separator.
		return cacheDir+fileName;
	}

	private String createTempFileName(){
		StringBuilder fileNameBuilder=new StringBuilder();
		// The "_0" suffix is the starting retry index that parseFileIndex reads.
		fileNameBuilder.append(UUID.randomUUID().toString()).append("_0").append(".tp");
		if(debug){
			Log.e("PPStatDiskCache","createTpFileName"+fileNameBuilder.toString());
		}
		return fileNameBuilder.toString();
	}

	private void initDir(){
		if(!initialized){
			initialized=true;
			scanCacheDir();
		}
	}

	private void scanCacheDir(){
		File[] files=listCacheFiles();
		if(files!=null){
			for(int i=0;i<files.length;i++){
				deleteIfInvalid(files[i]);
			}
		}
	}

	private boolean deleteIfInvalid(File file){
		String path=file.getAbsolutePath();
		if(!isLogFile(path)){
			boolean isDelSuccess=ImpressionTracker.deleteRecursively(path);
			if(debug){
				Log.w("PPStatDiskCache","deleteFileIfInvaild: delete result:"+isDelSuccess+";path:"+path);
			}
			return isDelSuccess;
		}else{
			return false;
		}
	}

	private boolean ensureDirectory(){
		boolean result=true;
		try{
			File recordFile=new File(cacheDir);
			if(debug){
				Log.i("PPStatDiskCache",""+recordFile.getAbsolutePath());
			}
			boolean isExist=recordFile.exists();
			if(debug){
				Log.i("PPStatDiskCache","exists:"+isExist);
			}
			if(!isExist){
				result=recordFile.mkdirs();
			}
		}catch(Exception e){
			e.printStackTrace();
			result=false;
		}
		return result;
	}

	public File[] listCacheFiles(){
		// listFiles returns null if the path is not a directory or cannot be read; callers check
		// for that.
		return new File(cacheDir).listFiles();
	}

	private boolean isLogFile(String filePath){

		if(filePath!=null&&filePath.endsWith(".log")){
			int index=parseFileIndex(filePath);
			// Only indices 0, 1 and 2 are valid, which caps each file at three send attempts.
			if((index>-1)&&(index<3)){
				return true;
			}
		}
		return false;
	}

	private long cacheDirSize(){
		long size=ImpressionTracker.calculateSize(new File(cacheDir));
		if(debug){
			Log.i("PPStatDiskCache","log's cacheFileDir size is:"+size);
		}
		return size;
	}

	private Queue<String> listLogFiles(){

		Queue<String> logFiles=new LinkedList<>();

		File[] files=listCacheFiles();
		if(files!=null){
			for(int i=0;i<files.length;i++){
				String filePath=files[i].getAbsolutePath();
				boolean isLogFile=isLogFile(filePath);
				if(debug){
					Log.i("PPStatDiskCache",filePath);
				}
				if(isLogFile){
					logFiles.add(filePath);
				}
			}
		}
		return logFiles;
	}

	/**
	 * Reads the text between the last '_' and the last '.': "id_2.log" gives 2. A missing
	 * delimiter gives -1, and non-numeric text throws inside the try, which also gives -1.
	 */
	private static int parseFileIndex(String fileName){
		int index=-1;
		try{
			int startIndex=fileName.lastIndexOf("_");
			int endIndex=fileName.lastIndexOf(".");
			if(startIndex>=0&&endIndex>=0){
				String indexNumStr=fileName.substring(startIndex+1,endIndex);
				index=Integer.parseInt(indexNumStr);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return index;
	}

	public void flush(){
		// The directory check runs on the caller's thread; the listing and sends are queued as a
		// task.
		if(!ensureDirectory()){
			if(debug){
				Log.w("PPStatDiskCache","flush: Try Usage DiskCache Failure!");
			}
			return;
		}

		ioExecutor.execute(new Runnable(){
			@Override
			public void run(){
				Queue<String> filePaths=listLogFiles();
				if(!filePaths.isEmpty()){
					uploadAll(filePaths);
				}
			}
		});
	}

	private void uploadAll(Queue<String> filePaths){
		String path;
		while((path=filePaths.poll())!=null){
			upload(path);
		}
	}

	private void upload(String filePath){
		if(debug){
			Log.i("PPStatDiskCache","upload:"+filePath);
		}
		//如果进来的是path，那么直接上传;
		FileContainer needSendContainer=new FileContainer(payloadProcessor);
		needSendContainer.setPath(filePath);
		// The callback is attached before accept, so the result can name the file to clean up.
		needSendContainer.callback=new SendCompletedCallback(filePath);
		sender.accept(needSendContainer);
	}

	private final class SendCompletedCallback implements ResultCallback{
		private final String filePath;

		private SendCompletedCallback(String filePath){
			this.filePath=filePath;
		}

		@Override
		public void onResult(final boolean success,int code){
			// Result handling is queued on the same executor, so deletes are ordered with the
			// other file work.
			ioExecutor.execute(new Runnable(){
				@Override
				public void run(){
					if(debug){
						Log.i("PPStatDiskCache","onSendCompleted: isSuccess:"+success);
					}
					if(success){
						boolean isDeleteSuccess=ImpressionTracker.deleteRecursively(filePath);
						if(debug){
							Log.i("PPStatDiskCache","delete :"+filePath+";"+isDeleteSuccess);
						}
					}else{
						File file=new File(filePath);
						// On failure a non-empty file stays for a later flush; an empty one is
						// deleted.
						if(file.exists()&&file.length()==0){
							ImpressionTracker.deleteRecursively(filePath);
						}
					}
				}
			});
		}
	}

}
