/*
 * Supplies a file's bytes as upload content of type 2. getContent reads the file at the set path
 * once and caches the bytes, and takeContent hands that cache over and clears it. getSize reports
 * the cached length, so it stays 0 until a read succeeds.
 */
package com.solrorex.stat.container;

import com.solrorex.stat.record.ContentListener;
import com.solrorex.stat.sender.ResultCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class FileContainer implements StatContainer<String> {

    private byte[] content;
    private String path;
    private ContentListener contentListener;

    public ResultCallback callback;

    public FileContainer(ContentListener contentListener) {
        this.contentListener = contentListener;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public byte[] takeContent() {
        // Returns null unless getContent has cached bytes.
        byte[] buffer = content;
        content = null;
        return buffer;
    }

    @Override
    public byte[] getContent() {
        // A failed read leaves content null, so the next call rereads the file.
        if (content == null) {
            content = readFile();
        }
        return content;
    }

    private byte[] readFile() {
        File file = new File(path);

        long fileLen = file.length();
        InputStream is = null;

        try {
            is = new FileInputStream(file);
            // Sized from the length taken before opening: a file that grows overflows the buffer
            // and ends in the catch, while one that shrinks leaves trailing zero bytes.
            ByteBuffer result = ByteBuffer.allocate((int) fileLen);
            byte[] buffer = new byte[1024];
            int offset;
            while ((offset = is.read(buffer)) != -1) {
                result.put(buffer, 0, offset);
            }
            byte[] ret = result.array();
            if (contentListener != null) {
                contentListener.onContent(ret);
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getSize() {
        return content == null ? 0 : content.length;
    }

    @Override
    public ResultCallback getCallback() {
        return callback;
    }

    public String getPath() {
        return path;
    }

}
