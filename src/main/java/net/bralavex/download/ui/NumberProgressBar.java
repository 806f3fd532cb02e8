/*
 * Draws a line in three segments: a thick reached bar, the percentage text right after it, and a
 * thin grey remainder. setMax and setProgress store clamped values and request a redraw. onDraw
 * then computes every position from progress/max and the measured text width. onMeasure asks for a
 * height of 1.5 text heights plus vertical padding.
 */
package net.bralavex.download.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar that shows its percentage as text after the reached part.
 */
public class NumberProgressBar extends View {
    private int max = 100;
    private int progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        // Zero or negative values become 1, so the divisions in getText and onDraw never divide by
        // zero.
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped into 0..max against the max set at that moment; for example, 150 with max 100
        // stores 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    private String getText() {
        // Integer arithmetic truncates: 37 of 120 gives 3700 / 120 = 30, shown as "30%".
        return progress * 100 / max + "%";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (paint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText();
        float textWidth = paint.measureText(text);
        // Eight pixels are reserved with the text: four pixels before it (reached + 4) and four
        // after, where the grey line starts at reached + textWidth + 8.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 8;
        float reached = getPaddingLeft() + width * progress / max;
        float middle = getHeight() / 2f;
        paint.setColor(Color.rgb(63, 81, 181));
        canvas.drawRect(getPaddingLeft(), middle - 3, reached, middle + 3, paint);
        // Subtracting half of descent + ascent moves the baseline so the text is centred
        // vertically on the bar's middle.
        canvas.drawText(text, reached + 4, middle - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.rgb(204, 204, 204));
        canvas.drawRect(reached + textWidth + 8, middle - 1, getWidth() - getPaddingRight(), middle + 1, paint);
    }
}
