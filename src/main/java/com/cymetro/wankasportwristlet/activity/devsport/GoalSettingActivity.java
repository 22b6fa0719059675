/*
 * Lets the user pick a goal from a wheel of fixed values and stores it in shared preferences. The
 * intent extra "type" sets the mode. With "dev", a radio tab switches between a step list and a
 * distance list; both share one stored step goal, which the distance tab converts through
 * DistanceStepConvert on the way in and out. In any other mode a single GPS goal list is shown.
 * Each shown list becomes a GoalSettingFragment whose save button parses the picked value and
 * calls onSave on the host, which writes the goal and closes the screen.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.DistanceStepConvert;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.ListUtil;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.view.NumberPickerView;

import java.util.ArrayList;
import java.util.List;

public class GoalSettingActivity extends BaseTitleActivity {
    /**
     * Built once and shared. GPS runs 1000..20000 in steps of 500 (39 values), device distance
     * runs 1000..12000 (23 values) and device steps run 2000..20000 (37 values).
     */
    private static final ArrayList<Integer> STR_LIST_GPS = generateStrList(1000, 500, 20000);
    private static final ArrayList<Integer> STR_LIST_DEV_DISTANCE = generateStrList(1000, 500, 12000);
    private static final ArrayList<Integer> STR_LIST_DEV_STEP = generateStrList(2000, 500, 20000);

    private RadioGroup mRgTab;
    private DistanceStepConvert mDistanceStepConvert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_setting);
        setTitle(getString(R.string.wanka_267));
        mRgTab = FindView.byId(this, R.id.rg_tab);
        mDistanceStepConvert = new DistanceStepConvert(App.getInstance().getUserInfo());

        String type = getIntent().getStringExtra("type");
        // The listener is registered before the check() call at the end of this branch, so that
        // call can fire it and load the first fragment.
        if ("dev".equals(type)) {
            mRgTab.setVisibility(View.VISIBLE);
            mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The sport goal is stored in steps whichever tab saved it (see onSave), so
                    // each tab derives its preselected value from it.
                    int goalStep = SharedPreferenceUtils.getInstance().getSportGoal();
                    switch (checkedId) {
                        case R.id.rb_step: {
                            replaceFragment(getString(R.string.wanka_80), getString(R.string.wanka_271), STR_LIST_DEV_STEP, getAlikeValue(STR_LIST_DEV_STEP, goalStep));
                        }
                        break;
                        case R.id.rb_distance: {
                            // The step goal is turned into a distance and then snapped to the
                            // nearest list entry at or above it, so the picker has a value it can
                            // show.
                            int goalDistance = mDistanceStepConvert.step2Distance('0', goalStep);
                            L.p("读取目标步数/距离", goalStep, goalDistance);
                            goalDistance = getAlikeValue(STR_LIST_DEV_DISTANCE, goalDistance);
                            replaceFragment(getString(R.string.wanka_269), getString(R.string.wanka_270), STR_LIST_DEV_DISTANCE, goalDistance);
                        }
                        break;
                    }
                }
            });
            // Reopens on the tab that was last saved, using the flag onSave writes.
            mRgTab.check(SharedPreferenceUtils.getInstance().isShowDistanceForSportGoal() ? R.id.rb_distance : R.id.rb_step);
        } else {
            mRgTab.setVisibility(View.GONE);
            replaceFragment(getString(R.string.wanka_269), this.getString(R.string.wanka_270), STR_LIST_GPS, SharedPreferenceUtils.getInstance().getGpsGoal());
        }
    }

    /**
     * Returns the first entry not less than the target, or the last entry when the target is above
     * them all, which relies on the list being ascending. For the step list, 7300 gives 7500, 0
     * gives 2000 and 25000 gives 20000.
     */
    private int getAlikeValue(List<Integer> list, int goalDistance) {
        int result = ListUtil.getLastItem(list);
        for (int i : list) {
            if (i >= goalDistance) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Called by the fragment's save button. A distance goal is converted back to steps before
     * storing, and the display flag remembers which tab saved it. If no tab is checked in "dev"
     * mode, nothing is written but the screen still closes.
     */
    public void onSave(int goal) {
        String type = getIntent().getStringExtra("type");
        if ("dev".equals(type)) {
            switch (mRgTab.getCheckedRadioButtonId()) {
                case R.id.rb_step:
                    SharedPreferenceUtils.getInstance().setSportGoal(goal);
                    SharedPreferenceUtils.getInstance().setShowDistanceForSportGoal(false);
                    break;
                case R.id.rb_distance:
                    int goalStep = mDistanceStepConvert.distance2Step('0', goal);
                    L.p("保存>>>>>>>>", goalStep, goal);
                    SharedPreferenceUtils.getInstance().setSportGoal(goalStep);
                    SharedPreferenceUtils.getInstance().setShowDistanceForSportGoal(true);
                    break;
            }
        } else {
            SharedPreferenceUtils.getInstance().setGpsGoal(goal);
        }
        finish();
    }

    /**
     * The argument keys here must match the ones GoalSettingFragment reads in onCreateView.
     * replace() keeps a single picker fragment in the container, and commit() applies it
     * asynchronously.
     */
    private void replaceFragment(String unit, String suggest, ArrayList<Integer> list, int defaultGoal) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("list", list);
        args.putString("unit", unit);
        args.putString("suggest", suggest);
        args.putInt("default", defaultGoal);
        getFragmentManager().beginTransaction().replace(R.id.container, Fragment.instantiate(this, GoalSettingFragment.class.getName(), args)).commit();
    }

    /**
     * Bounds are inclusive: end is only included when (end - start) is a multiple of step.
     */
    private static ArrayList<Integer> generateStrList(int start, int step, int end) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int num = start; num <= end; num += step) {
            list.add(num);
        }
        return list;
    }

    public static class GoalSettingFragment extends android.app.Fragment implements NumberPickerView.onSelectListener, View.OnClickListener {
        private NumberPickerView mPicker;
        private String mSelectStr;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_goal_setting, null);
            TextView tvUnit = FindView.byId(view, R.id.tv_unit);
            TextView tvSuggest = FindView.byId(view, R.id.tv_suggest);
            mPicker = FindView.byId(view, R.id.picker);
            View saveLayout = FindView.byId(view, R.id.save_layout);
            mPicker.setOnSelectListener(this);
            mPicker.setMinTextSize(18);
            mPicker.setMaxTextSize(22);
            mPicker.setEdgeFade(true);
            Bundle args = getArguments();
            if (args != null) {
                // These defaults apply only when a key is absent from the arguments.
                String unit = args.getString("unit", getString(R.string.wanka_269));
                String suggest = args.getString("suggest", "xxxxxxxxxxxxx");
                ArrayList<Integer> list = args.getIntegerArrayList("list");
                int defaultGoal = args.getInt("default");
                tvUnit.setText(unit);
                tvSuggest.setText(suggest);
                mPicker.setUnitStr(unit);
                // defaultGoal is passed as the preselected value alongside the list.
                mPicker.setDataCopyList(list, defaultGoal);
            }
            saveLayout.setOnClickListener(this);
            return view;
        }


        @Override
        public void onSelect(String text) {
            // The chosen text is kept here for logging, while saving reads the picker's current
            // value directly.
            mSelectStr = text;
            L.p("选中:>>>", text);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.save_layout:
                    // If the selected text is not an integer, goal stays 0 and 0 is what gets
                    // saved.
                    int goal = 0;
                    try {
                        goal = Integer.valueOf(mPicker.getCurrentSelectedStr());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    ((GoalSettingActivity) getActivity()).onSave(goal);
                    break;
            }
        }
    }
}
