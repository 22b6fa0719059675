/*
 * Shows one dialog that rates a BodyFat reading's weight, BMI and water against normal ranges,
 * colouring each verdict and picking a healthy or unhealthy icon. show() either reuses an instance
 * already added under one fixed tag or adds a new one. The reading travels in the fragment
 * arguments, is kept in mBodyFat and is saved again on state save. onCreateView hands the reading
 * to setBodyFat once the views exist, so setBodyFat must not run before onCreateView, because it
 * writes to the icon and text views.
 */
package com.cymetro.wankasportwristlet.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.BodyHealthInfo;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.util.RangeKeyValue;
import com.cymetro.wankasportwristlet.util.SpanUtil;
import com.cymetro.wankasportwristlet.util.SqlUtil;
import com.cymetro.wankasportwristlet.view.ScaleView;

public class HealthSuggestDialogFragment extends DialogFragment implements View.OnClickListener {

    private BodyFat mBodyFat;

    private ImageView mIv_type_icon;
    private TextView mTvContent;

    /**
     * If an instance with the tag is already added, it is refilled in place. Otherwise
     * executePendingTransactions runs the add at once, so a second call straight after finds it by
     * tag instead of adding a duplicate.
     */
    public static void show(FragmentManager fm, BodyFat bodyFat) {
        HealthSuggestDialogFragment fragment = (HealthSuggestDialogFragment) fm.findFragmentByTag("HealthSuggestDialogFragment");
        if (fragment != null && fragment.isAdded()) {
            fragment.setBodyFat(bodyFat);
        } else {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(newInstance(bodyFat), "HealthSuggestDialogFragment");
            transaction.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    public static HealthSuggestDialogFragment newInstance(BodyFat bodyFat) {
        HealthSuggestDialogFragment fragment = new HealthSuggestDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("BodyFat", bodyFat);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mBodyFat = (BodyFat) getArguments().getSerializable("BodyFat");
        }

        // Saved state takes priority over the arguments because show() may have replaced mBodyFat
        // on a live instance, while the arguments still hold the first reading.
        if (savedInstanceState != null) {
            mBodyFat = (BodyFat) savedInstanceState.getSerializable("BodyFat");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_adviceonhealth, container, false);
        mIv_type_icon = (ImageView) view.findViewById(R.id.iv_type_icon);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        view.findViewById(R.id.iv_exit).setOnClickListener(this);
        setBodyFat(mBodyFat);
        return view;
    }

    /**
     * bodyFat must be non-null, because its getters are called without a check.
     */
    private void setBodyFat(BodyFat bodyFat) {
        mBodyFat = bodyFat;
        Double[] weightRange = SqlUtil.newDouble(BodyHealthInfo.getWeightNormalInfo());
        Double[] bmiRange = ScaleView.sBMI;
        Double[] waterRange = SqlUtil.newDouble(BodyHealthInfo.getWetNormalInfo());

        // Masking with 0x00FFFFFF drops the alpha byte, so the format always gives six hex digits,
        // e.g. 0xFF33AA00 becomes "#33AA00".
        String colorStrLow = String.format("#%1$06X", getResources().getColor(R.color.weight_low) & 0x00FFFFFF);
        String colorStrNormal = String.format("#%1$06X", getResources().getColor(R.color.weight_normal) & 0x00FFFFFF);
        String colorStrHeight = String.format("#%1$06X", getResources().getColor(R.color.weight_height) & 0x00FFFFFF);

        String[] colorArr = new String[]{colorStrLow, colorStrNormal, colorStrHeight};
        Integer[] strArr = new Integer[]{R.string.low, R.string.normal, R.string.height};

        // BMI has its own six-entry tables, used for both the label and the colour: the first two
        // entries map to low, the third to normal and the last three to high. Weight and water
        // share the three-entry colorArr and strArr.
        RangeKeyValue<Double, Integer> bmiStrRKV = new RangeKeyValue<>(bmiRange, new Integer[]{R.string.weight_low, R.string.weight_low, R.string.weight_normal_2, R.string.weight_height_1, R.string.weight_height_2, R.string.weight_height_3});
        RangeKeyValue<Double, String> bmiColorRKV = new RangeKeyValue<>(bmiRange, new String[]{colorArr[0], colorArr[0], colorArr[1], colorArr[2], colorArr[2], colorArr[2]});

        String weightColor = new RangeKeyValue<>(weightRange, colorArr).getValue(bodyFat.getWeight());
        String bmiColor = bmiColorRKV.getValue(bodyFat.getBmi());
        String waterColor = new RangeKeyValue<>(waterRange, colorArr).getValue(bodyFat.getWater());

        // Health is decided by comparing colour strings. It is true only when all three lookups
        // returned the normal colour.
        boolean health = weightColor.equals(colorStrNormal) && bmiColor.equals(colorStrNormal) && waterColor.equals(colorStrNormal);

        mIv_type_icon.setImageResource(health ? R.drawable.report_health : R.drawable.report_unhealth);

        // The format string receives colour and label pairs for weight, BMI and water, in that
        // order, followed by the closing advice sentence chosen by the health result.
        mTvContent.setText(SpanUtil.getSpanned(R.string.health_suggest_all,
                weightColor, getString(new RangeKeyValue<>(weightRange, strArr).getValue(bodyFat.getWeight())),
                bmiColor, getString(bmiStrRKV.getValue(bodyFat.getBmi())),
                waterColor, getString(new RangeKeyValue<>(waterRange, strArr).getValue(bodyFat.getWater())),
                getString(health ? R.string.health_suggest_end_good : R.string.health_suggest_end_bad)));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.DialogThemeBright);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current reading, possibly one replaced by show(), which onCreate prefers over
        // the arguments after recreation.
        outState.putSerializable("BodyFat", mBodyFat);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                // Uses the dismiss that tolerates state loss, matching the commitAllowingStateLoss
                // used in show().
                dismissAllowingStateLoss();
                break;
        }
    }
}
