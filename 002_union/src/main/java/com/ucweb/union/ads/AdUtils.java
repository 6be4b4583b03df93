/*
 * Serves an ad SDK as a static toolbox built around the application Context that init stores,
 * which the Android accessors, alarm schedulers and log-record helpers read, so init must run
 * before them. Statistics helpers either report a StatEvent at once to StatisticReporter under a
 * fixed event id, or hand a task to SerialExecutor.fallbackExecutor instead of running it inline.
 * The slot request builders share commonBuild for the base query and finish in buildRequest.
 * Refresh gating chains parseDistData, sortValues, dist and selectValue into a weighted random yes
 * or no. An instance also acts as the HTTP Callback for one image download, decoding the bytes and
 * posting the outcome on the downloader's event bus.
 */
package com.ucweb.union.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.welvotro.bean.LTInfo;
import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.ULinkAdSdk;
import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.ads.NativeAdAssets;
import com.welvotro.sdk.base.Params;
import com.welvotro.statlogger.LTStatLogger;
import com.ucweb.union.image.gif.GifDrawable;
import com.ucweb.union.ads.common.config.AppPreferences;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.common.holder.LogConfig;
import com.ucweb.union.ads.common.result.ResultCode;
import com.ucweb.union.ads.common.statistic.StatisticReporter;
import com.ucweb.union.ads.common.statistic.log.CacheLogCallback;
import com.ucweb.union.ads.common.statistic.log.FileUploadLogCallback;
import com.ucweb.union.ads.common.statistic.log.StatEvent;
import com.ucweb.union.ads.common.web.WebViewHelper;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.cache.CacheUploadCallback;
import com.ucweb.union.ads.mediation.factory.ComboFactory;
import com.ucweb.union.ads.mediation.factory.EmptyFactory;
import com.ucweb.union.ads.mediation.factory.MinimalFactory;
import com.ucweb.union.ads.mediation.factory.PrimaryFactory;
import com.ucweb.union.ads.mediation.factory.SecondaryFactory;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AppSettings;
import com.ucweb.union.ads.mediation.settings.IpProvider;
import com.ucweb.union.ads.mediation.statistic.AdAssertTask;
import com.ucweb.union.ads.mediation.statistic.AdErrorTask;
import com.ucweb.union.ads.mediation.statistic.AdRequestTask;
import com.ucweb.union.ads.mediation.statistic.AdTriggerTask;
import com.ucweb.union.ads.mediation.statistic.AdmobAssertTask;
import com.ucweb.union.ads.mediation.statistic.AppListUploadTask;
import com.ucweb.union.ads.mediation.statistic.CacheClearTask;
import com.ucweb.union.ads.mediation.statistic.CacheFullTask;
import com.ucweb.union.ads.mediation.statistic.CacheGetFailedTask;
import com.ucweb.union.ads.mediation.statistic.CacheGetTask;
import com.ucweb.union.ads.mediation.statistic.CachePutTask;
import com.ucweb.union.ads.mediation.statistic.ClickEventTask;
import com.ucweb.union.ads.mediation.statistic.ConfigUrlTask;
import com.ucweb.union.ads.mediation.statistic.DeeplinkLoadTask;
import com.ucweb.union.ads.mediation.statistic.GmsTask;
import com.ucweb.union.ads.mediation.statistic.InitStateTask;
import com.ucweb.union.ads.mediation.statistic.MoveCacheTask;
import com.ucweb.union.ads.mediation.statistic.ProductActionStatTask;
import com.ucweb.union.ads.mediation.statistic.ProductEventTask;
import com.ucweb.union.ads.mediation.statistic.RequestMediationTask;
import com.ucweb.union.ads.mediation.statistic.StatisticInfo;
import com.ucweb.union.ads.mediation.statistic.StatisticTask;
import com.ucweb.union.ads.mediation.statistic.TrackWebViewTask;
import com.ucweb.union.ads.newbee.model.AdModel;
import com.ucweb.union.ads.newbee.model.ImageAdModel;
import com.ucweb.union.ads.newbee.model.SingleImageAd;
import com.ucweb.union.ads.newbee.track.TrackUrlCallback;
import com.ucweb.union.ads.union.dsp.AdsUnionHelper;
import com.ucweb.union.ads.union.dsp.UnionAd;
import com.ucweb.union.ads.union.dsp.UnionAdSource;
import com.ucweb.union.ads.union.dsp.UnionImageAd;
import com.ucweb.union.base.SdkConfig;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.base.component.AlarmTicker;
import com.ucweb.union.base.event.events.LoopEvent;
import com.ucweb.union.base.executor.NamedThreadFactory;
import com.ucweb.union.base.executor.SerialExecutor;
import com.ucweb.union.base.function.Converter;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.util.Base64Codec;
import com.ucweb.union.base.util.DeviceInfo;
import com.ucweb.union.base.util.PackageUtils;
import com.ucweb.union.base.util.StringUtil;
import com.ucweb.union.net.Callback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.MediaType;
import com.ucweb.union.net.NetException;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.RequestBody;
import com.ucweb.union.net.Response;
import com.ucweb.union.net.util.UserAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils implements Callback {

  /**
   * Application context set by init and null until then; methods that dereference it throw
   * NullPointerException before init, while systemService returns null instead.
   */
  public static Context context;

  /**
   * Cache for getInternalPath, filled on the first call.
   */
  private static String internalPath;

  /**
   * Target of one download: handleResult writes its drawable field and posts on its eventBus.
   */
  private ImageDownloader downloader;

  /**
   * Package-private; each instance serves exactly one ImageDownloader as its network callback.
   */
  AdUtils(ImageDownloader downloader) {

    this.downloader = downloader;
  }

  /**
   * Decodes the response body into a Drawable on the downloader, then posts a LoopEvent with code
   * 3 that carries 0 on success or -1 on failure. A null result, as passed by onFailure, or an
   * unsuccessful response skips decoding. Any exception while reading or decoding turns success
   * off. A null body array still counts as success, with a null drawable.
   */
  private void handleResult(Response result) {
    boolean success = result != null && result.isSuccessful();
    if (success) {
      try {
        byte[] imageRaw = result.body.bytes();
        Drawable drawable;

        if (imageRaw != null) {
          // "GIF" header
          if (imageRaw.length > 3 && imageRaw[0] == 'G' && imageRaw[1] == 'I' && imageRaw[2] == 'F') {
            drawable = new GifDrawable(new ByteArrayInputStream(imageRaw));
          } else {
            drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(imageRaw, 0, imageRaw.length));
          }
        } else {
          drawable = null;
        }

        downloader.drawable = drawable;
      } catch (Exception e) {
        success = false;
      }
    }

    // Without an event bus the drawable is still stored on the downloader, but no event is posted.
    if (downloader.eventBus != null) {
      downloader.eventBus.post(new LoopEvent(downloader, 3, success ? 0 : -1));
    }
  }

  @Override
  public final void onFailure(Request request, NetException exception) {
    // Network failures take the same path, so a listener on the bus gets the same failure event
    // either way.
    handleResult(null);
  }

  @Override
  public final void onResponse(Response result) {
    handleResult(result);
  }

  /**
   * The direct helpers report on the calling thread through StatisticReporter with a fixed event
   * id, unlike the task-based helpers further down that go through the fallback executor.
   */
  public static void pegDevDirect(StatEvent event) {
    pegDev(event);
  }

  public static void pegNewbeeDirect(StatEvent event) {
    peg("EVCoreNeeBee", event);
  }

  public static void pegWaCheckDirect(StatEvent event) {
    peg("EVCoreWaCheck", event);
  }

  public static Context appContext() {
    return context;
  }

  public static Activity activity() {
    return null;
  }

  /**
   * Each of these accessors dereferences context, so calling one before init throws
   * NullPointerException.
   */
  public static Configuration config() {
    return context.getResources().getConfiguration();
  }

  public static Resources resources() {
    return context.getResources();
  }

  public static ContentResolver contentResolver() {
    return context.getContentResolver();
  }

  public static PackageManager packageManager() {
    return context.getPackageManager();
  }

  public static ApplicationInfo appInfo() {
    return context.getApplicationInfo();
  }

  public static SharedPreferences sharedPreferences(String name, int mode) {
    return context.getSharedPreferences(name, 0);
  }

  /**
   * Registers the receiver with its own intent filter, then arms a one-shot alarm delay
   * milliseconds from now on the boot-relative clock. Cancelling first replaces any pending alarm
   * for an equal PendingIntent, and FLAG_UPDATE_CURRENT makes that PendingIntent carry the latest
   * extras. ELAPSED_REALTIME does not wake a sleeping device, so the broadcast can arrive late.
   */
  public static void scheduleForBroadcast(long delay, Intent intent, AlarmTicker.AbstractAlarmReceiver receiver) {
    Context context = AdUtils.context;

    PendingIntent pendingIntent =
      PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    context.registerReceiver(receiver, receiver.intentFilter);

    AlarmManager alarmManager = (AlarmManager) AdUtils.context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
    alarmManager.set(
      AlarmManager.ELAPSED_REALTIME,
      SystemClock.elapsedRealtime() + delay,
      pendingIntent
    );
  }

  /**
   * Follows getCause links down to the deepest throwable. The identity check stops on an exception
   * that names itself as its cause. For A caused by B caused by C, it returns C.
   */
  public static Throwable getRootCause(Throwable throwable) {
    Throwable cause;

    while ((cause = throwable.getCause()) != null) {
      if (throwable == cause) {
        return throwable;
      } else {
        throwable = cause;
      }
    }

    return throwable;
  }

  public static void rethrowAsRuntime(Throwable throwable) {
    // Wrapping the root cause rather than the throwable itself drops reflective wrappers such as
    // InvocationTargetException, so callers see the real failure as the cause.
    throw new RuntimeException(getRootCause(throwable));
  }

  /**
   * Finds a constructor of any visibility declared on cls with exactly these parameter types and
   * calls it. Every failure becomes a RuntimeException, so the return of null after the catch is
   * never reached, because rethrowAsRuntime always throws.
   */
  @SuppressWarnings("unchecked")
  public static <T> T create(Class<T> cls, Class<?>[] argsTypes, Object... args) {
    try {
      Constructor<T> constructor = cls.getDeclaredConstructor(argsTypes);
      constructor.setAccessible(true);
      return constructor.newInstance(args);
    } catch (Throwable throwable) {
      rethrowAsRuntime(throwable);
      return null;
    }
  }

  /**
   * Derives parameter types from the runtime classes of args, with wrappers mapped to primitives,
   * so create(Foo.class, 5) looks for Foo(int), not Foo(Integer). A null element throws
   * NullPointerException in resolveArgsTypes, and an argument only matches a constructor that
   * declares its exact runtime class.
   */
  public static <T> T create(Class<T> cls, Object... args) {
    return create(cls, resolveArgsTypes(args), args);
  }

  /**
   * Maps each of the eight wrapper classes to its primitive type and returns any other class
   * unchanged: Integer.class gives int.class, while String.class stays String.class.
   */
  public static Class<?> rawType(Class<?> cls) {
    if (cls.equals(Boolean.class)) {
      cls = boolean.class;

    } else if (cls.equals(Integer.class)) {
      cls = int.class;

    } else if (cls.equals(Float.class)) {
      cls = float.class;

    } else if (cls.equals(Double.class)) {
      cls = double.class;

    } else if (cls.equals(Short.class)) {
      cls = short.class;

    } else if (cls.equals(Long.class)) {
      cls = long.class;

    } else if (cls.equals(Byte.class)) {
      cls = byte.class;

    } else if (cls.equals(Character.class)) {
      cls = char.class;
    }

    return cls;
  }


  // method.invoke(object)
  public static Object invoke(Object object, Class<?> objectType, String method, Class<?>[] argsTypes, Object... args) {
    Object result;

    try {
      // getDeclaredMethod sees only methods declared on objectType itself, so an inherited method
      // must be looked up on its declaring class. setAccessible lets private methods be called.
      Method realMethod = objectType.getDeclaredMethod(method, argsTypes);
      realMethod.setAccessible(true);
      // Exceptions thrown by the target arrive wrapped in InvocationTargetException, and
      // rethrowAsRuntime unwraps them to their root cause.
      result = realMethod.invoke(object, args);

    } catch (Throwable throwable) {
      rethrowAsRuntime(throwable);
      result = null;
    }

    return result;
  }

  // method.invoke(null)
  public static Object invokeStatic(Class<?> objectType, String method, Class<?>[] argsTypes, Object... args) {
    Object result = null;

    try {
      // invoke already throws RuntimeException(root). Rewrapping here still leaves a single level,
      // because getRootCause of that wrapper returns the same root.
      result = invoke(null, objectType, method, argsTypes, args);

    } catch (Throwable throwable) {
      rethrowAsRuntime(throwable);
    }

    return result;
  }

  /**
   * Loads the class by name first; a ClassNotFoundException is rethrown the same way as invocation
   * failures.
   */
  public static Object invokeStatic(String objectTypeClassName, String method, Class<?>[] argsTypes, Object... args) {
    Object result;

    try {
      //noinspection ConstantConditions
      result = invokeStatic(Class.forName(objectTypeClassName), method, argsTypes, args);

    } catch (Throwable throwable) {
      result = null;
      rethrowAsRuntime(throwable);
    }

    return result;
  }

  /**
   * Returns null for null or empty args, which the reflective lookups treat as an empty parameter
   * list.
   */
  public static Class<?>[] resolveArgsTypes(Object... args) {
    Class<?>[] argsTypes = null;

    if (args != null && args.length > 0) {
      // create "params types set"
      argsTypes = new Class<?>[args.length];
      Class<?> argsType;
      for (int i = 0; i < args.length; ++i) {
        // resolve the origin/raw type
        argsType = rawType(args[i].getClass());
        // ok, record down
        argsTypes[i] = argsType;
      }
    }

    return argsTypes;
  }

  /**
   * Unlike the other context accessors, this one tolerates a missing context or an empty name and
   * returns null instead of throwing.
   */
  public static Object systemService(String name) {
    if (context == null || TextUtils.isEmpty(name)) {
      return null;
    }

    return context.getSystemService(name);
  }

  /**
   * True when the API level recorded in SdkConfig is at least targetVersion; on API 21, sdk(16) is
   * true.
   */
  public static boolean sdk(int targetVersion) {
    return SdkConfig.sdkVersion >= targetVersion;
  }

  public static void init(Context ctx) {
    // Keeps the application context rather than the given one, so an Activity passed in is not
    // held by the static field.
    context = ctx.getApplicationContext();
  }

 
  /**
   * Passes null parameter types, which selects the public no-argument constructor.
   */
  public static Object construct(String className) {
    return construct(className, null);
  }

  /**
   * getConstructor finds only public constructors. Any failure is printed and null is returned, so
   * callers must null-check, unlike create, which throws.
   */
  public static Object construct(String className, Class<?>[] args, Object... initArgs) {
    Object resultObj = null;
    try {
      Class<?> cls = Class.forName(className);
      Constructor<?> constructor = cls.getConstructor(args);
      constructor.setAccessible(true);
      resultObj = constructor.newInstance(initArgs);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return resultObj;
  }

  public static void checkOffsetAndCount(long arrayLength, long offset, long byteCount) {
    // OR-ing offset and byteCount gives a negative number if either one is negative, and comparing
    // arrayLength - offset with byteCount avoids the overflow that offset + byteCount could cause.
    // With size 10, offset 4 and count 7, 6 < 7, so it throws; count 6 passes.
    if ((offset | byteCount) < 0 || offset > arrayLength || arrayLength - offset < byteCount) {
      throw new ArrayIndexOutOfBoundsException(
        String.format("size=%s offset=%s byteCount=%s", arrayLength, offset, byteCount));
    }
  }

  /**
   * Touching the class literal throws NoClassDefFoundError when the Facebook ads SDK is absent at
   * runtime; getName never returns null, so a loaded class always yields true.
   */
  public static boolean isFacebookBannerAvailable() {
    boolean available = false;
    try {
      if (AdView.class.getName() != null) {
        available = true;
      }
    } catch (NoClassDefFoundError e) {
      // the Facebook SDK is not on the class path
    }
    return available;
  }

  public static boolean isFacebookInterstitialAvailable() {
    boolean available = false;
    try {
      if (InterstitialAd.class.getName() != null) {
        available = true;
      }
    } catch (NoClassDefFoundError e) {
      // the Facebook SDK is not on the class path
    }
    return available;
  }

  /**
   * Same probe as the two above. For mode 2 the LocalBroadcastManager reference must also load,
   * and if it cannot, the error lands in the catch and the result is false.
   */
  public static boolean isFacebookNativeAvailable(AdConfig config) {
    boolean available = false;
    try {
      // mode 2 also needs the support library
      if (config.getInt("mode") == 2 && LocalBroadcastManager.class.getName() == null) {
        return available;
      }
      if (NativeAd.class.getName() != null) {
        available = true;
      }
    } catch (NoClassDefFoundError e) {
      // a required library is not on the class path
    }
    return available;
  }

  /**
   * Finds the half-open band [values[i-1], values[i]) that holds value, scanning from the top;
   * values must be non-empty and sorted ascending. For values 5, 10, 20: value 12 gives 10 and 20,
   * value 25 gives 20 and Integer.MAX_VALUE, and value 3, or any value of 0 or less, gives 0 and
   * 0, which callers read as no band.
   */
  public static int[] dist(int[] values, int value) {
    int[] distResult = new int[2];
    if (value > 0) {
      if (value >= values[values.length - 1]) {
        distResult[0] = values[values.length - 1];
        distResult[1] = Integer.MAX_VALUE;
      } else {
        for (int i = values.length - 1; i > 0; i--) {
          if (value >= values[i - 1] && value < values[i]) {
            distResult[0] = values[i - 1];
            distResult[1] = values[i];
            return distResult;
          }
        }
      }
    }
    return distResult;
  }

  /**
   * Sorts distValues in place and returns the weights reordered so each stays paired with its
   * original value. Values 20, 5, 10 with weights 30, 50, 70 leave distValues as 5, 10, 20 and
   * return 50, 70, 30. With duplicate values the inner loop keeps the last match, so 5, 5 with
   * weights 1, 2 returns 2, 2.
   */
  public static int[] sortValues(int[] distValues, int[] distWeights) {
    // The clone keeps the original order, which the in-place sort below overwrites.
    int[] cloneDistValues = distValues.clone();
    int[] sortedWeights = new int[distWeights.length];
    Arrays.sort(distValues);
    for (int i = 0; i < distValues.length; i++) {
      for (int j = 0; j < cloneDistValues.length; j++) {
        if (cloneDistValues[j] == distValues[i]) {
          sortedWeights[i] = distWeights[j];
        }
      }
    }
    return sortedWeights;
  }

  /**
   * Parses a comma list with optional brackets, so "[5, 10 ,20]" gives 5, 10, 20. Null or empty
   * input gives null, and a non-numeric item throws NumberFormatException.
   */
  public static int[] parseDistData(String distDataStr) {
    if (!TextUtils.isEmpty(distDataStr)) {
      String[] split = distDataStr.split(",");
      int[] dist = new int[split.length];
      for (int i = 0; i < split.length; i++) {
        dist[i] = Integer.valueOf(split[i].trim().replace("[", "").replace("]", ""));
      }
      return dist;
    }
    return null;
  }

  /**
   * Weighted random pick: it draws rand in 1..sum and subtracts each weight in map iteration order
   * until rand reaches zero or below, so a key wins with probability weight/sum. For true 30 and
   * false 70 with true iterated first, a draw of 25 gives 25 - 30 = -5, so true; a draw of 31
   * leaves 1 after true and then 1 - 70 = -69, so false. A total of 0 makes nextInt throw
   * IllegalArgumentException.
   */
  public static String selectValue(Map<String, Integer> distMap) {
    if (distMap.size() == 0) {
      return null;
    }
    Integer sum = 0;
    Set<Map.Entry<String, Integer>> entrySet = distMap.entrySet();
    for (Map.Entry<String, Integer> entry : entrySet) {
      sum = sum + entry.getValue();
    }
    Integer rand = new Random().nextInt(sum) + 1;
    for (Map.Entry<String, Integer> entry : entrySet) {
      rand = rand - entry.getValue();
      if (rand <= 0) {
        return entry.getKey();
      }
    }

    return null;
  }

  /**
   * Decides whether this refresh may request an ad: refreshNum picks a band from requestRange, and
   * that band's percentage from requestRateArray becomes the chance of true. With range
   * "[5,10,20]", rates "[50,70,30]" and refreshNum 12, the map holds 5~10 to 50, 10~20 to 70 and
   * 20~2147483647 to 30; dist gives 10~20, so the result is true 70% of the time. A refreshNum
   * below the first bound, lists of different lengths, or any exception gives false.
   */
  public static boolean isInCommercialRate(String requestRange, String requestRateArray, int refreshNum) {
    boolean inRate = false;

    try {
      int[] distValues = parseDistData(requestRange);
      int[] distWeights = parseDistData(requestRateArray);
      if (distValues == null || distWeights == null) {
        Log.e("RefreshCalculator", "刷数区间配置为空或刷数百分比配置为空，请检查配置!");
        return false;
      }
      if (distValues.length != distWeights.length) {
        Log.e("RefreshCalculator", "刷数区间和百分比配置不一致，请检查配置!");
        return false;
      }
      // Must run before the map and dist: it sorts distValues in place, and both the band keys and
      // dist rely on ascending order.
      int[] sortedWeights = sortValues(distValues, distWeights);
      Map<String, Integer> distMap = new HashMap<>();
      for (int i = 0; i < distValues.length; i++) {
        // The top band is open-ended and keyed with Integer.MAX_VALUE, so it matches the key dist
        // builds for values at or above the highest bound.
        distMap.put((i == distValues.length - 1) ? distValues[i] + "~" + Integer.MAX_VALUE
          : (distValues[i] + "~" + distValues[i + 1]), sortedWeights[i]);
      }

      int[] calculateResult = AdUtils.dist(distValues, refreshNum);
      // A lower bound of 0 means dist found no band; a configured bound of 0 is therefore also
      // treated as no band.
      if (calculateResult[0] > 0 && calculateResult[1] > 0) {
        String key = calculateResult[0] + "~" + calculateResult[1];
        // A key missing from the map makes the unboxing throw NullPointerException, which the
        // catch turns into false.
        int requestrate = distMap.get(key).intValue();
        Map<String, Integer> rateMap = new HashMap<>();
        rateMap.put("true", requestrate);
        // Rates are percentages, and the complement becomes the weight of false, so the two
        // weights sum to 100.
        rateMap.put("false", 100 - requestrate);
        inRate = Boolean.valueOf(AdUtils.selectValue(rateMap));
      }
    } catch (Exception e) {
      inRate = false;
      e.printStackTrace();
    }
    return inRate;
  }

  public static ThreadFactory create(final String threadName, final boolean daemon) {
    return new NamedThreadFactory(threadName);
  }

  /**
   * Builds the query shared by all slot requests. The base URL comes from GlobalConfig key umeng_
   * plus slotId and falls back to the built-in default when that entry is unset or empty. It then
   * adds IP, user agent, the placement id as both pub and pubkey, JSON format and the app version
   * code. Callers append adtype and their own fields before buildRequest.
   */
  public static Uri.Builder commonBuild(AdConfig config) {
    IpProvider ipProvider = ServiceLocator.get(IpProvider.class);
    GlobalConfig globalConfig = ServiceLocator.get(GlobalConfig.class);

    String pid = config.getString("placement_id");
    String slotId = config.getString("slotId");
    String urlSlot = globalConfig.getString("umeng_" + slotId,
            "http://slot.union.ucweb.com/index.php");
    Uri.Builder builder = Uri.parse(StringUtil.isEmpty(urlSlot) ? "http://slot.union.ucweb.com/index.php" : urlSlot).buildUpon();
    builder.appendQueryParameter("ip", ipProvider.getIp(config.getString("slotId")));
    builder.appendQueryParameter("ua", UserAgent.get());
    builder.appendQueryParameter("pub", pid);
    builder.appendQueryParameter("pubkey", pid);
    builder.appendQueryParameter("format_type", "json");
    builder.appendQueryParameter("versioncode", String.valueOf(AppInfo.getVersionCode()));
    builder.appendQueryParameter("Publish_Channel", "");
    try {
      // Adds language and country joined by a dash, such as en-US; any failure, including a null
      // context, just leaves the parameter out.
      Locale locale = context.getResources().getConfiguration().locale;
      builder.appendQueryParameter("m_os_language",
              locale.getLanguage() + "-" + locale.getCountry());
    } catch (Throwable ignore) {

    }
    return builder;
  }

  public static Request buildBannerRequest(AdConfig config) {
    Uri.Builder builder = commonBuild(config);
    builder.appendQueryParameter("adtype", "banner");
    return buildRequest(builder);
  }

  public static Request buildInterstitialRequest(AdConfig config) {
    Uri.Builder builder = commonBuild(config);
    builder.appendQueryParameter("adtype", "half_screen");
    return buildRequest(builder);
  }

  /**
   * gpid prefers the advertising id from AppSettings and falls back to adPosId when that id is
   * empty; if reading it throws, gpid is left out entirely.
   */
  public static Request buildNativeRequest(AdConfig config, int num, String adPosId) {
    Uri.Builder builder = commonBuild(config);
    builder.appendQueryParameter("adtype", "native");
    try {
      builder.appendQueryParameter("gpid", StringUtil.isEmpty(ServiceLocator.get(AppSettings.class).getAdId()) ? adPosId : ServiceLocator.get(AppSettings.class).getAdId());
    } catch (Exception e) {
      // do not add
    }
    // deviceid is the same hex hash that getUserId puts after the dash.
    builder.appendQueryParameter("deviceid", generateUserHash());
    builder.appendQueryParameter("req_num", "1");
    builder.appendQueryParameter("os_version", String.valueOf(SdkConfig.sdkVersion));
    return buildRequest(builder);
  }

  public static Request buildRequest(Uri.Builder builder) {
    Uri uri = builder.build();

    return Request.newBuilder()
            .url(uri.toString())
            .build();
  }

  /**
   * No bounds checks: callers must make sure both offset + byteCount ranges fit, for example with
   * checkOffsetAndCount, or ArrayIndexOutOfBoundsException escapes. A byteCount of zero or less
   * returns true.
   */
  public static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
    for (int i = 0; i < byteCount; ++i) {
      if (a[i + aOffset] != b[i + bOffset]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Fires every tracking URL when the list is non-empty, and only the fallback otherwise. Each
   * goes through triggerUrl, which reports an empty URL as error 1000002 instead of requesting it.
   */
  public static void clickTrackWebView(List<String> trackUrls, String fallbackUrl, String extraType, String creativeId) {
    if (trackUrls != null && !trackUrls.isEmpty()) {
      for (String url :
              trackUrls) {
        log("Track", "mutil trackUrl Click urls： " + url);
        triggerUrl(url, extraType, creativeId);
      }
    } else {
      log("Track", "single trackUrl Click： " + fallbackUrl);
      triggerUrl(fallbackUrl, extraType, creativeId);
    }
  }


  /**
   * Methods match case-sensitively, so "post" is neither required nor permitted; a null method
   * throws NullPointerException.
   */
  public static boolean permitsRequestBody(String method) {
    return requiresRequestBody(method)
            || method.equals("OPTIONS")
            || method.equals("DELETE")
            || method.equals("PROPFIND")
            || method.equals("MKCOL")
            || method.equals("LOCK");
  }

  public static boolean requiresRequestBody(String method) {
    return method.equals("POST")
            || method.equals("PUT")
            || method.equals("PATCH")
            || method.equals("PROPPATCH")
            || method.equals("REPORT");
  }

  /**
   * Lazily caches the absolute files directory. The check is not synchronized, but concurrent
   * first calls each compute the same path.
   */
  public static String getInternalPath() {
    if (internalPath == null) {
      internalPath = context.getFilesDir().getAbsolutePath();
    }
    return internalPath;
  }

  // joins only the first two segments
  public static String dirPath(String... segments) {
    StringBuilder dir = new StringBuilder();
    for (int i = 0; i < 2; i++) {
      dir.append(segments[i]).append(File.separator);
    }
    return dir.toString();
  }

  public static boolean exists(String path) {
    return new File(path).exists();
  }

  /**
   * Returns true when the path already exists or mkdirs created it with its parents; an existing
   * regular file at the path also returns true.
   */
  public static boolean ensureDir(String path) {
    File dir = new File(path);
    if (!dir.exists()) {
      return dir.mkdirs();
    }
    return true;
  }

  public static String readFile(File file) {
    return readFile(file, "UTF-8");
  }

  /**
   * Reads text line by line and appends \n after every line, so line endings become \n and
   * non-empty content always ends with one; an empty file gives "". A missing file, a directory or
   * an IOException gives null, and the reader is closed whenever it was created.
   */
  public static String readFile(File file, String charsetName) {
    String content = null;
    if (file.exists() && !file.isDirectory()) {
      StringBuilder builder = new StringBuilder("");
      BufferedReader reader = null;
      try {
        InputStreamReader streamReader = new InputStreamReader(new FileInputStream(file), charsetName);
        reader = new BufferedReader(streamReader);
        String line;
        while ((line = reader.readLine()) != null) {
          builder.append(line).append("\n");
        }
        content = builder.toString();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return content;
  }

  /**
   * Copies optional request fields from Params into adnEntry. Each key is applied only when
   * present, so earlier values survive, except key 1, whose value always replaces extras, even
   * when null. City, province and country are also saved to AppSettings under the current app id.
   * entry must be non-null whenever adnEntry is.
   */
  public static void initEntry(AdConfig adnEntry, Params entry) {
    if (adnEntry != null) {
      AppSettings appSetting = ServiceLocator.get(AppSettings.class);
      adnEntry.extras = entry.get(1);
      String url = entry.get(106);
      if (url != null) {
        adnEntry.url = url;
      }

      String articleId = entry.get(112);
      if (articleId != null) {
        adnEntry.articleId = articleId;
      }
      String cp = entry.get(107);
      if (cp != null) {
        adnEntry.cp = cp;
      }
      String channel = entry.get(108);
      if (channel != null) {
        adnEntry.channel = channel;
      }
      String keyword = entry.get(111);
      if (keyword != null) {
        adnEntry.keyword = keyword;
      }
      String latitude = entry.get(109);
      if (latitude != null) {
        adnEntry.setLatitude(latitude);
      }
      String longitude = entry.get(110);
      if (longitude != null) {
        adnEntry.setLongitude(longitude);
      }

      // Keys 113 and 114 are read as Object and cast, so a non-String value throws
      // ClassCastException.
      Object pageNo = entry.get(113);
      if (pageNo != null) {
        adnEntry.pageNo = (String) pageNo;
      }

      Object bid = entry.get(114);
      if (bid != null) {
        adnEntry.bid = (String) bid;
      }


      String cityCode = entry.get(117);
      if (cityCode != null) {
        adnEntry.city = cityCode;
        appSetting.saveCityCode(appSetting.getAppId(), cityCode);
      }

      String province = entry.get(118);
      if (province != null) {
        adnEntry.province = province;
        appSetting.saveProvince(appSetting.getAppId(), province);
      }

      String country = entry.get(119);
      if (country != null) {
        adnEntry.country = country;
        appSetting.saveCountry(appSetting.getAppId(), country);
      }

      String sver = entry.get(120);
      if (sver != null) {
        adnEntry.sver = sver;
      }
    }
  }

  /**
   * Mutates entry: key 101 is removed unless key 104 is true, so a placement id counts only when
   * that flag is set. After that, 101 present gives 10, otherwise 103 present gives 11, otherwise
   * 12. An entry with 101 and 103 but without 104 loses 101 and yields 11.
   */
  public static int resolveAdType(Params entry) {
    if (!Params.get(entry, 104, Boolean.valueOf(false))) {
      entry.remove(101);
    }
    int adType;
    boolean hasPlacementId = Params.contains(entry, 101);
    boolean hasKvMap = Params.contains(entry, 103);
    if (hasPlacementId) {
      adType = 10;
    } else if (hasKvMap) {
      adType = 11;
    } else {
      adType = 12;
    }
    return adType;
  }

  /**
   * Joins Android id, serial and model with dashes, writing N/A for empty parts (for example
   * "abc-N/A-Pixel"), hashes the result with StringUtil.hash and returns it in hex.
   * generateUserHashLong builds the same string, so for the same inputs its long printed in hex
   * equals this result.
   */
  public static String generateUserHash() {
    String androidId = DeviceInfo.getAndroidId();
    String serial = DeviceInfo.getSerial();
    String model = DeviceInfo.getModel();
    String[] args = {androidId, serial, model};
    StringBuilder builder = new StringBuilder();
    for(int i = 0; i < args.length; ++i) {
      String arg = args[i];

      if(builder.length() != 0) {
        builder.append("-");
      }

      if(StringUtil.isEmpty(arg)) {
        arg = "N/A";
      }

      builder.append(arg);
    }
    return Long.toHexString(StringUtil.hash(builder.toString()));
  }

  /**
   * Hex MD5 of the bytes, or null for null input or when MD5 is unavailable.
   */
  public static String digestMd5(byte[] bytes) {
    String md5sum = null;
    if (bytes != null) {
      try {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        md5sum = StringUtil.toHexString(digest.digest(bytes));
      } catch (NoSuchAlgorithmException ignore) {
      }
    }
    return md5sum;
  }

  /**
   * Encodes with the platform default charset. If no digest comes back, it falls back to the first
   * 32 characters of raw. Null or empty raw is returned unchanged.
   */
  public static String digestMd5(String raw) {
    if (raw != null && raw.length() != 0) {
      String md5 = digestMd5(raw.getBytes());
      if (StringUtil.isEmpty(md5)) {
        int end = raw.length() <= 32 ? raw.length() : 32;
        return raw.substring(0, end);
      } else {
        return md5;
      }
    } else {
      return raw;
    }
  }

  /**
   * Lays out the plaintext as a 16-byte header followed by data: the length goes little-endian
   * into bytes 0 to 3, and bytes 4 to 15 stay zero. For 300 bytes (0x12C) the header starts 2C 01
   * 00 00, plain is 316 bytes, and PKCS5 padding brings the ciphertext to 320 bytes. Null input or
   * any cipher failure gives null.
   */
  public static byte[] aesEncrypt(byte[] data) {
    if (data == null) {
      return null;
    } else {
      byte[] lengthHeader = new byte[4];
      int len = data.length;
      // Same byte order as intToByteArray.
      lengthHeader[3] = (byte) (len >> 24);
      lengthHeader[2] = (byte) (len >> 16);
      lengthHeader[1] = (byte) (len >> 8);
      lengthHeader[0] = (byte) len;
      byte[] plain = new byte[16 + data.length];
      System.arraycopy(lengthHeader, 0, plain, 0, 4);
      System.arraycopy(data, 0, plain, 16, data.length);
      byte[] encryptData = encryptAES(plain, "RUVEQjBCNTAzRTgzQUREOUNENDAyQTdENkY2NTYxM0I=");
      return encryptData;
    }
  }

  /**
   * Turns pairs of hex digits into bytes, so "4fA0" gives 0x4f and 0xA0, stored as -96. An odd
   * trailing digit is dropped, an empty string gives null, and a non-hex character throws
   * NumberFormatException.
   */
  public static byte[] parseHexStr2Byte(String hexString) {
    if (hexString.length() <= 0) {
      return null;
    } else {
      byte[] byteArray = new byte[hexString.length() / 2];
      for (int i = 0; i < hexString.length() / 2; ++i) {
        int high = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16);
        int low = Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16);
        byteArray[i] = (byte) ((high << 4) + low);
      }
      return byteArray;
    }
  }

  /**
   * The key text is Base64 of a hex string: it is decoded to text, then parseHexStr2Byte turns the
   * text into raw key bytes, whose count must be a valid AES key size. Encryption uses AES in CBC
   * mode with PKCS5 padding. Any exception is printed and null returned, as it is when Base64
   * decoding yields null.
   */
  public static byte[] encryptAES(byte[] btSource, String mkey) {
    try {
      byte[] decoded = Base64Codec.decode(mkey);
      if (decoded != null) {
        byte[] btKey = parseHexStr2Byte(new String(decoded));
        byte[] btIV = new byte[]
            {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        IvParameterSpec iv = new IvParameterSpec(btIV);
        SecretKeySpec key = new SecretKeySpec(btKey, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return cipher.doFinal(btSource);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the raw hash that generateUserHash prints in hex; here the caller supplies the three
   * device fields.
   */
  public static long generateUserHashLong(String androidId, String serial, String model) {
    String[] args = {androidId, serial, model};
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < args.length; ++i) {
      String arg = args[i];

      if (builder.length() != 0) {
        builder.append("-");
      }

      if (StringUtil.isEmpty(arg)) {
        arg = "N/A";
      }

      builder.append(arg);
    }
    return StringUtil.hash(builder.toString());
  }


  /**
   * 如果日志级别为 Log.DEBUG 则记录日志
   *
   * @see Log#d(String, String)
   */
  public static void log(String tag, String message, Object... args) {
    // Builds "[tag]message" and formats only when args are given, so a literal % in a message
    // without args is never passed to String.format.
    if (Log.isLoggable("UNIONADS", Log.DEBUG)) {

      String pattern = "[" + tag + "]" + message;
      Log.d("UNIONADS", args.length > 0 ? String.format(pattern, args) : pattern);
    }
  }

  /**
   * Insight 发送日志统计
   *
   * @param event Insight 统计事件
   */
  public static void peg(String eventId, StatEvent event) {
    // Runs on the calling thread through the shared StatisticReporter instance.
    StatisticReporter.INSTANCE.report(eventId, event);
  }

  /**
   * The per-hour and dev helpers share the EVCoreProductMediation id; pegProduct and pegAtOnce
   * share EVCoreBusinessMediation.
   */
  public static void pegPerHour(StatEvent event) {
    peg("EVCoreProductMediation", event);
  }


  public static void pegDeepLink(String state, String adnName) {
    // Hands the task to SerialExecutor.fallbackExecutor instead of running it inline; the other
    // task-based peg methods below follow the same pattern.
    SerialExecutor.fallbackExecutor.execute(new DeeplinkLoadTask(state, adnName));
  }


  public static void pegDev(StatEvent event) {
    peg("EVCoreProductMediation", event);
  }

  public static void pegProduct(StatEvent event) {
    peg("EVCoreBusinessMediation", event);
  }

  public static void pegAtOnce(StatEvent event) {
    peg("EVCoreBusinessMediation", event);
  }

  public static void pegAtOnceNewbee(StatEvent event) {
    peg("EVCoreNeeBee", event);
  }

  public static void pegMoney(StatEvent event) {
    peg("EVCoreNeeBee", event);
  }

  public static void pegWaMoney(StatEvent event) {
    peg("EVCoreWaCheck", event);
  }

  /**
   * logLevel 1 routes the event to the dev id; any other level routes it to the product id.
   */
  public static void pegProductByConfig(StatEvent event) {
    boolean isDebug = LogConfig.getInstance().logLevel == 1;
    if (isDebug) {
      pegDev(event);
    } else {
      pegProduct(event);
    }
  }

  /**
   * Builds a log record for a file upload, adds the SDK's common parameters through initComParam
   * and logs it immediately. FileUploadLogCallback receives the same record.
   */
  public static void pegUpLoadStatus(String jsonFile, String url) {
    LTInfo statistics = new LTInfo("ctlgc", "aclgfile");
    statistics.put("lg_name", jsonFile);
    statistics.put("lg_url", url);
    ULinkAdSdk.initComParam(statistics, context);
    LTStatLogger.logImmediately(context, statistics, new FileUploadLogCallback(statistics));
  }

  /**
   * Reported only when GlobalConfig flag admob_ads is true (default false) and both arguments are
   * present; otherwise nothing happens.
   */
  public static void pegAdMobNativeAdAssets(NativeAdAssets nativeAdAssets, String action, AdConfig config) {
    if (nativeAdAssets != null && config != null
            && ServiceLocator.get(GlobalConfig.class).getBoolean("admob_ads", false)) {
      SerialExecutor.fallbackExecutor.execute(new AdmobAssertTask(config, action, nativeAdAssets));
    }
  }

  /**
   * Missing assets or config are reported as error 1100001 instead of queuing an asset task.
   */
  public static void pegFacebookNativeAdAssets(NativeAdAssets nativeAdAssets, AdConfig config) {
    if (nativeAdAssets == null || config == null) {
      AdUtils.pegAdError("1100001", "pegFacebookNativeAdAssets nativeAdAssets==null");
    } else {
      SerialExecutor.fallbackExecutor.execute(new AdAssertTask(config, nativeAdAssets));
    }
  }

  public static void pegAd(AdConfig adConfig, String eventType, String adFrom, String urls, String assetId, String url) {
    SerialExecutor.fallbackExecutor.execute(new ClickEventTask(eventType, adFrom, adConfig, urls, assetId, url, null, null));
  }

  /**
   * Sends an ad_close_log event. extras are copied first, so the explicit keys that follow
   * override same-named extras. From the assets, the title goes under bid, the subtitle under
   * ulinkId, and the covers' toString under keyword, or "null" without covers. A null adnEntry
   * sends nothing.
   */
  public static void pegAdClose(String articleId, NativeAdapter adapter, NativeAdAssets nativeAdAssets) {
    AdConfig adn = adapter.adnEntry;
    if (adn != null) {
      String slotId = adn.getString("slotId");
      StatisticInfo info = new StatisticInfo("ad_close_log", slotId , adapter.adnEntry.getAdvertiserName());
      buildInfo(info, adn.extras);
      info.put("fb_id", adapter.getName());
      info.put("asid", adn.getString("slotId"));
      info.put("pid", adn.getString("placement_id"));
      if (nativeAdAssets != null) {
        info.put("bid", nativeAdAssets.getTitle());
        // ulinkId is included only for loader version 107 and above, except 220.
        if (ISBuildConfig.LOADER_VERSION_CODE >= 107 && ISBuildConfig.LOADER_VERSION_CODE != 220) {
          info.put("ulinkId", nativeAdAssets.getSubTitle());
        }
        info.put("keyword", nativeAdAssets.getCovers() == null ? "null" : nativeAdAssets.getCovers().toString());
      }
      info.put("article_id", articleId);
      info.forceRoll(true);
      pegProduct(info);

    }

  }

  public static void pegAdError(String state, String msg) {
    pegAdError(state, msg, null, null);
  }

  public static void pegAdError(String state, String msg, Map<String, Object> extras) {
    pegAdError(state, msg, extras, null);
  }

  public static void pegAdError(String state, String msg, Map<String, Object> extras, String extra1) {
    pegAdError(state, msg, extras, extra1, false);
  }

  /**
   * Every shorter overload ends here, with null extras, null extra1 and user false.
   */
  public static void pegAdError(String state, String msg, Map<String, Object> extras, String extra1, boolean user) {
    SerialExecutor.fallbackExecutor.execute(new AdErrorTask(state, msg, extra1, extras, user));
  }

  public static void pegProductAction(final String action, final AdAdapter adapter) {
    pegProductAction(action, adapter, false, null);
  }

  public static void pegProductAction(final String action, final AdAdapter adapter, final Params entry) {
    pegProductAction(action, adapter, false, entry);
  }

  /**
   * Reads all config values on the caller's thread and passes them to the task. A null adapter
   * sends nothing, and adapter.adnEntry must be non-null. adPos falls back to "N" when extraInfo
   * is missing.
   */
  public static void pegProductAction(final String action, final AdAdapter adapter, final boolean isErr, final Params entry) {

    if (adapter != null) {
      String slotId = adapter.adnEntry.getString("slotId");
      String advertiserName = adapter.adnEntry.getAdvertiserName();
      boolean isCpt = adapter.adnEntry.isCpt;
      String placementId = adapter.adnEntry.getString("placement_id");
      String adapterName = adapter.getName();
      String groupId = adapter.adnEntry.getString("groupId");
      String adPos = adapter.extraInfo != null ? adapter.extraInfo : "N";
      SerialExecutor.fallbackExecutor.execute(new ProductActionStatTask(action, slotId, advertiserName, adapter, placementId, adPos, isCpt, adapterName, groupId, entry));
    }
  }

  public static void pegProductPreload(String preloadState, String adnName, Map<String, Object> extras) {
    SerialExecutor.fallbackExecutor.execute(new ProductEventTask(preloadState, adnName, extras));
  }

  /**
   * Init success is state 1, with no failure details.
   */
  public static void pegInitSuccess(int waterfallSize, String configVersion) {
    pegInitState(1, waterfallSize, configVersion, null, null);
  }

  public static void pegInitState(int state, int waterfallSize, String configVersion, String domainFail, String localConfigFail) {
    SerialExecutor.fallbackExecutor.execute(new InitStateTask(state, waterfallSize, configVersion, domainFail, localConfigFail));
  }

  public static void pegProductRequestMediation(String placementId, String state, String type, Map<String, Object> extras) {
    SerialExecutor.fallbackExecutor.execute(new RequestMediationTask(placementId, state, type, extras));
  }

  public static void pegProductAdTriggerNew(String type, String adnName, Map<String, Object> extras) {
    SerialExecutor.fallbackExecutor.execute(new AdTriggerTask(type, extras, adnName));
  }

  public static void pegProductAdCacheFull(String type, String adnName, Map<String, Object> extras) {
    SerialExecutor.fallbackExecutor.execute(new CacheFullTask(type, extras, adnName));
  }

  public static void pegProductAdRequest(String adnName, String type, String rate, String priority, String weights, int index, Map<String, Object> extras, long startTime) {
    SerialExecutor.fallbackExecutor.execute(new AdRequestTask(adnName, extras, priority, type, rate, weights, index, startTime));
  }
  /**
   * 上传缓存清理时废弃的广告
   */
  public static void uploadCacheList(List<AdAdapter> cacheList) {
    // Counts every expired adapter for the cache-clear stat, but only expired native adapters from
    // advertiser union go into the upload list, each as dsp_id and ad_id. With three expired
    // adapters, one of them a union native ad, a clear of 3 is reported with status 1 and one
    // entry is posted. slotId comes from the last expired adapter.
    try {
      if (cacheList == null || cacheList.isEmpty()) {
        return;
      }
      JSONObject rootObject = new JSONObject();
      JSONArray discardAdArray = new JSONArray();

      int discardCount = 0;
      String slotId = null;

      for (AdAdapter adapter : cacheList) {
        if (adapter.isExpired()) {
          if (adapter instanceof NativeAdapter && "union".equals(adapter.adnEntry.getAdvertiserName())) {
            JSONObject jsonObject = new JSONObject();
            NativeAdapter nativeAdapter = (NativeAdapter) adapter;
            NativeAdAssets nativeAdAssets = nativeAdapter.getAssets();
            if (nativeAdAssets != null) {
              jsonObject.put("dsp_id", nativeAdAssets.getDspId());
              jsonObject.put("ad_id", nativeAdAssets.getAssetId());
            } else {
              // The empty object is still added below, so the upload lists one entry for each
              // union ad found.
              pegAdError("1100001", "removeExpire assets==null");
            }
            discardAdArray.put(jsonObject);
          }
          slotId = adapter.adnEntry.getString("slotId");
          discardCount++;
        }
      }

      // With nothing expired, neither the stat nor the upload is sent.
      if (!TextUtils.isEmpty(slotId) && discardCount > 0) {
        AdUtils.pegCacheClear(slotId, "1", discardCount);
      }

      if (discardAdArray.length() > 0) {
        rootObject.put("discard_ad_list", discardAdArray);

        String data = rootObject.toString();
        log("CacheManagerHelper", "uploadeCacheList: " + data);

        RequestBody body = RequestBody.create(MediaType.parse(
                "application/octet-stream"), data);
        HttpClient client = new HttpClient();
        Request request = Request.newBuilder()
                .url("http://logserver.insight.ucweb.com/intl_discard_cache_ad")
                .method("POST", body)
                .build();
        // enqueue returns at once, and CacheUploadCallback handles the response.
        client.newCall(request).enqueue(new CacheUploadCallback());
      }
    } catch (JSONException jsonE) {
      jsonE.printStackTrace();
    }
  }

  public static void pegGetCachePut(String slotId, int num) {
    SerialExecutor.fallbackExecutor.execute(new CachePutTask(slotId, num));
  }

  public static void pegGetCacheFailed(String slotId, int fetchNumber) {
    SerialExecutor.fallbackExecutor.execute(new CacheGetFailedTask(slotId, fetchNumber));
  }

  public static void pegCacheGet(AdAdapter adapter, String imagesReady) {
    // Only native adapters are reported; other adapter types are ignored.
    if (adapter instanceof NativeAdapter) {
      SerialExecutor.fallbackExecutor.execute(new CacheGetTask(adapter, imagesReady));
    }
  }

  public static void pegCacheClear(String slotId, String clearStatus, int num) {
    // An empty slotId is dropped without a report.
    if (!TextUtils.isEmpty(slotId)) {
      SerialExecutor.fallbackExecutor.execute(new CacheClearTask(slotId, clearStatus, num));
    }
  }

  public static void pegMoveCache(String slotId, int from) {
    SerialExecutor.fallbackExecutor.execute(new MoveCacheTask(slotId));
  }

  /**
   * Fires one tracking GET without following redirects, so TrackUrlCallback handles the first
   * response itself. An empty URL, or an exception while building or sending the request, is
   * reported as error 1000002 with the URL as the message.
   */
  public static void triggerUrl(String url, String extraType, String creativeId) {
    try {
      if (TextUtils.isEmpty(url)) {
        pegAdError("1000002", url);
      } else {
        Request request = Request.newBuilder()
                .url(url)
                .method("GET", null)
                .build();
        HttpClient client = new HttpClient();
        client.followRedirects = false;
        client.newCall(request)
            .enqueue(new TrackUrlCallback(url, extraType, creativeId, request));
      }
    } catch (Exception e) {
      e.printStackTrace();
      pegAdError("1000002", url);
    }
  }

  public static void pegGms(String slotId, String adnName, String placementId, String gmsVersion) {
    SerialExecutor.fallbackExecutor.execute(new GmsTask(slotId, adnName, placementId, gmsVersion));
  }

  public static void pegTrackAd(AdConfig adConfig, String eventType, String adFrom, String urls,
          String assetId, String url, String clickTrackUrl, String impressionTrackUrl) {
    SerialExecutor.fallbackExecutor.execute(new ClickEventTask(eventType, adFrom, adConfig, urls,
            assetId, url, clickTrackUrl, impressionTrackUrl));
  }

  public static void pegTrackWebViewAd(String triggerTrack, String assetId, String triggerType,
          String url, String adType, String rate, String weight) {
    SerialExecutor.fallbackExecutor.execute(new TrackWebViewTask(triggerTrack, assetId, triggerType, url, adType, rate, weight));
  }

  public static void pegUrl(String type) {
    SerialExecutor.fallbackExecutor.execute(new ConfigUrlTask(type));
  }

  public static void pegTestAdvertiserId() {
    SerialExecutor.fallbackExecutor.execute(new StatisticTask());
  }

  public static void pegAppList() {
    SerialExecutor.fallbackExecutor.execute(new AppListUploadTask());
  }

  /**
   * Same log-record path as pegUpLoadStatus, but carries the status flag, size, URL and count,
   * with CacheLogCallback.
   */
  public static void statisticLog(String iflag, long size, String downurl, int quality) {
    LTInfo statistics = new LTInfo("ctlgc", "aclgc");
    statistics.put("lg_sta", iflag);
    statistics.put("lg_size", Long.toString(size));
    statistics.put("lg_url", downurl);
    statistics.put("lg_cout", Integer.toString(quality));
    ULinkAdSdk.initComParam(statistics, context);
    LTStatLogger.logImmediately(context, statistics, new CacheLogCallback(statistics));
  }

  /**
   * Empty hooks; calling any of these has no effect.
   */
  public static void noOpW() {
  }

  public static void noOpV() {
  }

  public static void noOpD(boolean impossible) {
  }

  public static void noOpWWithFlag() {
  }

  public static void noOpDEmpty() {
  }

  public static void noOpDAlt() {
  }

  public static void noOpE() {
  }

  public static void noOpEWithFlag() {
  }

  public static void noOpDWithFlag(boolean impossible) {
  }

  public static void noOpI() {
  }

  /**
   * Closes when non-null; runtime exceptions are rethrown, checked ones are swallowed.
   */
  public static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }

    } catch (RuntimeException rethrown) {
      throw rethrown;
    } catch (Exception ignore) {
      // ignore
    }
  }

  /**
   * Same rule as log: without args the pattern comes back unformatted.
   */
  public static String format(String pattern, Object[] args) {
    return args.length > 0 ? String.format(pattern, args) : pattern;
  }

  @SuppressWarnings("unused")
  public static boolean isHttpOrHttps(String url) {
    return StringUtil.isEqual(url, "http") || StringUtil.isEqual(url, "https");
  }

  @SuppressWarnings("unused")
  public static int getDefaultPort(String scheme) {
    // Maps http to 80 and https to 443; any other scheme gives -1.
    if (StringUtil.isEqual(scheme, "http")) {
      return 80;
    } else if (StringUtil.isEqual(scheme, "https")) {
      return 443;
    } else {
      return -1;
    }
  }

  @SuppressWarnings("unused")
  public static void sneakyRethrow(Throwable exception) throws Throwable {
    throw exception;
  }

  /**
   * Because the cast to T is erased, a checked exception can leave a caller that picks T as
   * RuntimeException without any throws clause.
   */
  @SuppressWarnings("unchecked")
  public static <T extends Throwable> void sneakyThrow2(Throwable exception) throws T {
    throw (T) exception;
  }

  @SuppressWarnings("unused")
  public static float range(float value, float min, float max) {
    // Clamps value to min..max, so range(12, 0, 10) gives 10 and range(-1, 0, 10) gives 0.
    return Math.min(Math.max(value, min), max);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @SuppressWarnings("deprecated")
  public static void setBackgroundDrawable(View v, Drawable d) {
    if (v != null) {
      // setBackground exists from API 16, so older devices take the deprecated call; a null view
      // is ignored.
      if (sdk(Build.VERSION_CODES.JELLY_BEAN)) {
        v.setBackground(d);
      } else {
        //noinspection deprecation
        v.setBackgroundDrawable(d);
      }
    }
  }

  /**
   * Returns null when the service is missing or no network is active; context must be non-null.
   */
  public static NetworkInfo getAvailableNetworkInfo(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
  }

  /**
   * 判断网络是否连接
   *
   * @param context context
   * @return true or false
   */
  public static boolean isNetworkAvailable(Context context) {
    if (context == null) {
      return false;
    }

    ConnectivityManager connectivity = (ConnectivityManager)
      context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivity == null ? null : connectivity.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

  /**
   * Cancels, then arms a one-shot alarm relativeMills from now on the boot clock, replacing any
   * alarm for the same PendingIntent; init must have run.
   */
  public static void scheduleInternal(long relativeMills, PendingIntent intent) {
    Context context = AdUtils.context;
    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    manager.cancel(intent);
    manager.set(AlarmManager.ELAPSED_REALTIME,
      SystemClock.elapsedRealtime() + relativeMills, intent);
  }

  /**
   * Posts prebuilt data the same way uploadCacheList does, asynchronously, with no stat.
   */
  public static void upload(String data) {
    log("CacheManagerHelper", "uploadeCacheList: " + data);

    RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data);
    HttpClient client = new HttpClient();
    Request request = Request.newBuilder()
            .url("http://logserver.insight.ucweb.com/intl_discard_cache_ad")
            .method("POST", body)
            .build();
    client.newCall(request).enqueue(new CacheUploadCallback());
  }

  /**
   * 用户 Id
   * @return 当前用户的唯一标志
   */
  public static String getUserId(){
    // Returns the id stored under union^uid and creates it once: first-install time in hex, a
    // dash, then generateUserHash. Without package info the current time is used. Later calls
    // reuse the stored value, so changed device fields don't alter it.
    AppPreferences config = ServiceLocator.get(AppPreferences.class);
    String id = config.getString("union^uid", "");
    if (StringUtil.isEmpty(id)) {
      PackageInfo info = PackageUtils.getCurrentPackageInfo();
      id = Long.toHexString(info != null ? info.firstInstallTime : System.currentTimeMillis()) + "-" + AdUtils.generateUserHash();
      config.putString("union^uid", id);
    }
    return id;
  }

  public static void clickTrackWebView(String trackUrl) {
    if (!TextUtils.isEmpty(trackUrl)) {
      // Replaces every [timestamp] macro with the current milliseconds before loading the URL in a
      // WebView; an empty URL is ignored.
      String url = trackUrl.replace("[timestamp]", System.currentTimeMillis() + "");
      WebViewHelper.createForUrl(url);
    }
  }

  /**
   * Gzips the string's default-charset bytes; null or empty input, or an IO failure, gives null.
   */
  public static byte[] compressForGzip(String s) {
    byte[] bytes = null;
    if (!TextUtils.isEmpty(s)) {
      ByteArrayOutputStream out = null;
      try {
        out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(s.getBytes());
        // close must come before toByteArray: it writes the remaining compressed data and the gzip
        // trailer, and without them the bytes would be incomplete.
        gzip.close();
        bytes = out.toByteArray();
        out.flush();
        out.close();
        out = null;
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return bytes;
  }

  /**
   * Maps Facebook error codes to SDK codes: 1000 and 1001 keep their values, 2000 becomes 1003,
   * and every other code becomes 1002; the message passes through unchanged.
   */
  public static AdError convertError(com.facebook.ads.AdError error) {
    AdError adError;
    switch (error.getErrorCode()) {
      case 1000:
        adError = new AdError(1000, error.getErrorMessage());
        break;
      case 1001:
        adError = new AdError(1001, error.getErrorMessage());
        break;
      case 2000:
        adError = new AdError(1003, error.getErrorMessage());
        break;
      default:
        adError = new AdError(1002, error.getErrorMessage());
        break;
    }
    return adError;
  }

  public static Pair<ResultCode, JSONObject> parseJsonObject(String result) {
    return parseT(result, new Converter<JSONObject, JSONObject>());
  }

  /**
   * Reads the envelope code (-1 when absent), msg and the data object; missing data yields null.
   * Any parse failure, including null json, yields ResultCode 3000 with the exception message
   * appended, and null data. The cast to T is unchecked, so a T other than JSONObject only fails
   * where the value is used.
   */
  @SuppressWarnings("unchecked")
  public static <T> Pair<ResultCode, T> parseT(String json, Converter<T, JSONObject> converter) {
    Pair<ResultCode, T> result;
    try {
      JSONObject jsonRoot = new JSONObject(json);
      // code msg data
      int code = jsonRoot.optInt("code", -1);
      String message = jsonRoot.optString("msg");

      T data = (T) jsonRoot.optJSONObject("data");

      ResultCode resultCode = new ResultCode(code, message);

      result = Pair.create(resultCode, data);

    } catch (Exception ex) {
      result = Pair.create(new ResultCode(3000, "Fetch config  error" + ex.getMessage()), null);

    }

    return result;
  }

  /**
   * Copies extras into a ConcurrentHashMap snapshot and writes each value through String.valueOf;
   * a null key or value makes that copy throw NullPointerException. Returns input for chaining.
   */
  public static StatEvent buildInfo(StatEvent input, Map<String, Object> extras) {
    if (extras != null) {
      ConcurrentHashMap<String, Object> snapshot = new ConcurrentHashMap<>(extras);
      for (ConcurrentHashMap.Entry<String, Object> entry : snapshot.entrySet()) {
        input.put(entry.getKey(), String.valueOf(entry.getValue()));
      }
    }
    return input;
  }

  /**
   * Source type 1 gives an AdsUnionHelper, type 2 gives a UnionImageAd, and any other type gives
   * null, which callers must check.
   */
  public static UnionAd createUnionAd(UnionAdSource source, AdModel.Callback callback) {
    UnionAd result;
    switch (source.getType()) {
      case 1:
        result = new AdsUnionHelper(source, callback);
        break;
      case 2:
        result = new UnionImageAd(source, callback);
        break;
      default:
        result = null;
        break;
    }

    return result;
  }

  /**
   * Each factory method returns a new instance on every call.
   */
  public static PrimaryFactory createBannerFactory() {
    return new PrimaryFactory();
  }

  public static SecondaryFactory createInterstitialFactory() {
    return new SecondaryFactory();
  }

  public static ComboFactory createNativeFactory() {
    return new ComboFactory();
  }

  public static MinimalFactory createSplashFactory() {
    return new MinimalFactory();
  }

  public static EmptyFactory createStartUpFactory() {
    return new EmptyFactory();
  }

  public static AdModel createNewbeeAd(SingleImageAd ad, AdModel.Callback listener) {
    // prepare runs before the model is built, on every call.
    SingleImageAd.prepare();
    return new ImageAdModel(ad, listener);
  }

  /**
   * Builds a TLS context with the platform default key and trust managers, as chosen by the null
   * arguments, and installs its socket factory on connection. Algorithm and key-management
   * failures become NetException -113 and -134.
   */
  public static void trustAllCertificate(HttpsURLConnection connection) {
    SSLContext sslContext;
    try {
      sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, null, null);
    } catch (NoSuchAlgorithmException e) {
      throw new NetException(-113, e);
    } catch (KeyManagementException e) {
      throw new NetException(-134, e);
    }

    connection.setSSLSocketFactory(sslContext.getSocketFactory());
  }

  /**
   * Little-endian, so 0x01020304 gives bytes 04 03 02 01. The top byte needs no mask because the
   * byte cast keeps only the low 8 bits.
   */
  public static byte[] intToByteArray(int i) {
    byte[] result = new byte[4];
    result[3] = (byte) (i >> 24);
    result[2] = (byte) ((i >> 16) & 0xFF);
    result[1] = (byte) ((i >> 8) & 0xFF);
    result[0] = (byte) (i & 0xFF);
    return result;
  }
}
