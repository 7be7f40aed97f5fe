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
        this.padLeft = padLeft;
        this.padTop = padTop;
        this.padRight = padRight;
        this.padBottom = padBottom;
    }

    /**
     * Returns the picture stretched to exactly w x h (padding included), or null when the asset is
     * missing or cannot be decoded.
     */
    public Bitmap load(Context context, String name, int w, int h) {
        Bitmap source = decode(context, name);
        if (source == null) {
            return null;
        }
        return place(source, w - padLeft - padRight, h - padTop - padBottom);
    }

    /**
     * Returns the picture fitted inside a size x size square (padding included) with its aspect
     * ratio kept, so one side may come out shorter; null as for load.
     */
    public Bitmap loadSized(Context context, String name, int size) {
        Bitmap source = decode(context, name);
        if (source == null) {
            return null;
        }
        float scale = Math.min((float) (size - padLeft - padRight) / source.getWidth(),
                (float) (size - padTop - padBottom) / source.getHeight());
        return place(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale));
    }

    private Bitmap decode(Context context, String name) {
        try (InputStream in = context.getAssets().open(folder + "/" + name + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Draws source scaled to picW x picH at padLeft, padTop on a transparent bitmap that is larger
     * by the padding.
     */
    private Bitmap place(Bitmap source, int picW, int picH) {
        Bitmap out = Bitmap.createBitmap(picW + padLeft + padRight, picH + padTop + padBottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(source, null, new RectF(padLeft, padTop, padLeft + picW, padTop + picH), paint);
        return out;
    }
}
