/*
 * Builds styled text for display. getSpanned formats a string resource and parses it as HTML, and
 * SpSizeTagHandler turns custom <spN> tags into absolute pixel sizes. The time helpers share one
 * generic getTime, which splits seconds into hour and minute pieces and feeds each number and unit
 * label to an SBWrapper. The SBWrapper subclass decides the output: HTML with nested <big>/<small>
 * tags, HTML with <spN> tags, or a Spannable built directly by SpanBuilder. Only getSpanned's
 * handler gives <spN> tags a size.
 */
package com.cymetro.wankasportwristlet.util;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;

import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

public class SpanUtil {
    /**
     * Formatting happens before HTML parsing, so format arguments may carry markup themselves,
     * e.g. a string from getTimeHtmlAbs passed as %s.
     */
    public static Spanned getSpanned(int strId, Object... formatArgs) {
        String str = App.getInstance().getResources().getString(strId);
        String outStr = String.format(str, formatArgs);

        return Html.fromHtml(outStr, null, new SpSizeTagHandler(App.getInstance()));
    }

    /**
     * Sizes are step counts for getHtmlTagStrRel: a positive value nests that many <big> tags, a
     * negative one that many <small> tags.
     */
    public static String getTimeHtmlRel(int timeS, int hSize, String hColor, int mSize, String mColor) {
        return getTime(timeS, hSize, hColor, mSize, mColor, new
                StringBuilderWrapperRel());
    }

    /**
     * Sizes are sp values wrapped as <spN> tags, so the result needs getSpanned's tag handler for
     * them to take effect.
     */
    public static String getTimeHtmlAbs(int timeS, float hSp, String hColor, float mSp, String mColor) {
        return getTime(timeS, hSp, hColor, mSp, mColor, new
                StringBuilderWrapperAbs());
    }

    /**
     * Colors here are ARGB ints and sizes are sp, applied directly as spans with no HTML step.
     */
    public static Spanned getTimeSpanned(int timeS, float hSp, int hColor, float mSp, int mColor) {
        return getTime(timeS, hSp, hColor, mSp, mColor, new
                SpanBuilderWrapper());
    }

    /**
     * @param timeS 总时间 多少s
     * @param hSp 数字的 多少sp
     * @param hColor 数字的 颜色
     * @param mSp 单位的 多少sp
     * @param mColor 单位的 颜色
     * @param Sb 结果构建器
     * @param <PN> param number
     * @param <PC> param color
     * @param <Result> 返回值类型
     */
    private static <PN, PC, Result, SB extends SBWrapper<Result>>
    Result getTime(int timeS, PN hSp, PC hColor, PN mSp, PC mColor, SB Sb) {
        // Index 0 is used as hours, index 1 as minutes and index 2 as seconds.
        int[] hmSArr = TimeUtil.s2hms(timeS);
        // Any nonzero duration under a minute, e.g. timeS 45, is shown as 1 minute rather than 0.
        if (timeS > 0 && timeS < 60) {
            hmSArr[1] = 1;
        }

        // Hours appear only when nonzero, minutes are always appended, and seconds never are
        // because sFlag stays false.
        boolean hFlag = hmSArr[0] != 0;
        boolean mFlag = true;
        boolean sFlag = false;

        if (hFlag) {
            Sb.append(hmSArr[0], hSp, hColor).
                    append(App.getInstance().getResources().getString(R.string.hour), mSp, mColor);
        }
        // When hours are present, the minutes take the short fen label; otherwise they take the
        // full minutes label.
        if (mFlag) {
            Sb.append(hmSArr[1], hSp, hColor).
                    append(hFlag ?
                            App.getInstance().getResources().getString(R.string.fen) :
                            App.getInstance().getResources().getString(R.string.minutes), mSp, mColor);
        }
        if (sFlag) {
            Sb.append(hmSArr[2], hSp, hColor).
                    append(App.getInstance().getResources().getString(R.string.miao), mSp, mColor);
        }
        return Sb.getResult();
    }


    /**
     * @param size <0时使用<small> >0时使用<big>
     */
    public static String getHtmlTagStrRel(Object str, int size, String color) {
        // Example: str "5", size 2, color "#ff0000" gives <big><big><font
        // color="#ff0000">5</font></big></big>.
        StringBuilder sb = new StringBuilder();
        // An empty or null color leaves the text without a <font> wrapper.
        if (!TextUtils.isEmpty(color)) {
            sb.append("<font color=\"").append(color)
                    .append("\">").append(str).append("</font>");
        } else {
            sb.append(str);
        }

        // Size 0 picks <small>, but the loop below then runs zero times, so no size tag is added.
        String startTag = size > 0 ? "<big>" :
                "<small>";
        String endTag = size > 0 ? "</big>" :
                "</small>";
        for (int i = Math.abs(size); i > 0; i--) {
            sb.insert(0, startTag);
            sb.append(endTag);
        }
        return sb.toString();
    }

    public static String getHtmlTagStrAbs(Object str, float size, String color) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(color)) {
            sb.append("<font color=\"").append(color)
                    .append("\">").append(str).append("</font>");
        } else {
            sb.append(str);
        }

        // Float concatenation always includes a decimal, so 14f becomes <sp14.0>, which
        // SpSizeTagHandler's pattern accepts through its optional fraction group.
        String startTag = "<sp" + size + ">";
        String endTag = "</sp" + size + ">";
        sb.insert(0, startTag);
        sb.append(endTag);

        return sb.toString();
    }

    /**
     * Html.TagHandler for <spN> tags. An opening tag records the current output length and
     * converts N from sp to pixels for this context's display. The closing tag applies an
     * AbsoluteSizeSpan from the recorded start to the current end. Only one start and one size are
     * kept, so each closing tag uses the values from the latest opening tag.
     */
    static class SpSizeTagHandler implements Html.TagHandler {
        /**
         * Matches tag names such as sp14, sp-3 or sp14.0, ignoring case.
         */
        Pattern pattern = Pattern.compile("sp(-?\\d+)(\\.\\d+)?", Pattern.CASE_INSENSITIVE);

        private int start;
        private int px;
        private Context mContext;

        SpSizeTagHandler(Context context) {
            mContext = context;
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (pattern.matcher(tag).matches()) {
                if (opening) {
                    start = output.length();
                    // Strips the two-character sp prefix, so the tag sp14.0 yields 14.0f.
                    float sp = Float.valueOf(tag.substring("sp".length()));
                    // applyDimension returns a float that the cast truncates, so 14.5 px becomes
                    // 14.
                    px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, mContext
                            .getResources().getDisplayMetrics());
                } else {
                    output.setSpan(new AbsoluteSizeSpan(px), start, output.length(), Spanned
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Result builder for getTime, fed pairs of calls with (value, size, color). Each subclass
     * casts the three varargs to the types it expects, and getResult returns what was built.
     */
    private static abstract class SBWrapper<Result> {
        abstract SBWrapper append(Object... arg);

        abstract Result getResult();
    }

    private static class SpanBuilderWrapper extends SBWrapper<Spanned> {
        private SpanBuilder sb;

        private SpanBuilderWrapper() {
            sb = new SpanBuilder(App.getInstance());
        }

        // 输入参数  (String)str,(float)size , (int)color
        @Override
        SpanBuilderWrapper append(Object... arg) {
            // A size or color that is not a Number, such as a String color, throws
            // ClassCastException here.
            sb.append(arg[0].toString(), ((Number) arg[1]).floatValue(), ((Number) arg[2]).intValue());
            return this;
        }

        @Override
        Spanned getResult() {
            return sb.builder();
        }
    }

    /**
     * Builds HTML with <spN> size tags; the Rel subclass reuses this buffer and getResult and
     * overrides only append.
     */
    private static class StringBuilderWrapperAbs extends SBWrapper<String> {

        protected StringBuilder sb;

        private StringBuilderWrapperAbs() {
            sb = new StringBuilder();
        }

        // 输入参数  (String)str,(float)size , (String)color
        @Override
        StringBuilderWrapperAbs append(Object... arg) {
            sb.append(getHtmlTagStrAbs(arg[0], ((Number) arg[1]).floatValue(), (String) arg[2]));
            return this;
        }

        @Override
        String getResult() {
            return sb.toString();
        }
    }

    /**
     * Uses the parent's sb and getResult and only replaces the per-piece markup with relative
     * <big>/<small> nesting.
     */
    private static class StringBuilderWrapperRel extends StringBuilderWrapperAbs {

        // 输入参数  (String)str,(int)size , (String)color
        @Override
        StringBuilderWrapperRel append(Object... arg) {
            sb.append(getHtmlTagStrRel(arg[0], ((Number) arg[1]).intValue(), (String) arg[2]));
            return this;
        }
    }

    /**
     * Appends text pieces that each get their own color span and absolute size span. builder
     * returns the live SpannableStringBuilder, so later appends still change it.
     */
    public static class SpanBuilder {
        private SpannableStringBuilder ssb;
        private Context mContext;

        public SpanBuilder(Context context) {
            ssb = new SpannableStringBuilder();
            mContext = context;
        }

        public SpanBuilder append(String str, float size, int color) {
            int start = ssb.length();
            ssb.append(str);
            // Both spans cover only the range just appended, and SPAN_EXCLUSIVE_EXCLUSIVE stops
            // them from growing over text appended later.
            ssb.setSpan(new ForegroundColorSpan(color), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, mContext
                    .getResources().getDisplayMetrics
                            ())), start, ssb.length(),
                    Spanned
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpannableStringBuilder builder() {

            return ssb;
        }
    }
}
