/*
 * Draws text with an outline by pairing this view with a private second TextView whose paint
 * strokes glyph edges instead of filling them. Text, layout params, measure specs and layout
 * bounds are copied onto that second view as they pass through this one. onDraw paints the second
 * view before the normal fill, so the outline sits behind the text.
 */
package com.quavalin.cs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView {
    //勾边的颜色
    private int strokeColor = R.color.colorStroke;
    //勾边的宽度，默认为4像素
    private int strokeWidth = 4;//私有的TextView 画描边用的。
    private TextView borderText;

    public StrokeTextView(Context context) {
        super(context);
        // Built from the same context and attributes as this view, so its text size, font and
        // padding match the fill text.
        borderText = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderText = new TextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderText = new TextView(context, attrs, defStyle);
        init();
    }

    private void init() {
        TextPaint paint = borderText.getPaint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // strokeColor holds a color resource id, resolved here. Colour, width and gravity are
        // applied to borderText here, at construction and again from the stroke setters.
        borderText.setTextColor(getResources().getColor(strokeColor));
        borderText.setGravity(getGravity());
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = borderText.getText();
        // This is a content comparison, and the copy has to happen before measuring so the outline
        // view is sized for the current text.
        if (text == null || !text.equals(this.getText())) {
            borderText.setText(getText());
            this.postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This compares references, not content, so the text is copied again unless both views
        // return the same object.
        if (borderText.getText() != getText()) {
            borderText.setText(getText());
        }
        // The stroke is centred on the glyph edges, so with width 4 about 2 pixels show outside
        // each letter once the fill is drawn on top.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }


    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeColor(int c) {
        strokeColor = c;
        init();
        invalidate();
    }

    public void setStrokeWidth(int w) {
        strokeWidth = w;
        init();
        invalidate();
    }
}
