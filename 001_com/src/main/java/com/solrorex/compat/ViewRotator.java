/*
 * Rotates a view by the given degrees: below API 11 it goes through ViewTransformAnimation's
 * per-view animation, otherwise it calls the platform View.setRotation through a nested helper.
 */
package com.solrorex.compat;

import android.annotation.TargetApi;
import android.view.View;

public final class ViewRotator {
    public static void setRotation(View target, float degree) {

        if (ViewTransformAnimation.legacyApi) ViewTransformAnimation.forView(target).setRotation(degree);
        else HoneycombRotator.setRotation(target, degree);
    }

    @TargetApi(11) private static final class HoneycombRotator {
        static void setRotation(View view, float degree) {
            view.setRotation(degree);
        }
    }
}
