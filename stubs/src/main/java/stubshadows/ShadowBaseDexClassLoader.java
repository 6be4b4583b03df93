// Stand-in for Android's dex loading (dalvik.system.BaseDexClassLoader, so also DexClassLoader), which Robolectric lacks:
// the jar at dexPath is an ordinary class jar, opened with a URLClassLoader whose parent is the given parent.
package stubshadows;

import dalvik.system.BaseDexClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {
    private URLClassLoader jarLoader;

    @Implementation
    protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath,
                                   ClassLoader parent) {
        open(dexPath, parent);
    }

    @Implementation
    protected void __constructor__(String dexPath, String librarySearchPath, ClassLoader parent,
                                   ClassLoader[] sharedLibraryLoaders, ClassLoader[] sharedLibraryLoadersAfter,
                                   boolean isTrusted) {
        open(dexPath, parent);
    }

    private void open(String dexPath, ClassLoader parent) {
        if (jarLoader != null) {
            return;
        }
        String[] paths = dexPath.split(File.pathSeparator);
        URL[] urls = new URL[paths.length];
        try {
            for (int i = 0; i < paths.length; i++) {
                urls[i] = new File(paths[i]).toURI().toURL();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(dexPath, e);
        }
        jarLoader = new URLClassLoader(urls, parent);
    }

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // Unlike Android, whose findClass searches only its own dex path, loadClass here asks the
        // parent first.
        return jarLoader.loadClass(name);
    }
}
