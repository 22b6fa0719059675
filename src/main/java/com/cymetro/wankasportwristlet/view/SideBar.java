/*
 * A vertical letter index bar. It draws a letter array in equal slots centred in the view,
 * highlights the slot under the finger, and reports letters to a listener and to an optional popup
 * TextView. Slot height and top offset are measured in a pre-draw listener, and onDraw and
 * dispatchTouchEvent both use them, so touches map onto the drawn slots. The letter array is
 * static, so every SideBar shares it.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;

public class SideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Slot count for the slot height whatever the array length, so short arrays keep this slot
     * size and are centred rather than stretched.
     */
    private final static int LETTERNUM = 27;
    public static String[] letterArray = new String[]{};
    private int choose = -1;// 选中
    private Paint paint = new Paint();
    private int height = 0;
    private int width = 0;
    private int singleHeight = 0;
    private int startHeight = 0;

    private TextView mTextDialog;

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public SideBar(Context context) {
        super(context);
        Init();
    }

    private void Init() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Sizes are taken at the first pre-draw with a non-zero size, and again after
                // setLetterArray; later size changes don't recompute them.
                if (height == 0 || width == 0) {
                    height = getHeight();
                    width = getWidth();
                    // Example: a height of 540 gives 20px slots; with 10 letters, startHeight is
                    // (540 - 200) / 2 = 170.
                    singleHeight = height / LETTERNUM;
                    // 确保所有字母 显示完全
                    startHeight = (height - singleHeight * letterArray.length) / 2;
                }
                return true;
            }
        });
    }

    public void setLetterArray(String[] letterArray) {
        SideBar.letterArray = letterArray;
        // Clearing height makes the pre-draw listener measure again with the new array length.
        height = 0;
        invalidate();//导致在UI线程中调用onDraw()
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < letterArray.length; i++) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(30);
            int myBlue = getResources().getColor(R.color.red);
            float xPos = width / 2 - paint.measureText(letterArray[i]) / 2;
            float yPos = singleHeight * i + startHeight;

            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // FontMetrics top is negative, so this centres the text between top and bottom within
            // slot i.
            int baseline = (singleHeight - fontMetrics.bottom - fontMetrics.top) / 2 + singleHeight * i + startHeight;

            if (i == choose) {
                paint.setColor(myBlue);
                // The selected letter is drawn in white over a filled circle 60% of the view width
                // across, centred in its slot.
                canvas.drawCircle(width/2, yPos+singleHeight/2, 0.6f * width / 2, paint);
                paint.setColor(Color.WHITE);
                paint.setFakeBoldText(true);
                canvas.drawText(letterArray[i], xPos, baseline, paint);
            } else {
                paint.setColor(myBlue);
                canvas.drawText(letterArray[i], xPos, baseline, paint);
            }

            // reset clears the colour and fake bold left by the selected branch; the loop sets the
            // typeface, antialias and size again at its top.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY() - startHeight;
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // Touch y relative to the first slot, truncated to a slot index: with the example above, y
        // 215 gives (215 - 170) / 20 = 2. Truncation toward zero also maps points up to one slot
        // above the first letter to index 0.
        final int c = (int) (y / singleHeight);

        switch (action) {
            // On release, the letter under the finger is reported even if a move already reported
            // it, then the highlight and popup are cleared.
            case MotionEvent.ACTION_UP:
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                if (c >= 0 && c < letterArray.length) {
                    if (listener != null)
                        listener.onTouchingLetterChanged(letterArray[c]);
                }
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Other actions act only when the index changes, so sliding within one slot fires
                // nothing; an out-of-range index keeps the old highlight.
                if (oldChoose != c){
                    if (c >= 0 && c < letterArray.length){
                        if (mTextDialog != null) {
                            mTextDialog.setText(letterArray[c]);
                            mTextDialog.setVisibility(View.VISIBLE);
                        }
                        if (listener != null){
                            listener.onTouchingLetterChanged(letterArray[c]);
                        }
                        choose = c;
                        invalidate();
                    }
                }
                break;
        }
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

}
