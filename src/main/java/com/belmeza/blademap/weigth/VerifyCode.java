/*
 * A plain view that draws one code string in black, centred horizontally and vertically on a light
 * grey background, and redraws it whenever refresh is given a new code.
 */
package com.belmeza.blademap.weigth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示服务器发来的验证码
 */
public class VerifyCode extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String code = "";

    public VerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // 20 scaled pixels, so the text follows the user's font-size setting.
        paint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
        setBackgroundColor(Color.LTGRAY);
    }

    public void refresh(String code) {
        // Null is stored as an empty string, so onDraw never draws null and the content
        // description is never null.
        this.code = code == null ? "" : code;
        setContentDescription(this.code);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative and descent positive, so this centres the glyph box rather than the
        // baseline; with height 60, ascent -15 and descent 5, y = 30 + 5 = 35.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(code, getWidth() / 2f, y, paint);
    }
}
