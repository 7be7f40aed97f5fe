package com.DraviZo.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the pictures of one assets folder (assets/&lt;folder&gt;/&lt;name&gt;.png) scaled to the size
 * asked for, optionally with a transparent padding around the picture.
 */
public class BitmapLoader {

    private final String folder;
    private final int padLeft;
    private final int padTop;
    private final int padRight;
    private final int padBottom;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * A loader whose pictures fill the whole size asked for.
     */
    public BitmapLoader(String folder) {
        this(folder, 0, 0, 0, 0);
    }

    /**
     * A loader that leaves a transparent margin of the given pixels on each side of the picture,
     * e.g. (1, 1, 2, 2) keeps pictures drawn side by side from touching.
     */
    public BitmapLoader(String folder, int padLeft, int padTop, int padRight, int padBottom) {
        this.folder = folder;
        this.padLeft = Math.max(0, padLeft);
        this.padTop = Math.max(0, padTop);
        this.padRight = Math.max(0, padRight);
        this.padBottom = Math.max(0, padBottom);
    }

    /**
     * Returns the picture stretched to exactly w x h (padding included), or null when the asset is
     * missing, cannot be decoded, or the size leaves no room for it.
     */
    public Bitmap load(Context context, String name, int w, int h) {
        int innerW = w - padLeft - padRight;
        int innerH = h - padTop - padBottom;
        if (innerW <= 0 || innerH <= 0) {
            return null;
        }
        Bitmap source = decode(context, name, innerW, innerH);
        if (source == null) {
            return null;
        }
        return place(source, innerW, innerH);
    }

    /**
     * Returns the picture fitted inside a size x size square (padding included) with its aspect
     * ratio kept, so one side may come out shorter; null as for load.
     */
    public Bitmap loadSized(Context context, String name, int size) {
        int innerW = size - padLeft - padRight;
        int innerH = size - padTop - padBottom;
        if (innerW <= 0 || innerH <= 0) {
            return null;
        }
        Bitmap source = decode(context, name, innerW, innerH);
        if (source == null) {
            return null;
        }
        float scale = Math.min((float) innerW / source.getWidth(), (float) innerH / source.getHeight());
        int fitW = Math.max(1, Math.round(source.getWidth() * scale));
        int fitH = Math.max(1, Math.round(source.getHeight() * scale));
        return place(source, fitW, fitH);
    }

    /**
     * Decodes the asset, subsampled by a power of two while it stays at least w x h, so a large
     * picture is never held at full size. Null when absent or undecodable.
     */
    private Bitmap decode(Context context, String name, int w, int h) {
        String path = folder + "/" + name + ".png";
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeAsset(context, path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= w && bounds.outHeight / (options.inSampleSize * 2) >= h) {
            options.inSampleSize *= 2;
        }
        return decodeAsset(context, path, options);
    }

    /**
     * Decodes the asset at path with options. Null when the asset cannot be opened, memory runs
     * out, or options only asks for the bounds.
     */
    private Bitmap decodeAsset(Context context, String path, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | OutOfMemoryError e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // Only read from, so a failed close loses nothing.
                }
            }
        }
    }

    /**
     * Scales source to picW x picH and, when there is padding, draws it at padLeft, padTop on a
     * transparent bitmap that is larger by the padding.
     */
    private Bitmap place(Bitmap source, int picW, int picH) {
        try {
            if (padLeft == 0 && padTop == 0 && padRight == 0 && padBottom == 0) {
                return Bitmap.createScaledBitmap(source, picW, picH, true);
            }
            Bitmap out = Bitmap.createBitmap(picW + padLeft + padRight, picH + padTop + padBottom, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(source, null, new RectF(padLeft, padTop, padLeft + picW, padTop + picH), paint);
            return out;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
