package com.ucweb.union.ads.common.statistic.item;

import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.common.statistic.cache.StatisticCache;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.net.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * How one statistics cache's rolled files are uploaded: where to, which files, and whether a
 * response means they arrived.
 */
public class StatisticItem {
    protected final StatisticCache cache;

    public StatisticItem(StatisticCache cache) {
        this.cache = cache;
    }

    public String getName() {
        return cache.getName();
    }

    public String getUploadUrl() {
        // Read on every call, so a config change applies to the next upload.
        return ServiceLocator.get(GlobalConfig.class).getStatUrl();
    }

    public PathRule getPathRule() {
        return new PathRule();
    }

    /**
     * A failed request comes as a null response.
     */
    public boolean onUploadResponse(Response response, int fileCount) {
        // fileCount is unused here and is there for subclasses.
        return response != null && response.isSuccessful();
    }

    /**
     * The cache's rolled files in its stash dir.
     */
    public class PathRule {
        public List<File> listFiles() {
            List<File> files = new ArrayList<>();
            // A missing or unreadable stash dir gives null, which yields an empty list.
            File[] all = new File(cache.stashDir).listFiles();
            if (all != null) {
                for (File file : all) {
                    // The "_" keeps cache "ad" from taking files named "adx_1".
                    if (file.getName().startsWith(cache.name + "_")) {
                        files.add(file);
                    }
                }
            }
            return files;
        }
    }
}
