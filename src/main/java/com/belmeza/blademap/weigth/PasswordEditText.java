/*
 * A text field that sets a text-password input type in its constructor, so typed characters are
 * masked, and that can play the shake animation built by ClearEditText.shakeAnimation().
 */
package com.belmeza.blademap.weigth;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * 密码输入框：输入内容以圆点显示
 */
public class PasswordEditText extends AppCompatEditText {

    public PasswordEditText(Context context) {
        // Both shorter constructors chain to the three-argument one with the platform
        // editTextStyle default, so the input type is set however the view is created.
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void startShakeAnimation() {
        startAnimation(ClearEditText.shakeAnimation());
    }
}
