/*
 * Keeps key-value settings in a properties file whose location and name subclasses choose, loaded
 * once at construction. The typed getters all go through getString, parse its text and fall back
 * to the default on failure. getString may also write the file back when shouldResetValue is true.
 * getFile resolves the path from getFilePath and, for saving, creates the file and its parent
 * first.
 */
package com.solrorex.util;

import android.text.TextUtils;

import com.solrorex.LTApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public abstract class PropertiesStore {

    protected Properties properties;

    /**
     * The abstract path methods run here, inside the superclass constructor and before any
     * subclass fields are set, so their implementations must not rely on those fields.
     */
    protected PropertiesStore() {
        this.properties = loadProperties();
    }

    protected abstract boolean usesInternalStorage();

    protected abstract String getFileName();

    protected abstract boolean shouldResetValue();

    protected Properties loadProperties() {
        Properties properties = new Properties();
        File file = getFile(false);
        // A missing file or unresolvable path gives empty properties; a read failure keeps
        // whatever was loaded before it.
        if ((file != null) && (file.exists())) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                properties.load(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {

                    }
                }
            }
        }

        return properties;
    }

    protected boolean saveProperties(Properties properties) {
        File file = getFile(true);
        if (file != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // true is returned only after store finishes; close errors are ignored, and any
                // failure, including running out of memory, gives false.
                properties.store(fos, "config value");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {

                    }
                }
            }
        }
        return false;
    }

    public String getString(String key, String defValue) {
        if (properties != null) {
            // A key stored as empty text counts as absent: the empty value fails the checks below
            // and defValue is returned.
            String value = properties.getProperty(key, defValue);
            if (!TextUtils.isEmpty(value)) {
                // When the value equals the default and reset is on, the key is saved to the file
                // as empty, then set back to the default in memory only. With the key missing and
                // default "5", the file gets an empty entry while memory keeps 5, and each later
                // read repeats this.
                if (value.equals(defValue)) {
                    if (shouldResetValue()) {
                        properties.setProperty(key, "");
                        saveProperties(properties);
                    }
                    properties.setProperty(key, defValue);
                }
            }
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return defValue;
    }

    public int getInt(String key, int defValue) {
        if (properties != null) {
            try {
                // The default is passed as text, so a missing key parses back to it; text that is
                // not a number throws and the default is returned.
                return Integer.valueOf(getString(key, defValue + ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    public long getLong(String key, long defValue) {
        if (properties != null) {
            try {
                return Long.valueOf(getString(key, defValue + ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (properties != null) {
            try {
                // Boolean.valueOf does not throw: any text other than true, ignoring case, reads
                // as false.
                return Boolean.valueOf(getString(key, defValue + ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    protected String getFilePath() {
        String filePath = "";

        try {
            if (usesInternalStorage()) {
                // 使用内部存储目录
                filePath = LTApplication.getInstance().getFilesDir().getAbsolutePath();

            } else {
                // The external root is tried first, and the internal files directory is used if it
                // comes back empty.
                filePath = StorageUtils.getStorageRoot();

                // 如果该目录为空，则使用内部存储目录
                if (TextUtils.isEmpty(filePath)) {
                    // 使用内部存储目录
                    filePath = LTApplication.getInstance().getFilesDir().getAbsolutePath();
                }
            }

            // The name is appended with no separator, so getFileName must begin with one.
            filePath = filePath + getFileName();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives an empty path, which getFile turns into a null file.
            filePath = "";
        }
        return filePath;
    }

    /**
     * With create false the returned File may not exist. With create true a missing file is
     * created, making only its immediate parent directory, and an IOException gives null.
     */
    protected File getFile(boolean create) {
        String path = getFilePath();
        File file = null;
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
            if (!file.exists()) {
                if (create) {
                    try {
                        File parent = file.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdir();
                        }
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return file;
    }
}
