/*
 * Base for statistic stores that keep their files under the internal "work" and "stash"
 * directories. Subclasses supply a name and an item class. File selection is turned into a pass
 * that gives each file to handleFile.
 */
package com.ucweb.union.ads.common.statistic.cache;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.statistic.item.StatisticItem;
import com.ucweb.union.data.FileStore;

import java.io.File;

public abstract class StatisticCache extends FileStore {
    final int typeCode;
    public final int sortOrder;

    protected StatisticCache(String name, int typeCode, int sortOrder) {
        super(name, AdUtils.dirPath(AdUtils.getInternalPath(), "work"), AdUtils.dirPath(AdUtils.getInternalPath(), "stash"));
        this.typeCode = typeCode;
        this.sortOrder = sortOrder;
    }

    public abstract String getName();

    public abstract Class<? extends StatisticItem> getItemClass();

    // Handles every given file and selects none of them.
    @Override
    protected final File selectFile(File[] fileArr) {
        if (fileArr != null) {
            for (File file : fileArr) {
                handleFile(file);
            }
        }
        return null;
    }
}
