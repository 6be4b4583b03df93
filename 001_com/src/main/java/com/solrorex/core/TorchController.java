/*
 * Drives the camera flash as a torch through the legacy android.hardware.Camera API. One Camera
 * and an on flag are kept in static fields shared by every method. turnOn opens the camera lazily,
 * sets torch mode and starts the preview once. turnOff only switches the flash mode off and keeps
 * the camera open. release stops the preview, frees the camera and clears the flag, so the next
 * turnOn reopens the camera. Flash support and the device match are each computed once and cached.
 * Failures are printed and sent to LTApplication.reportCrash, or shown as a toast when opening
 * fails.
 */
package com.solrorex.core;

import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import com.chestnutwy.R;
import com.solrorex.LTApplication;
import com.solrorex.util.RemoteConfig;
import com.solrorex.util.ToastUtils;

import java.util.List;

public class TorchController {

    /**
     * Null until the first successful open and again after release.
     */
    private static Camera camera;
    /**
     * Set true after the first startPreview and cleared only by release. Because turnOff leaves it
     * true, turnOn after turnOff skips startPreview and only sets the torch mode.
     */
    private static boolean torchOn = false;

    /**
     * Returns the cached camera or opens the default one. It returns null, after posting a toast
     * through LTApplication.post, when the device reports no flash or when Camera.open throws.
     */
    private static Camera openCamera() {
        try {
            if (hasFlash()) {
                if (camera == null) {
                    camera = Camera.open();
                }
                // resolves and caches the preview-texture device match
                needsPreviewTexture();
                return camera;
            } else {
                LTApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(R.string.lt_hint_device_have_not_camera);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            LTApplication.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(R.string.lt_hint_camera_is_in_use);
                }
            });
        }

        return null;
    }

    public static void turnOn() {
        try {
            Camera cameraInstance = openCamera();
            if (cameraInstance == null) {
                return;
            }
            // Uses the field rather than cameraInstance. Both refer to the same object after
            // openCamera succeeds.
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
            if (!torchOn) {
                // For devices matched by needsPreviewTexture, a new SurfaceTexture(0) is attached
                // as the preview target before startPreview. The SDK check is required because
                // SurfaceTexture exists only from API 11.
                if (needsPreviewTexture() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    camera.setPreviewTexture(new SurfaceTexture(0));
                }
                camera.startPreview();
                torchOn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LTApplication.reportCrash(Thread.currentThread().getName(), e, (byte) 2);
        }
    }

    public static void turnOff() {
        try {
            if (camera != null) {
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LTApplication.reportCrash(Thread.currentThread().getName(), e, (byte) 2);
        }
    }

    public static void release() {
        try {
            if (camera != null) {
                // Detaches the texture before stopping the preview, mirroring the order used in
                // turnOn.
                if (needsPreviewTexture() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    camera.setPreviewTexture(null);
                }
                camera.stopPreview();
                camera.release();
                // Clearing the field makes the next openCamera call Camera.open again instead of
                // reusing the released object.
                camera = null;
            }
            // Reset even when no camera was open, so a later turnOn always starts the preview.
            torchOn = false;
        } catch (Exception e) {
            e.printStackTrace();
            LTApplication.reportCrash(Thread.currentThread().getName(), e, (byte) 2);
        }
    }

    /**
     * Null means not queried yet. Once set, the value is kept for the life of the process.
     */
    private static Boolean flashSupported;

    private static boolean hasFlash() {
        if (flashSupported == null) {
            flashSupported = queryFlashFeature();
        }
        return flashSupported;
    }

    private static boolean queryFlashFeature() {
        PackageManager pm = LTApplication.getContext().getPackageManager();
        // A null PackageManager counts as no flash.
        return pm != null ? pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) : false;
    }

    /**
     * Null until needsPreviewTexture first runs, then fixed for the process, even if the remote
     * list changes later.
     */
    private static Boolean specialDevice;

    private static boolean needsPreviewTexture() {
        if (specialDevice == null) {
            // Defaults to false, so an empty list matches nothing.
            specialDevice = false;
            List<String> list = RemoteConfig.getPreviewModelList();
            for (int i = 0; i < list.size(); i++) {
                String model = list.get(i);
                // Matching is by substring in either the model or the manufacturer. For example,
                // an entry "X1" matches the model "ABX12".
                if (Build.MODEL.contains(model) || Build.MANUFACTURER.contains(model)) {
                    specialDevice = true;
                    break;
                }
            }
        }
        return specialDevice;
    }
}
