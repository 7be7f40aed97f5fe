package com.DraviZo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;

import com.DraviZo.ThemeColors;

import java.util.ArrayList;

/**
 * A set of buttons drawn straight on a Canvas (text buttons with a rounded face, and image
 * buttons) that reports a release over a button to a Handler. Colours and states follow
 * MenuScreen's own buttons: state 0 hidden, 1 greyed out, 3 normal, 4 pressed.
 */
public class ButtonGroup {

    private static final int STATE_HIDDEN = 0;
    public static final int STATE_DISABLED = 1;
    private static final int STATE_NORMAL = 3;
    private static final int STATE_PRESSED = 4;

    /** Outline drawn a little down-right behind a normal button; plate behind a pressed image. */
    public int backColor;
    /** Face of a normal text button. */
    public int buttonColor;

    private int strokeColor;
    private int disabledStroke;
    private int disabledFill;
    private int pressedStroke;
    private int pressedFill;
    private int textColor;
    private int textShadowColor;
    private int disabledTextColor;

    private static class Button {
        final int id;
        final RectF bounds;
        final String text;
        final Bitmap image;
        int state = STATE_NORMAL;

        Button(int id, RectF bounds, String text, Bitmap image) {
            this.id = id;
            this.bounds = bounds;
            this.text = text;
            this.image = image;
        }
    }

    private final ArrayList<Button> buttons = new ArrayList<>();
    /** The button the current gesture went down on, or null. */
    private Button touched = null;
    /** Whether the finger is still over the touched button. */
    private boolean touchInside = false;

    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float fontSize = 0f;
    private final RectF temp = new RectF();

    public ButtonGroup() {
        facePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        backPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTheme(1);
    }

    /**
     * Empties the group and prepares it for count buttons in the given ThemeColors theme. Font
     * size and line width start from the screen density; setFont may change the font.
     */
    public synchronized void init(Context context, int count, int theme) {
        buttons.clear();
        buttons.ensureCapacity(count);
        touched = null;
        touchInside = false;
        float density = context.getResources().getDisplayMetrics().density;
        strokePaint.setStrokeWidth(Math.max(1f, density * 1.5f));
        backPaint.setStrokeWidth(Math.max(1f, density * 1.5f));
        fontSize = 16f * density;
        textPaint.setTypeface(Typeface.DEFAULT);
        setTheme(theme);
    }

    /**
     * Takes every colour from the theme, the way MenuScreen.initPaints does; backColor and
     * buttonColor set by hand are overwritten.
     */
    public synchronized void setTheme(int theme) {
        backColor = ThemeColors.getColor(theme, 1);
        strokeColor = ThemeColors.getColor(theme, 2);
        buttonColor = ThemeColors.getColor(theme, 3);
        disabledStroke = ThemeColors.getColor(theme, 4);
        disabledFill = ThemeColors.getColor(theme, 5);
        pressedStroke = ThemeColors.getColor(theme, 6);
        pressedFill = ThemeColors.getColor(theme, 7);
        textColor = ThemeColors.getColor(theme, 8);
        textShadowColor = ThemeColors.getColor(theme, 9);
        disabledTextColor = ThemeColors.getColor(theme, 10);
    }

    public synchronized void setFont(Typeface typeface, float size) {
        textPaint.setTypeface(typeface);
        fontSize = size;
    }

    /**
     * Adds a button with a rounded face and centred label; the group keeps bounds as given.
     */
    public synchronized void addTextButton(int id, RectF bounds, String text) {
        buttons.add(new Button(id, bounds, text, null));
    }

    /**
     * Adds a button drawn as the bitmap fitted inside bounds (aspect kept). A null bitmap leaves
     * the button invisible but still touchable.
     */
    public synchronized void addImageButton(int id, RectF bounds, Bitmap bitmap) {
        buttons.add(new Button(id, bounds, null, bitmap));
    }

    /**
     * Sets the state of the first button with that id: 0 hidden, 1 greyed out (not pressable),
     * 3 normal, 4 held drawn pressed (still pressable). An unknown id is ignored.
     */
    public synchronized void setState(int id, int st) {
        for (Button button : buttons) {
            if (button.id == id) {
                button.state = st;
                return;
            }
        }
    }

    public synchronized void draw(Canvas canvas) {
        for (Button button : buttons) {
            int st = button.state;
            if (st == STATE_HIDDEN) {
                continue;
            }
            if (st == STATE_NORMAL && button == touched && touchInside) {
                st = STATE_PRESSED;
            }
            if (button.image != null) {
                drawImageButton(canvas, button, st);
            } else if (button.text != null) {
                drawTextButton(canvas, button, st);
            }
        }
    }

    /**
     * Rounded corners and the pressed shift scale with the button, as MenuScreen's margin does
     * with its screen.
     */
    private static float cornerOf(RectF bounds) {
        return Math.min(bounds.width(), bounds.height()) * 0.2f;
    }

    private void drawTextButton(Canvas canvas, Button button, int st) {
        RectF bounds = button.bounds;
        float corner = cornerOf(bounds);
        float shift = corner / 4;
        // Normal: an outline shifted down-right, then the button on top. Pressed: the button
        // itself is drawn at that offset, so it appears to sink. Greyed: flat, in grey.
        if (st == STATE_DISABLED) {
            facePaint.setColor(disabledFill);
            strokePaint.setColor(disabledStroke);
            canvas.drawRoundRect(bounds, corner, corner, facePaint);
            canvas.drawRoundRect(bounds, corner, corner, strokePaint);
        } else if (st == STATE_PRESSED) {
            temp.set(bounds);
            temp.offset(shift, shift);
            facePaint.setColor(pressedFill);
            strokePaint.setColor(pressedStroke);
            canvas.drawRoundRect(temp, corner, corner, facePaint);
            canvas.drawRoundRect(temp, corner, corner, strokePaint);
        } else {
            temp.set(bounds);
            temp.offset(shift, shift);
            backPaint.setColor(backColor);
            facePaint.setColor(buttonColor);
            strokePaint.setColor(strokeColor);
            canvas.drawRoundRect(temp, corner, corner, backPaint);
            canvas.drawRoundRect(bounds, corner, corner, facePaint);
            canvas.drawRoundRect(bounds, corner, corner, strokePaint);
        }

        // The label shrinks when it is wider than the face less its corners.
        textPaint.setTextSize(fontSize);
        float room = bounds.width() - 2 * corner;
        float width = textPaint.measureText(button.text);
        if (width > room && room > 0) {
            textPaint.setTextSize(fontSize * room / width);
        }
        float tx = bounds.centerX();
        float ty = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        if (st == STATE_PRESSED) {
            tx += shift;
            ty += shift;
        }
        if (st == STATE_DISABLED) {
            textPaint.setColor(disabledTextColor);
            canvas.drawText(button.text, tx, ty, textPaint);
        } else {
            // The shadow pass, one pixel up-left, is drawn last and covers the first.
            textPaint.setColor(textColor);
            canvas.drawText(button.text, tx, ty, textPaint);
            textPaint.setColor(textShadowColor);
            canvas.drawText(button.text, tx - 1, ty - 1, textPaint);
        }
    }

    private void drawImageButton(Canvas canvas, Button button, int st) {
        RectF bounds = button.bounds;
        Bitmap image = button.image;
        if (image.isRecycled()) {
            return;
        }
        float corner = cornerOf(bounds);
        float shift = corner / 4;
        float scale = Math.min(bounds.width() / image.getWidth(), bounds.height() / image.getHeight());
        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        temp.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
        if (st == STATE_PRESSED) {
            // A plate in backColor behind the sunk image marks the press.
            temp.offset(shift, shift);
            facePaint.setColor(backColor);
            canvas.drawRoundRect(temp, corner, corner, facePaint);
        }
        imagePaint.setAlpha(st == STATE_DISABLED ? 90 : 255);
        canvas.drawBitmap(image, null, temp, imagePaint);
    }

    /**
     * Handles a touch for the group. Returns true when the gesture belongs to it, i.e. went down
     * on a visible button (greyed ones too, so the touch does not fall through to what is below).
     * A normal button highlights while the finger is over it; releasing over a normal or
     * pressed-state button sends handler a Message with what, arg1 = the button id and
     * obj = the PointF of the release.
     */
    public synchronized boolean onTouch(MotionEvent event, Handler handler, int what) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = buttonAt(x, y);
                touchInside = touched != null;
                return touched != null;
            case MotionEvent.ACTION_MOVE:
                if (touched == null) {
                    return false;
                }
                touchInside = touched.bounds.contains(x, y);
                return true;
            case MotionEvent.ACTION_UP: {
                if (touched == null) {
                    return false;
                }
                Button button = touched;
                touched = null;
                touchInside = false;
                boolean enabled = button.state == STATE_NORMAL || button.state == STATE_PRESSED;
                if (enabled && button.bounds.contains(x, y) && buttons.contains(button)) {
                    handler.sendMessage(handler.obtainMessage(what, button.id, 0, new PointF(x, y)));
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                boolean ours = touched != null;
                touched = null;
                touchInside = false;
                return ours;
            }
            default:
                return touched != null;
        }
    }

    /**
     * The last-added visible button containing x, y (drawn on top of earlier ones), or null.
     */
    private Button buttonAt(float x, float y) {
        for (int i = buttons.size() - 1; i >= 0; i--) {
            Button button = buttons.get(i);
            if (button.state != STATE_HIDDEN && button.bounds.contains(x, y)) {
                return button;
            }
        }
        return null;
    }
}
