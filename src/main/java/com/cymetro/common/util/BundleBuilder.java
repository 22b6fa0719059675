package com.cymetro.common.util;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 构造Bundle对象，类似Intent.putExtra的链式调用
 */
public class BundleBuilder {


    private Bundle mBundle = new Bundle();

    public Bundle build() {
        return mBundle;
    }

    public BundleBuilder put(String key, int value) {
        mBundle.putInt(key, value);
        return this;
    }

    public BundleBuilder put(String key, boolean value) {
        mBundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder put(String key, String value) {
        mBundle.putString(key, value);
        return this;
    }

    public BundleBuilder put(String key, float value) {
        mBundle.putFloat(key, value);
        return this;
    }

    public BundleBuilder put(String key, double value) {
        mBundle.putDouble(key, value);
        return this;
    }

    public BundleBuilder put(String key, long value) {
        mBundle.putLong(key, value);
        return this;
    }

    public BundleBuilder put(String key, Parcelable value) {
        mBundle.putParcelable(key, value);
        return this;
    }

    public BundleBuilder put(String key, Serializable value) {
        mBundle.putSerializable(key, value);
        return this;
    }
}
