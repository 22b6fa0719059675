/*
 * Common base for day entities. Subclasses supply their date bytes, emptiness check and remote
 * fetch, and may override the calendar and ordering, which default to null and 0.
 */
package com.cymetro.wankasportwristlet.entity;

import android.view.View;

import com.cymetro.wankasportwristlet.httphessian.Http_FileUtils;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Calendar;

public abstract class BaseEntity implements Comparable<BaseEntity>, Serializable {


    /**
     * Transient soft reference: it is not serialized and the garbage collector may clear it, so
     * getCashView returns null when the view was never set, has been cleared, or the entity was
     * deserialized.
     */
    private transient SoftReference<View> cashView;

    public View getCashView() {
        return cashView == null ? null : cashView.get();
    }

    public void setCashView(View view) {
        this.cashView = new SoftReference<View>(view);
    }

    protected Calendar getCurrentCalendar() {
        return null;
    }

    @Override
    public int compareTo(BaseEntity another) {
        return 0;
    }

    public String getCurDateTime() {
        return "";
    }


    public abstract byte getYearSub2k();

    public abstract byte getMonth();

    public abstract byte getDay();

    public abstract boolean isEmpty();

    public abstract void getData(Http_FileUtils http, String username, String date, int num);
}
