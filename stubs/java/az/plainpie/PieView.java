package az.plainpie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for the plain pie chart view: a grey disc, an arc filled to the percentage (of the
 * maximum, 100 by default), an inner white disc the inner padding (dp) smaller, and the
 * percentage as text in the middle. PieAngleAnimation grows the arc through setSweepFraction.
 */
public class PieView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percentage;
    private float maxPercentage = 100;
    private int innerPadding = 6;
    private float sweepFraction = 1;

    public PieView(Context context) {
        super(context);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
        invalidate();
    }

    public void setMaxPercentage(float maxPercentage) {
        this.maxPercentage = maxPercentage;
        invalidate();
    }

    public void setPieInnerPadding(int innerPadding) {
        this.innerPadding = innerPadding;
        invalidate();
    }

    /** How much of the arc is drawn, from 0 to 1. */
    public void setSweepFraction(float sweepFraction) {
        this.sweepFraction = sweepFraction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0)
            return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = size / 2;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFF3F51B5);
        float share = maxPercentage > 0 ? Math.min(percentage / maxPercentage, 1) : 0;
        canvas.drawArc(oval, -90, 360 * share * sweepFraction, true, paint);
        float inner = Math.max(r - innerPadding * getResources().getDisplayMetrics().density, 0);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, inner, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(inner * 0.6f);
        canvas.drawText(Math.round(percentage) + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
