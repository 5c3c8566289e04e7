/*
 * Draws a pill-shaped two-position switch and flips it on every click. The whole view is a grey
 * rounded rectangle with one half painted in the main color. Status picks which half is painted,
 * and both labels are drawn centered in their halves, the active one in white. performClick
 * toggles status, asks for a redraw and tells the listener the new value before the normal click
 * handling runs.
 */
package com.dordario.screenrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dordario.screenrecorder.R;

/**
 * Two-position switch drawn as a pill, status 0 (portrait) or 1 (landscape); each click moves it
 * to the other half and reports the new status. A view made unclickable ignores clicks.
 */
public class SwitchButtonView extends View {

    public interface OnStatusChangedListener {
        void onStatusChanged(int status);
    }

    /**
     * Label i is drawn in half i, so index 0 goes with status 0 and index 1 with status 1.
     */
    private static final String[] LABELS = {"竖屏", "横屏"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always 0 or 1, since the only write is 1 - status; onDraw uses it directly as the index of
     * the painted half.
     */
    private int status = 0;
    private OnStatusChangedListener onStatusChangedListener;

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made clickable here so taps reach performClick without any setting in the layout.
        setClickable(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnStatusChangedListener(OnStatusChangedListener onStatusChangedListener) {
        this.onStatusChangedListener = onStatusChangedListener;
    }

    @Override
    public boolean performClick() {
        // Flips between the two values: 0 becomes 1 and 1 becomes 0.
        status = 1 - status;
        invalidate();
        if (onStatusChangedListener != null) {
            onStatusChangedListener.onStatusChanged(status);
        }
        // Returning the superclass result keeps the normal click listener and accessibility
        // handling working.
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // A radius of half the height gives fully round ends; for w = 200 and h = 60, r = 30.
        float r = h / 2;
        paint.setColor(0xFFE0E0E0);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(getResources().getColor(R.color.mainColor));
        // With w = 200, status 0 fills x from 0 to 100 and status 1 fills x from 100 to 200.
        canvas.drawRoundRect(status * w / 2, 0, (status + 1) * w / 2, h, r, r, paint);
        // Text is 40% of the height, 24 px when h is 60.
        paint.setTextSize(h * 0.4f);
        for (int i = 0; i < LABELS.length; i++) {
            paint.setColor(i == status ? Color.WHITE : Color.DKGRAY);
            // Labels center at a quarter and three quarters of the width (50 and 150 for w = 200);
            // subtracting the mean of descent and the negative ascent from r puts the text's
            // vertical middle on the view's middle line.
            canvas.drawText(LABELS[i], (2 * i + 1) * w / 4, r - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
