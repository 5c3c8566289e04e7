/*
 * Draws a filled circle in the app's main color, centered and as wide as the view's shorter side.
 * Each constructor sets the paint color, because inflation and code may call any of them.
 */
package com.dordario.screenrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dordario.screenrecorder.R;

public class CircleView extends View {

    /**
     * Anti-aliasing smooths the circle's edge.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        super(context);
        mPaint.setColor(getResources().getColor(R.color.mainColor));
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.mainColor));
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(getResources().getColor(R.color.mainColor));
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPaint.setColor(getResources().getColor(R.color.mainColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Example: a 200x120 view gives r = 60 and center (100, 60), so the circle touches top and
        // bottom; integer division truncates odd sizes, 101 becoming 50.
        int r = Math.min(w, h) / 2;
        canvas.drawCircle(w / 2, h / 2, r, mPaint);
    }
}
