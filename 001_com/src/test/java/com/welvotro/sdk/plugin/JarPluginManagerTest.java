package com.welvotro.sdk.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solrorex.stat.StatLoggerTest.waitForRecord;

import android.app.Application;
import android.os.Looper;

import com.welvotro.common.CommonUtils;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.config.SdkPrefs;
import com.welvotro.sdk.config.UpdateConfig;
import com.welvotro.sdk.utils.InitParam;
import com.welvotro.sdk.utils.PluginExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

/**
 * The plug-in file as JarPluginManager.load handles it: copied from assets/sdk.jar, checked by size and MD5, loaded,
 * backed up and restored from the backup, and upgraded from the stand-in upgrade server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowTestAssets.class)
public class JarPluginManagerTest {
    private File asset;
    private File served;
    private byte[] servedBefore;
    private String jarPath;
    private String backupPath;

    /**
     * Singletons are cleared to act like a new process. Assets come from a temporary directory
     * through ShadowTestAssets. The served jar is saved so tearDown can put it back for other
     * runs.
     */
    @Before
    public void setUp() throws Exception {
        clearInstance(JarPluginManager.class);
        clearInstance(SdkPrefs.class);
        Application app = RuntimeEnvironment.getApplication();
        SdkApplication.init(app);
        SdkApplication.setInitParam(InitParam.newBuilder().setAppKey("key").setSver("1").build());
        jarPath = CommonUtils.getJarPath(app);
        backupPath = CommonUtils.getBackupPath(app);
        ShadowTestAssets.dir = Files.createTempDirectory("assets").toFile();
        asset = new File(ShadowTestAssets.dir, "sdk.jar");
        served = new File(System.getProperty("stubserver.data"), "sdkupgrade/sdk.jar");
        servedBefore = served.isFile() ? Files.readAllBytes(served.toPath()) : null;
        served.delete();
    }

    @After
    public void tearDown() throws Exception {
        asset.delete();
        served.delete();
        if (servedBefore != null) {
            Files.write(served.toPath(), servedBefore);
        }
    }

    @Test
    public void loadsTheJarFromAssetsAndRestoresTheBackupWhenTheJarIsBad() throws Exception {
        // The version code and name are compiled into AdsConfig, and the loader reads them back.
        byte[] jar = pluginJar(325, "2.6.0.1");
        Files.write(asset.toPath(), jar);
        PluginClassLoader loader = load(JarPluginManager.getInstance());
        assertEquals(325, loader.getSdkVersionCode());
        assertEquals("2.6.0.1", loader.getSdkVersionName());
        assertArrayEquals(jar, Files.readAllBytes(new File(jarPath).toPath()));
        // The backup is written in the background after the load, so wait before reading it.
        settle();
        assertArrayEquals(jar, Files.readAllBytes(new File(backupPath).toPath()));
        // Without the asset, later loads can only use the jar file or its backup.
        asset.delete();

        // wrong size, then wrong MD5 (same size): the jar is deleted, nothing loads, the backup takes its place
        byte[] sameSize = jar.clone();
        // Flipping one bit keeps the length, so only the MD5 check can catch this jar.
        sameSize[sameSize.length / 2] ^= 1;
        for (byte[] bad : new byte[][]{new byte[]{1, 2, 3}, sameSize}) {
            Files.write(new File(jarPath).toPath(), bad);
            JarPluginManager manager = newManager();
            manager.load(null);
            settle();
            assertFalse(manager.isLoaded());
            // The bad jar is replaced by the backup, so the file matches the first good jar again.
            assertArrayEquals(jar, Files.readAllBytes(new File(jarPath).toPath()));
        }
        assertEquals(325, load(JarPluginManager.getInstance()).getSdkVersionCode());

        // missing: no jar, no backup, no asset
        new File(jarPath).delete();
        new File(backupPath).delete();
        JarPluginManager manager = newManager();
        manager.load(null);
        settle();
        assertFalse(manager.isLoaded());
        // With no jar, backup or asset, no jar file is created.
        assertFalse(new File(jarPath).exists());
    }

    @Test
    public void downloadsTheServedUpgradeAndChecksTheDownload() throws Exception {
        Files.write(asset.toPath(), pluginJar(325, "2.6.0.1"));
        byte[] upgrade = pluginJar(326, "2.6.0.2");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), upgrade);
        // The first load uses the asset at 325. The upgrade check then fetches 326 in the
        // background.
        assertEquals(325, load(JarPluginManager.getInstance()).getSdkVersionCode());
        settle();
        assertEquals(326, SdkPrefs.getInstance().getJarVersionCode());
        assertArrayEquals(upgrade, Files.readAllBytes(new File(jarPath).toPath()));
        // The stored MD5 is the one the next start checks the jar against.
        assertEquals(CommonUtils.getFileMd5(jarPath), SdkPrefs.getInstance().getJarMd5());
        assertEquals(326, load(newManager()).getSdkVersionCode());

        // a download that fails, or does not match the answer's size or MD5, is dropped and the jar stays
        String url = "https://sdkupgrade.example/sdkserver/sdk.jar";
        String md5 = CommonUtils.getFileMd5(served.getPath());
        for (JSONObject data : new JSONObject[]{
                new JSONObject().put("vc", 327).put("downloadUrl", url + ".missing").put("size", upgrade.length).put("md5", md5),
                new JSONObject().put("vc", 327).put("downloadUrl", url).put("size", upgrade.length + 1).put("md5", md5),
                new JSONObject().put("vc", 327).put("downloadUrl", url).put("size", upgrade.length).put("md5", CommonUtils.getFileMd5(asset.getPath()))}) {
            // Runs on this thread, offering 327 over the installed 326. After each bad case, the
            // version and jar are unchanged and no .tmp file is left.
            new DownloadTask(JarPluginManager.getInstance(), new UpdateConfig(data), 326, "2.6.0.2").run();
            assertEquals(326, SdkPrefs.getInstance().getJarVersionCode());
            assertArrayEquals(upgrade, Files.readAllBytes(new File(jarPath).toPath()));
            assertFalse(new File(jarPath + ".tmp").exists());
        }
    }

    @Test
    public void theLoaderLogReachesTheCollectorAndTheServersSdkOffStopsLoadingFromTheNextStart() throws Exception {
        // The key doubles as the version name, so this run's loader records can be told apart.
        String appKey = "off-" + UUID.randomUUID();
        SdkApplication.setInitParam(InitParam.newBuilder().setAppKey(appKey).setSver("1").build());
        // the switch the plug-in's config turns on
        RuntimeEnvironment.getApplication().getSharedPreferences("sdk_pref", 0).edit().putBoolean("dy_log_switch", true).commit();
        Files.write(asset.toPath(), pluginJar(325, appKey));
        File off = new File(served.getParentFile(), "sdk_off");
        off.getParentFile().mkdirs();
        // Listing the key in sdk_off makes the server answer with the SDK off for this app key.
        // Appending leaves other keys in the file as they are.
        Files.write(off.toPath(), (appKey + "\n").getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        try {
            load(JarPluginManager.getInstance());
            settle();
            waitForRecord("lt=loader`", "action=load_success`", "l_sdk_vn=" + appKey);
            waitForRecord("action=request_success`", "l_sdk_vn=" + appKey);
        } finally {
            // Removes only this key, so the file is restored even if a wait timed out.
            List<String> lines = Files.readAllLines(off.toPath());
            lines.remove(appKey);
            Files.write(off.toPath(), lines);
        }
        // SdkPrefs is read again as on a new start. The off flag saved by the earlier request
        // stops the load, and the callback is never called.
        clearInstance(SdkPrefs.class);
        AtomicReference<PluginClassLoader> loaded = new AtomicReference<>();
        JarPluginManager manager = newManager();
        manager.load(loaded::set);
        settle();
        assertNull(loaded.get());
        assertFalse(manager.isLoaded());
    }

    /**
     * Loads, waits, and fails if the callback got no loader.
     */
    private static PluginClassLoader load(JarPluginManager manager) {
        AtomicReference<PluginClassLoader> loaded = new AtomicReference<>();
        manager.load(loaded::set);
        settle();
        assertNotNull(loaded.get());
        return loaded.get();
    }

    /** A new process's manager: the one loaded before is dropped. */
    private static JarPluginManager newManager() throws Exception {
        clearInstance(JarPluginManager.class);
        return JarPluginManager.getInstance();
    }

    private static void clearInstance(Class<?> singleton) throws Exception {
        Field f = singleton.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * An interrupt is rethrown unchecked so callers need no throws clause.
     */
    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the plug-in's threads and the main looper have nothing left to do. */
    private static void settle() {
        PluginExecutor executor = PluginExecutor.getInstance();
        for (int i = 0, quiet = 0; quiet < 4; i++) {
            assertTrue("timed out", i < 300);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = executor.getActiveCount() == 0 && executor.getQueue().isEmpty() ? quiet + 1 : 0;
            sleep();
        }
    }

    /** A plug-in jar with the AdsConfig and UnionAdsSdk that the host reflects on. */
    private static byte[] pluginJar(int versionCode, String versionName) throws Exception {
        File dir = Files.createTempDirectory("plugin").toFile();
        File pkg = new File(dir, "com/ucweb/union/ads");
        pkg.mkdirs();
        Files.write(new File(pkg, "AdsConfig.java").toPath(), ("package com.ucweb.union.ads; public final class AdsConfig {"
                + " public static final String SDK_PACKAGE_NAME = \"com.ucweb.union.ads\";"
                + " public static final int SDK_VERSION_CODE = " + versionCode + ";"
                + " public static final String SDK_VERSION_NAME = \"" + versionName + "\"; }").getBytes());
        Files.write(new File(pkg, "UnionAdsSdk.java").toPath(), ("package com.ucweb.union.ads; public final class UnionAdsSdk {"
                + " public static void start(android.content.Context c, com.welvotro.sdk.utils.InitParam p) { } }").getBytes());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none",
                "-cp", System.getProperty("java.class.path"), "-d", dir.getPath(),
                new File(pkg, "AdsConfig.java").getPath(), new File(pkg, "UnionAdsSdk.java").getPath()));
        File jar = new File(dir, "sdk.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : new String[]{"AdsConfig.class", "UnionAdsSdk.class"}) {
                out.putNextEntry(new JarEntry("com/ucweb/union/ads/" + name));
                out.write(Files.readAllBytes(new File(pkg, name).toPath()));
                out.closeEntry();
            }
        }
        return Files.readAllBytes(jar.toPath());
    }
}
