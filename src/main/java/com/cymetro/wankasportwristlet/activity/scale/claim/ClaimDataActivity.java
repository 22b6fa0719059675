/*
 * Shows unclaimed scale readings grouped by day in a pinned-header list. The user can claim a
 * reading by picking a member in a dialog, or switch to selection mode to check readings and
 * delete them. refreshData loads unclaimed records on a background task, groups them by calendar
 * day and then by exact timestamp, and copies the result into mDateList and mItemListList, which
 * the adapter reads by reference. Reloads happen on resume, on the body-fat broadcast, after a
 * claim and after a delete, but are skipped while selecting. The receiver is registered in
 * onResume and unregistered in onPause, so the two calls must stay paired.
 */
package com.cymetro.wankasportwristlet.activity.scale.claim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.util.MyAsyncTask;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.common.upload.UploadService;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.ListUtil;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.view.pinnedheader.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class ClaimDataActivity extends BaseTitleActivity implements MemberChooseDialogFragment.onMemberSelect, View.OnClickListener {

    private PinnedHeaderListView mListView;
    private ClaimDataAdapter mAdapter;
    private MemberChooseDialogFragment mMemberChooseDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewIncludeTopBar(R.layout.activity_unclaimed_data);
        setTitle(getResources().getString(R.string.data_renling));
        setTitleBgColor(getResources().getColor(R.color.red_scale));
        // findView creates mAdapter, so it must run before onResume calls refreshData or
        // refreshSelectModeUI.
        findView();
    }

    @Override
    protected void onRightBtnClick() {
        // Entering selection mode makes refreshData return at once. Leaving it reloads, and the
        // rebuilt items start unchecked, so leaving clears every check mark.
        mAdapter.setSelecting(!mAdapter.isSelecting());
        refreshSelectModeUI();
        refreshData();
    }

    /**
     * There are three states. An empty adapter hides both the right button and the bottom bar,
     * selecting shows the bottom bar, and normal mode hides it.
     */
    private void refreshSelectModeUI() {
        if (mAdapter.isEmpty()) {
            dismisRightBtn();
            mBottomBarLayout.setVisibility(View.GONE);
        } else if (mAdapter.isSelecting()) {
            setRigthBtnText(getResources().getString(R.string.wanka_70));
            mBottomBarLayout.setVisibility(View.VISIBLE);
        } else {
            setRigthBtnText(getResources().getString(R.string.wanka_20));
            mBottomBarLayout.setVisibility(View.GONE);
        }
    }

    private View mEmptyView;

    /**
     * These two lists run in parallel: mDateList.get(i) is the day header of section i and
     * mItemListList.get(i) holds that day's rows. They are final because the adapter keeps these
     * same instances, so they may only be cleared and refilled.
     */
    final List<Long> mDateList = new ArrayList<Long>();
    final List<List<ClaimDataAdapter.ClaimItem>> mItemListList = new ArrayList<List<ClaimDataAdapter.ClaimItem>>();

    private void findView() {
        mListView = (PinnedHeaderListView) findViewById(R.id.list_view);
        mAdapter = new ClaimDataAdapter(mDateList, mItemListList);
        mListView.setEmptyView(findViewById(R.id.empty_view));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long l) {
                // section and position index straight into mItemListList, because the adapter's
                // counts come from this same list.
                ClaimDataAdapter.ClaimItem item = mItemListList.get(section).get(position);
                if (mAdapter.isSelecting()) {
                    item.setChecked(!item.isChecked());
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Passing false makes the dialog list only the members on the unclaimed
                    // records matching this time and weight. The field keeps the instance so
                    // onPostExecute can refresh it while it is showing.
                    mMemberChooseDialogFragment = MemberChooseDialogFragment.newInstance(item.getTime(), item.getWeight(), false);
                    mMemberChooseDialogFragment.show(getFragmentManager(), "dialog");
                }
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        // mBottomBarLayout must be assigned before refreshSelectModeUI, which sets its visibility.
        mBottomBarLayout = findViewById(R.id.bottom_bar_layout);
        refreshSelectModeUI();
    }

    private void refreshData() {
        if (mAdapter.isSelecting()) {
            //选择模式不刷新
            return;
        }
        new MyAsyncTask<Void, Void, Void>() {
            // Results are built in task-local lists and copied to the shared lists only in
            // onPostExecute, so the adapter never reads a half-built list.
            List<Long> dateList = new ArrayList<Long>();
            List<List<ClaimDataAdapter.ClaimItem>> itemListList = new ArrayList<List<ClaimDataAdapter.ClaimItem>>();

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... voids) {
                List<BodyFat> list = BodyFatManager.queryUnclaimedBodyFatAll();
                for (BodyFat bodyfat : list) {
                    // The timestamp is cut to the start of its day, so all readings from one day
                    // share a key. Only the last date is compared, so a day that reappears after a
                    // different day opens a second section. For example, records (1000, day A,
                    // user 1), (1000, day A, user 2), (2000, day A), (5000, day B) give the
                    // sections [A, B]. A holds an item at 1000 with two type/id pairs and an item
                    // at 2000, and B holds one item at 5000.
                    long date = TimeUtil.long2DateNoHMS(bodyfat.getTime()).getTime();
                    if (dateList.size() == 0 || !ListUtil.getLastItem(dateList).equals(date)) {
                        //新的日期
                        dateList.add(date);

                        List<ClaimDataAdapter.ClaimItem> itemList = new ArrayList<ClaimDataAdapter.ClaimItem>();
                        itemListList.add(itemList);
                        itemList.add(new ClaimDataAdapter.ClaimItem(bodyfat.getTime(), bodyfat.getWeight()).addTypeId(bodyfat.getUser_type(), bodyfat.getUser_id()));
                    } else {
                        //旧的日期
                        List<ClaimDataAdapter.ClaimItem> lastItemList = ListUtil.getLastItem(itemListList);
                        ClaimDataAdapter.ClaimItem lastItem = ListUtil.getLastItem(lastItemList);
                        // Records with the same timestamp merge into one row that collects several
                        // member pairs. The row keeps the weight of the first record.
                        if (lastItem.getTime() == bodyfat.getTime()) {
                            //同一时间点
                            lastItem.addTypeId(bodyfat.getUser_type(), bodyfat.getUser_id());
                        } else {
                            //不同时间点
                            lastItemList.add(new ClaimDataAdapter.ClaimItem(bodyfat.getTime(), bodyfat.getWeight()).addTypeId(bodyfat.getUser_type(), bodyfat.getUser_id()));
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Clearing and refilling, instead of assigning new lists, keeps the instances the
                // adapter holds.
                mDateList.clear();
                mItemListList.clear();
                mDateList.addAll(dateList);
                mItemListList.addAll(itemListList);
                L.p("生成待认领数据：");
                L.p(mDateList);
                L.p(mItemListList);
                mAdapter.notifyDataSetChanged();
                refreshSelectModeUI();
                // The open claim dialog reloads its member list so it matches the data that was
                // just refreshed.
                if (mMemberChooseDialogFragment != null && mMemberChooseDialogFragment.isAdded()) {
                    //显示状态
                    mMemberChooseDialogFragment.refreshView();
                }
            }
        }.executeLocal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
        // Registering here is undone in onPause, so each resume adds exactly one registration.
        register();
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action reloads the list, so a reading that arrives while the
            // screen is visible shows up.
            if ("com.wanka.bluetooth.ACTION_GATT_BODYFATINFO".equals(intent.getAction())) {
                refreshData();
            }
        }
    };

    void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wanka.bluetooth.ACTION_GATT_BODYFATINFO");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private View mBottomBarLayout;

    @Override
    public void onMemberSelect(long time, double weight, Member member) {
        // The record matching this time and weight is assigned to the chosen member and then
        // uploaded. RESULT_OK tells the caller that data changed, and the reload removes the
        // claimed row.
        BodyFat bodyFat = BodyFatManager.claimBodyFat(time, weight, member.getType(), member.getMemberId());
        UploadService.uploadData(10);
        UploadService.uploadDataToQQ(10, bodyFat);
        setResult(RESULT_OK);
        refreshData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_select_all:
                // Every item in every section is checked, not only the visible ones.
                for (List<ClaimDataAdapter.ClaimItem> claimItemList : mItemListList) {
                    for (ClaimDataAdapter.ClaimItem item : claimItemList) {
                        item.setChecked(true);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_del:
                for (List<ClaimDataAdapter.ClaimItem> claimItemList : mItemListList) {
                    for (ClaimDataAdapter.ClaimItem claimItem : claimItemList) {
                        if (claimItem.isChecked()) {
                            // Each checked row is deleted by its time and weight pair. The lists
                            // are not changed here; the reload below rebuilds them.
                            BodyFatManager.deleteUnclaimedBodyFatByTimeWeight(claimItem.getTime(), claimItem.getWeight());
                        }
                    }
                }
                // Selection mode must end first, or refreshData would return early and the deleted
                // rows would stay on screen.
                mAdapter.setSelecting(false);
                refreshSelectModeUI();
                refreshData();
                break;
        }
    }
}
