/*
 * Builds a vertical layout of an EditText over a grey counter, and reads maxLength and hint from
 * the XML attributes into them. A length filter holds the text to mMaxLength, and a text watcher
 * rewrites the counter after every edit, so the counter and the limit share one value. getText
 * returns the current input as a String.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Multi-line input with a length limit and a "count/limit" line under it. The limit and hint come
 * from android:maxLength and android:hint (200 when no limit is given).
 */
public class SizeLimitEditText extends LinearLayout {

    /**
     * Lets the constructor read the platform's own attributes straight from the AttributeSet.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_MAX_LENGTH = 200;

    private EditText mEditText;
    private TextView mCountView;
    private int mMaxLength = DEFAULT_MAX_LENGTH;

    public SizeLimitEditText(Context context) {
        this(context, null);
    }

    public SizeLimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mEditText = new EditText(context);
        mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        mEditText.setMinLines(5);
        mCountView = new TextView(context);
        mCountView.setGravity(Gravity.RIGHT);
        mCountView.setTextColor(Color.GRAY);
        if (attrs != null) {
            mMaxLength = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_MAX_LENGTH);
            // A hint given as a string resource yields its id. A literal hint yields 0 and is read
            // as text instead, which is null when no hint was set.
            int hintId = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
            if (hintId != 0) {
                mEditText.setHint(hintId);
            } else {
                mEditText.setHint(attrs.getAttributeValue(ANDROID_NS, "hint"));
            }
        }
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCount();
            }
        });
        // Zero height with weight 1 gives the EditText all the height the counter leaves.
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mCountView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Fills in the counter before any edit, for example "0/200".
        showCount();
    }

    private void showCount() {
        mCountView.setText(mEditText.length() + "/" + mMaxLength);
    }

    public String getText() {
        return mEditText.getText().toString();
    }
}
