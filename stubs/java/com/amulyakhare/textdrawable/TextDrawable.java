/*
 * Stand-in for TextDrawable (com.amulyakhare:com.amulyakhare.textdrawable), which Maven Central does
 * not serve: a round shape filled with a colour, with the text drawn in white at its centre.
 */
package com.amulyakhare.textdrawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

public class TextDrawable extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int fontSize;

    private TextDrawable(Shape shape, String text, int color, int fontSize) {
        super(shape);
        this.text = text;
        this.fontSize = fontSize;
        getPaint().setColor(color);
        // The builder is given no width or height: the drawable takes the 40 dp of the round list
        // icons that its callers' font sizes are made for (an ImageView draws nothing of size 0).
        int size = Math.round(40 * Resources.getSystem().getDisplayMetrics().density);
        setIntrinsicWidth(size);
        setIntrinsicHeight(size);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // Without a configured size the text takes half the shorter side, as in the library.
        textPaint.setTextSize(fontSize < 0 ? Math.min(bounds.width(), bounds.height()) / 2f : fontSize);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    public static class Builder {
        private int fontSize = -1;

        public Builder beginConfig() {
            return this;
        }

        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(new OvalShape(), text, color, fontSize);
        }
    }
}
