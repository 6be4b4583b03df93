package com.ucweb.union.image.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.InputStream;

/**
 * An animated GIF, played in a loop.
 */
public class GifDrawable extends Drawable {
    private final Movie movie;
    /**
     * The clock starts when the drawable is made, not when it is first drawn.
     */
    private final long start = SystemClock.uptimeMillis();

    public GifDrawable(InputStream in) {
        // decodeStream returns null for data it cannot decode; refusing it here means draw never
        // sees a null movie.
        movie = Movie.decodeStream(in);
        if (movie == null) {
            throw new IllegalArgumentException("not a GIF");
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int duration = movie.duration();
        // Elapsed time wraps on the movie length, e.g. 2500 ms elapsed on a 1000 ms movie shows
        // the frame at 500 ms. A duration of 0 pins the time at 0 and avoids a division by zero.
        movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
        movie.draw(canvas, getBounds().left, getBounds().top);
        // Requests the next frame right away, so the animation keeps redrawing.
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
