package com.DraviZo.ui;

import android.graphics.RectF;

/**
 * Places a panel that is drawn on a Canvas: the panel's rect is built at the origin with its final
 * size, then moved here to the middle of the screen area it is shown in.
 */
public class PanelLayout {

    /**
     * Moves r, keeping its size, so that it is centred in a screenW x contentH area that starts at
     * 0,0 (contentH is the screen height less the banner). A panel larger than the area gets a
     * negative left or top, spilling evenly over both edges.
     */
    public static void position(RectF r, float screenW, float contentH) {
        r.offsetTo((screenW - r.width()) / 2f, (contentH - r.height()) / 2f);
    }
}
