package com.android.ttcjpaysdk.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF resource frame by frame. A resource that does not decode as a GIF throws
 * IOException, so callers can fall back to a plain drawable.
 */
public class TTCJPayGifDrawable extends Drawable {
    private final Movie movie;
    private long startTime = -1;
    /**
     * How many times the animation plays; 0 or less plays it without end.
     */
    private int loopCount = -1;

    public TTCJPayGifDrawable(Resources res, int resId) throws IOException {
        InputStream in = res.openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            in.close();
        }
        if (movie == null || movie.duration() <= 0) {
            throw new IOException("not a gif: " + resId);
        }
    }

    /**
     * Sets the play mode: a positive value is the number of plays, any other value loops.
     */
    public void V(int playMode) {
        loopCount = playMode;
    }

    @Override
    public void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (startTime < 0) {
            startTime = now;
        }
        int duration = movie.duration();
        long elapsed = now - startTime;
        boolean finished = loopCount > 0 && elapsed >= (long) duration * loopCount;
        movie.setTime(finished ? duration : (int) (elapsed % duration));
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.scale((float) getBounds().width() / movie.width(), (float) getBounds().height() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (!finished) {
            invalidateSelf();
        }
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
