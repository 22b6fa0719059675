/*
 * A TextView that, while hiding is on (the default), replaces any text PhoneUtils accepts as a
 * valid phone number with PhoneUtils' masked form before displaying it. showPhone and dismisPhone
 * only flip the flag and do not redraw, so they should be called before setting text.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.util.PhoneUtils;

public class PhoneSecretTextView extends TextView {

    private boolean hiddenPhone = true;

    public PhoneSecretTextView(Context context) {
        super(context);
    }

    public PhoneSecretTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneSecretTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showPhone() {
        hiddenPhone = false;
    }

    public void dismisPhone() {
        hiddenPhone = true;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        /**
         * 添加手机隐藏的功能
         */
        if (hiddenPhone && text != null && PhoneUtils.isPhoneNumberValid(text.toString()))
            text = PhoneUtils.convertToNotClearNumber(text.toString());
        super.setText(text, type);
    }
}
