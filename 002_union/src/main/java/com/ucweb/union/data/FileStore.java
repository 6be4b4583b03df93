package com.ucweb.union.data;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.base.event.EventBus;
import com.ucweb.union.base.event.events.LoopEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lines of data kept on disk: queued lines are appended to the work file "workDir/name"; a roll
 * moves the work file to "stashDir/name_time", where it waits to be handed on.
 *
 * Driven by LoopEvents sent to itself on its event bus: 1 loads (rolls what an earlier run left in
 * the work dir), 4 appends the queue (and rolls when needWrite is set), 8 appends and rolls. It
 * posts a DataEvent after each step: -100 loaded, -101 rolled, -102 appended and waiting for a roll.
 */
public class FileStore {
    public final String name;
    public final String workDir;
    public final String stashDir;
    /**
     * Other threads may add to it; only the append step drains it.
     */
    public final Queue<String> dataQueue = new ConcurrentLinkedQueue<>();
    public volatile boolean loaded;
    /**
     * Asks for the next step 4 to roll as well; roll() clears it.
     */
    public volatile boolean needWrite;
    public EventBus eventBus;
    /**
     * Added to stash names so that two rolls in the same millisecond go to different files.
     */
    private final AtomicInteger rolls = new AtomicInteger();

    protected FileStore(String name, String workDir, String stashDir) {
        this.name = name;
        this.workDir = workDir;
        this.stashDir = stashDir;
    }

    public final EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Picks which of the files left in the work dir to keep using; null keeps none.
     */
    protected File selectFile(File[] files) {
        return null;
    }

    /**
     * Rolls a file left in the work dir to the stash.
     */
    protected final void handleFile(File file) {
        // The stash dir is made first because renameTo fails when the target directory is missing.
        new File(stashDir).mkdirs();
        file.renameTo(stashFile());
    }

    public void onEventBackgroundThread(LoopEvent event) {
        // Every store registered on the bus gets every LoopEvent; each handles only its own.
        if (!event.isSameSender(this)) {
            return;
        }
        int result;
        switch (event.nextState) {
            case 1:
                // Matches only a file named exactly like the store; listFiles gives null when the
                // work dir is missing.
                File[] files = new File(workDir).listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String fileName) {
                        return fileName.equals(name);
                    }
                });
                selectFile(files);
                loaded = true;
                result = -100;
                break;
            case 4:
                append();
                if (needWrite) {
                    roll();
                    result = -101;
                } else {
                    result = -102;
                }
                break;
            case 8:
                append();
                roll();
                result = -101;
                break;
            // Any other state is ignored, and the store stays registered.
            default:
                return;
        }
        // Unregisters after each handled step, so the store must be registered again before its
        // next LoopEvent can reach it.
        eventBus.unregister(this);
        // The bus has one thread, so this DataEvent is delivered only after the current delivery
        // ends.
        eventBus.post(new DataEvent(this, result));
    }

    private File stashFile() {
        // Name "log" at time T on the third roll gives "log_T_3".
        return new File(stashDir, name + "_" + System.currentTimeMillis() + "_" + rolls.incrementAndGet());
    }

    private File workFile() {
        return new File(workDir, name);
    }

    private void append() {
        if (dataQueue.isEmpty()) {
            return;
        }
        new File(workDir).mkdirs();
        OutputStream out = null;
        try {
            // Opened in append mode, so lines build up across steps until a roll.
            out = new FileOutputStream(workFile(), true);
            String line;
            while ((line = dataQueue.poll()) != null) {
                // No separator is added, so each queued line must carry its own line end.
                out.write(line.getBytes("UTF-8"));
            }
        } catch (IOException e) {
            // On a write error, the lines not yet polled stay queued for the next append.
            e.printStackTrace();
        } finally {
            AdUtils.closeQuietly(out);
        }
    }

    private void roll() {
        // Cleared before the move, so the flag ends up off even when there is no work file.
        needWrite = false;
        File file = workFile();
        if (file.exists()) {
            handleFile(file);
        }
    }
}
