package com.solrorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.solrorex.config.AppPreferences;
import com.solrorex.core.TorchController;
import com.solrorex.receiver.LTFlashControlReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

/** The device the app's tests run on (a camera with a flash), and the app's process-wide state cleared between tests. */
public final class TestDevice {

    /** Clears what the app keeps in statics, as a fresh process would, and gives the device a camera with a flash. */
    public static void setUp() {
        set(TorchController.class, "camera", null);
        set(TorchController.class, "torchOn", false);
        set(TorchController.class, "flashSupported", null);
        set(TorchController.class, "specialDevice", null);
        set(AppPreferences.class, "instance", null);
        set(LTFlashControlReceiver.class, "listeners", null);
        // Robolectric starts with no cameras. This adds a back-facing camera at index 0 and
        // reports the flash feature as present.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /** The torch's flash mode, or null when the camera is released. */
    public static String flashMode() {
        // Reads TorchController's private static camera field; it is null once the camera is
        // released.
        Camera camera = (Camera) get(TorchController.class, "camera");
        return camera == null ? null : camera.getParameters().getFlashMode();
    }

    public static boolean torchOn() {
        // True only for torch mode; FLASH_MODE_OFF and a released camera both read false.
        return Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode());
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Runs the main-looper tasks that are due now, so the click's posted work is done before
        // the caller asserts. Delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Static fields only, so the target object is null. A renamed field fails the test with an
     * AssertionError rather than being skipped.
     */
    private static void set(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object get(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private TestDevice() {
    }
}
