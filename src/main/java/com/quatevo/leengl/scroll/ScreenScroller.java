/*
 * Keeps one offset that both launcher reports and swipes can move; the paged flag decides which of
 * the two may.
 */
package com.quatevo.leengl.scroll;

/**
 * Where the home screen stands, from 0 (first screen) to 1 (last). A launcher that pages the
 * wallpaper moves it through its offsets; where a launcher reports no pages, a swipe moves one of
 * the scroller's own screens.
 */
public class ScreenScroller {
    private int screenCount = 1;
    /**
     * Starts in the middle until a launcher or a swipe moves it.
     */
    private float offset = 0.5f;
    private boolean paged;

    public float getOffset() {
        return offset;
    }

    public void setScreenCount(int screenCount) {
        this.screenCount = screenCount;
    }

    /**
     * The launcher's offset and the step between its pages: a step of 0, or one page, is no pages.
     */
    public void onOffsetsChanged(float xOffset, float xOffsetStep) {
        // Checked again on every report, so a launcher that stops paging hands control back to
        // swipes.
        paged = xOffsetStep > 0 && xOffsetStep < 1;
        if (paged) {
            offset = xOffset;
        }
    }

    /**
     * A swipe to the left (-1) shows the next screen, to the right (1) the one before.
     */
    public void onSwipe(int direction) {
        if (!paged && screenCount > 1) {
            // Each swipe moves one screen's share. With 5 screens the step is 0.25, so 0.5 becomes
            // 0.75 on a left swipe, and the result stays within 0 to 1.
            offset = Math.max(0, Math.min(1, offset - direction / (float) (screenCount - 1)));
        }
    }
}
