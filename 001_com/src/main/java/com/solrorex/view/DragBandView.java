/*
 * Draws a rectangle filled with a bitmap tiled in both directions, through a shader built from a
 * drawable resource. Until setWidth gives a non-zero width, measuring follows the normal rules and
 * the draw rect stays empty; after it, the view measures itself to that width and a fixed height
 * of 828 pixels, and the rect matches.
 */
package com.solrorex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.chestnutwy.R;

public class DragBandView extends View {
    private Paint paint;
    private Rect rect;
    private BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.fl_bg_drag);
    private int bandWidth;

    public DragBandView(Context context) {
        super(context);
        setBandDrawable(drawable);
    }

    public void setBandDrawable(BitmapDrawable drawable) {
        Bitmap bitmap = drawable.getBitmap();
        // REPEAT on both axes tiles the bitmap over any rect size instead of stretching it.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        rect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (bandWidth != 0) {
            setMeasuredDimension(bandWidth, 828);
            rect.set(0, 0, bandWidth, 828);
        }
    }

    public void setWidth(int width) {
        bandWidth = width;
        // requestLayout reruns onMeasure, which is where the draw rect gets its new size.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(rect, paint);
    }
}
