/*
 * Dialog that lists members to whom a reading (time, weight) can be assigned. Picking one calls
 * onMemberSelect on the hosting activity and dismisses the dialog. With showAllMember set it lists
 * every family member plus a visitor, and shows the weight in the title. Otherwise it lists only
 * the members referenced by unclaimed records matching the time and weight. Time, weight and mode
 * come from the arguments and survive recreation through saved state. The static show either
 * updates an already-added instance in place or adds a new one, and refreshView reloads the list
 * once the view exists.
 */
package com.cymetro.wankasportwristlet.activity.scale.claim;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.scale.family.MemberListAdapter;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.Ts;
import com.cymetro.wankasportwristlet.util.WeightUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 此界面执行claim操作
 * <p/>
 * 使用时，请在Activity中实现onMemberSelect接口，例如：
 * MemberChooseDialogFragment.newInstance(time,weight,false).show(getFragmentManager(), "dialog");
 */
public class MemberChooseDialogFragment extends DialogFragment implements MemberListAdapter.OnItemClickListener, View.OnClickListener {
    private RecyclerView mRecyclerView;
    private MemberListAdapter mAdapter;
    /**
     * Stays -1 until the arguments or saved state supply a real time.
     */
    private long mTime = -1;
    private double mWeight;
    private boolean mShowAllMember = false;
    private TextView mTvTitle;
    /**
     * Final because MemberListAdapter receives this instance, so refreshData must fill it in
     * place.
     */
    private final List<Member> mMemberList = new ArrayList<Member>();

    /**
     * The lookup uses the same tag as the add below, so a second reading updates the open dialog
     * instead of stacking a new one. Any exception thrown while showing is caught and logged.
     */
    public static void show(FragmentManager fm, BodyFat bodyFat) {
        try {
            MemberChooseDialogFragment memberChooseDialogFragment = (MemberChooseDialogFragment) fm.findFragmentByTag("MemberChooseDialogFragment");
            if (memberChooseDialogFragment != null && memberChooseDialogFragment.isAdded()) {
                //显示状态
                memberChooseDialogFragment.setTimeWeigh(bodyFat.getTime(), bodyFat.getWeight());
                // setTimeWeigh changes only the reading, not the mode. refreshView then rebuilds
                // the list and title from the new values.
                memberChooseDialogFragment.refreshView();
            } else {
                //隐藏状态
                MemberChooseDialogFragment.newInstance(bodyFat.getTime(), bodyFat.getWeight(), true).show(fm, "MemberChooseDialogFragment");
            }
        } catch (Exception e) {
            L.wBug("Activity在后台时显示Fragment，导致崩溃");
        }
    }


    /**
     * With isHide true the fragment is added in a transaction committed with
     * commitAllowingStateLoss, which does not throw if state was already saved. Otherwise the
     * standard DialogFragment show is used.
     */
    public void show(FragmentManager manager, String tag, boolean isHide) {
        if (isHide) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }

    }

    /**
     * Values go into the arguments bundle so the framework can restore them if it recreates the
     * fragment.
     */
    public static MemberChooseDialogFragment newInstance(long time, double weight, boolean showAllMember) {
        MemberChooseDialogFragment fragment = new MemberChooseDialogFragment();
        Bundle args = new Bundle();
        args.putLong("time", time);
        args.putDouble("weight", weight);
        args.putBoolean("showAllMember", showAllMember);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Animation_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read first and saved state then overrides them. Because setTimeWeigh also
        // writes the arguments, both sources hold the latest reading.
        if (getArguments() != null) {
            mTime = getArguments().getLong("time");
            mWeight = getArguments().getDouble("weight");
            mShowAllMember = getArguments().getBoolean("showAllMember");
        }
        if (savedInstanceState != null) {
            mTime = savedInstanceState.getLong("time");
            mWeight = savedInstanceState.getDouble("weight");
            mShowAllMember = savedInstanceState.getBoolean("showAllMember");
        }

        View view = inflater.inflate(R.layout.dialog_member_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        view.findViewById(R.id.iv_dismiss).setOnClickListener(this);
        // This must come after mTvTitle is found, because refreshData sets the title. It fills
        // mMemberList before the adapter is created around it.
        refreshData();

        mAdapter = new MemberListAdapter(mMemberList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("time", mTime);
        outState.putDouble("weight", mWeight);
        outState.putBoolean("showAllMember", mShowAllMember);
    }

    public void setTimeWeigh(long time, double weight) {
        mTime = time;
        mWeight = weight;
        // Updating the arguments as well means a recreated fragment reopens on the new reading,
        // not the first one.
        if (getArguments() != null) {
            getArguments().putLong("time", time);
            getArguments().putDouble("weight", weight);
        }
    }

    public void refreshView() {
        // mAdapter is null until onCreateView has run, which loads the data itself.
        if (mAdapter != null) {
            refreshData();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void refreshData() {
        // The list is reused across reloads, so it is emptied first.
        mMemberList.clear();
        List<Member> tempList = null;
        if (mShowAllMember) {
            //显示所有成员
            tempList = FamilyManager.getMemberList();
            tempList.add(MemberManager.getVisitor());
            // The title shows the weight formatted in the current unit, followed by the unit
            // string.
            mTvTitle.setText(getString(R.string.user_pipei, WeightUnit.getNumStr1(mWeight) + WeightUnit.getUnitStr()));
        } else {
            //显示指定成员
            tempList = new ArrayList<Member>();
            List<BodyFat> bodyFatList = BodyFatManager.queryUnclaimedBodyFatByTime(mTime, mWeight);
            // In this branch members go straight into mMemberList and tempList stays empty.
            // Records whose member lookup returns null are skipped.
            for (BodyFat bodyFat : bodyFatList) {
                Member member = MemberManager.getMember(bodyFat.getUser_type(), bodyFat.getUser_id());
                if (member != null)
                    mMemberList.add(member);
            }
            mTvTitle.setText(getResources().getString(R.string.data_renling));
        }
        mMemberList.addAll(tempList);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog using the theme set by setStyle in onCreate, with a zoom window
        // animation.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.getWindow().setWindowAnimations(R.style.windowAnimation_Zoom);

        return dialog;
    }

    @Override
    public void onItemClick(View view, int pos) {
        // pos indexes mMemberList, the same list the adapter shows. dismissAllowingStateLoss
        // avoids an exception if the activity has already saved its state.
        if (getActivity() instanceof onMemberSelect) {
            ((onMemberSelect) getActivity()).onMemberSelect(mTime, mWeight, mMemberList.get(pos));
            dismissAllowingStateLoss();
        } else {
            Ts.t("请将Activity实现onMemberSelect接口");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_dismiss:
                dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * The hosting activity must implement this to receive the chosen member along with the
     * reading's time and weight.
     */
    public interface onMemberSelect {
        void onMemberSelect(long time, double weight, Member member);
    }
}
