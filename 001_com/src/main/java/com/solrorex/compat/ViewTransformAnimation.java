/*
 * Emulates view transforms on older devices with a zero-length, fill-after Animation attached to
 * the view, so the stored rotation, scale, translation and alpha are reapplied on every draw
 * through applyTransformation. forView keeps one instance per view in a weak map and replaces it
 * once the view's current animation is no longer that instance. setRotation records the old
 * on-screen bounds, changes the value, then invalidates the union of old and new bounds in the
 * parent.
 */
package com.solrorex.compat;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/** A simple animation appears to apply transformations directly to a view. */
public final class ViewTransformAnimation extends Animation {

    /**
     * API levels below 11 (Honeycomb) get no View.setRotation, so rotation is emulated with an
     * animation instead.
     */
    public static final boolean legacyApi = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    /**
     * Keyed weakly on the view so the map does not keep views alive; each value reaches its view
     * only through a WeakReference.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> instances;

    static {
        instances = new WeakHashMap<View, ViewTransformAnimation>();
    }

    public static ViewTransformAnimation forView(View target) {

        ViewTransformAnimation result = instances.get(target);
        // A cached instance is reused only while it is still the view's current animation;
        // otherwise a fresh one with default values is made and attached, so earlier stored values
        // are not carried over.
        if (result == null || result != target.getAnimation()) {
            result = new ViewTransformAnimation(target);
            instances.put(target, result);
        }
        return result;
    }

    private final Camera camera = new Camera();
    private float alpha = 1;

    private float pivotX, pivotY;
    private float rotationX, rotationY, rotation;
    private float scaleX = 1, scaleY = 1;
    private float translationX, translationY;

    private boolean usePivot;
    /* dirty and bounds are in parent (not view) coordinates. */
    private final RectF dirtyBounds = new RectF(), bounds = new RectF();
    private final Matrix transformMatrix = new Matrix();

    private final WeakReference<View> target;

    private ViewTransformAnimation(View target) {

        // Zero duration with fill-after makes the animation finish at once yet keep applying its
        // final transformation, so the view stays transformed.
        setDuration(0);
        setFillAfter(true);
        target.setAnimation(this);
        this.target = new WeakReference<View>(target);
    }

    public void setRotation(float rotation) {

        // Equal values are skipped so no needless invalidation happens.
        if (this.rotation != rotation) {
            // Bounds must be captured before the change so the old footprint is part of the
            // invalidated area.
            updateBounds();
            this.rotation = rotation;
            invalidateDirty();
        }
    }

    private void updateBounds() {

        final View view = target.get();
        if (view != null) mapBounds(bounds, view);
    }

    private void invalidateDirty() {

        final View view = target.get();
        if (view != null && view.getParent() != null) {
            final RectF dirtyBounds = this.dirtyBounds;
            mapBounds(dirtyBounds, view);
            // Union of new and old footprints: rotating a 100x20 view at 0,0 by 90 degrees about
            // its center gives new bounds 40,-40 to 60,60, unioned with 0,0 to 100,20 into 0,-40
            // to 100,60.
            dirtyBounds.union(bounds);

            ((View) view.getParent()).invalidate((int) Math.floor(dirtyBounds.left), (int) Math.floor(dirtyBounds.top),
                                                 (int) Math.ceil(dirtyBounds.right), (int) Math.ceil(dirtyBounds.bottom));
        }
    }

    private void mapBounds(RectF bounds, View view) {

        // Starts from the untransformed view rect in its own coordinates, maps it through the
        // current transform, then offsets by the view's position to reach parent coordinates.
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        final Matrix matrix = this.transformMatrix;

        matrix.reset();
        applyMatrix(matrix, view);
        matrix.mapRect(bounds);

        bounds.offset(view.getLeft(), view.getTop());
        // Make sure the right is not left, etc.
        if (bounds.right < bounds.left) {
            final float left = bounds.right;
            bounds.right = bounds.left;
            bounds.left = left;
        }
        if (bounds.bottom < bounds.top) {
            final float top = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = top;
        }
    }

    private void applyMatrix(Matrix matrix, View view) {

        final float viewWidth = view.getWidth(), viewHeight = view.getHeight();
        final float pivotX = usePivot ? this.pivotX : viewWidth / 2;
        final float pivotY = usePivot ? this.pivotY : viewHeight / 2;
        final float rotationX = this.rotationX, rotationY = this.rotationY, rotation = this.rotation;
        final float scaleX = this.scaleX, scaleY = this.scaleY;

        // If there is any rotation, do it.
        if (rotationX != 0 || rotationY != 0 || rotation != 0) {

            final Camera camera = this.camera;

            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            // The angle is negated so Camera's Z turn matches the direction View.setRotation uses.
            camera.rotateZ(-rotation);
            camera.getMatrix(matrix);
            camera.restore();

            // Camera rotates about the origin, so shifting by minus pivot before and plus pivot
            // after makes it turn about the pivot.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        // Do scale.
        if (scaleX != 1 || scaleY != 1) {

            matrix.postScale(scaleX, scaleY);
            // postScale scales about the origin, and this shift puts the pivot back: width 100,
            // pivotX 50, scaleX 2 gives -(0.5)*(100) = -50, so x=50 maps to 100 and then back to
            // 50.
            matrix.postTranslate(-(pivotX / viewWidth) * (scaleX * viewWidth - viewWidth),
                                 -(pivotY / viewHeight) * (scaleY * viewHeight - viewHeight));
        }
        // Translation comes last, in pixels, after rotation and scale.
        matrix.postTranslate(translationX, translationY);
    }

    @Override protected void applyTransformation(float interpolatedTime, Transformation transformation) {

        final View view = target.get();
        if (view != null) {
            // interpolatedTime is ignored because the transform does not change over the
            // animation.
            transformation.setAlpha(alpha);
            applyMatrix(transformation.getMatrix(), view);
        }
    }
}
