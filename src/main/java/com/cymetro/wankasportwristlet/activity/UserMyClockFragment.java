/*
 * Shows the user's alarm clocks, lets the user add or edit them through UserAddNewClockActivity,
 * and saves them as JSON user settings and to a Bluetooth device. The list is loaded from user
 * setting 4 into clocks, which the adapter displays. Each add or edit comes back through updata,
 * which changes clocks, writes the pending JSON to SharedPreferenceUtils and reveals the save bar.
 * Tapping the save bar while connected shows a progress dialog and sends the enabled clocks;
 * settingSucceed then copies the pending JSON into setting 4 and reloads, unless the dialog times
 * out first. The host must be a ClockAndSpaceActivity, because every activity cast here requires
 * it.
 */
package com.cymetro.wankasportwristlet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cymetro.common.View.SimpleProgressDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.adapter.MyClockAdapter;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.bluetooth.DataListener;
import com.cymetro.wankasportwristlet.entity.MyClockEntity;
import com.cymetro.wankasportwristlet.entity.Send_Alarm_Info_Struct;
import com.cymetro.wankasportwristlet.httphessian.Http_FileUtils;
import com.cymetro.wankasportwristlet.util.NotifyFragment;
import com.cymetro.wankasportwristlet.util.OtherUtils;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UserMyClockFragment extends Fragment implements DataListener, View.OnClickListener, NotifyFragment {
    /**
     * Http client built with this fragment as its listener, used by upLoadConfigue.
     */
    private Http_FileUtils fileUtils;
    /**
     * The one list shared with the adapter and passed to the edit activity; it is changed in place
     * and followed by notifyDataSetChanged so the view tracks it.
     */
    private List<MyClockEntity> clocks;
    private ListView lv_my_clock;
    private MyClockAdapter clockAdapter;
    private RelativeLayout rl_add_clock;
    /**
     * Clock last tapped for editing; the request-2 branch of updata writes the returned values
     * into this object, which is also an element of clocks.
     */
    private MyClockEntity curClock;
    private LinearLayout sava_clock_layout;
    private SimpleProgressDialog myProgress;
    private View topLineView;
    /**
     * Reused buffer that getAlarmList clears and refills on each save.
     */
    private List<Send_Alarm_Info_Struct> alarmList = new ArrayList<Send_Alarm_Info_Struct>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_add_new_clock, container, false);
        rl_add_clock = (RelativeLayout) view.findViewById(R.id.rl_add_clock);
        rl_add_clock.setOnClickListener(this);
        Log.d("MyClock", "UserMyClockFragment.create");
        fileUtils = new Http_FileUtils(this);
        // clocks must exist before getSharedPreferences fills it and before the adapter is built
        // over it.
        clocks = new ArrayList<MyClockEntity>();
        init(view);
        getSharedPreferences();
        clockAdapter = new MyClockAdapter(inflater, clocks, getActivity(), this, ((ClockAndSpaceActivity) getActivity()).getBlueIsConnect());
        lv_my_clock.setAdapter(clockAdapter);
        clockAdapter.setOnClockChose(new MyClockAdapter.OnClockChose() {

            public void onClockChose(MyClockEntity entity) {
                curClock = entity;
                Intent intent = new Intent();
                intent.setClass(((ClockAndSpaceActivity) getActivity()),
                        UserAddNewClockActivity.class);
                intent.putExtra("clocks", (Serializable) clocks);
                intent.putExtra("curClocks", entity);
                ((ClockAndSpaceActivity) getActivity()).startActivityForResult(intent, 2);
            }
        });
        myProgress = new SimpleProgressDialog(getActivity(), true, getString(R.string.wanka_158),
                new SimpleProgressDialog.DialogBackCallback() {

                    @Override
                    public void dialogBack(SimpleProgressDialog progressDialog) {

                    }

                    // Runs when the dialog's time runs out; the check prevents a timeout toast
                    // after settingSucceed or blueDisconnect has already closed it.
                    @Override
                    public void timeArrive() {
                        if (myProgress.isShowing()) {
                            android.widget.Toast.makeText(getActivity(), getString(R.string.wanka_159),
                                    android.widget.Toast.LENGTH_SHORT).show();
                        }
                        myProgress.dismiss();
                    }
                });
        return view;
    }

    private void init(View view) {
        topLineView = view.findViewById(R.id.top_line_view);
        lv_my_clock = (ListView) view.findViewById(R.id.lv_my_clock);
        sava_clock_layout = (LinearLayout) view.findViewById(R.id.sava_clock_layout);
        sava_clock_layout.setOnClickListener(this);
        // With no Bluetooth connection the top divider starts hidden; showTopLine may show it
        // again once clocks load.
        if (!((ClockAndSpaceActivity) getActivity()).getBlueIsConnect()) {
            topLineView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the host activity's result arguments. Request 1 appends a new clock switched on, and
     * request 2 overwrites curClock; any other request code, or a result code other than 1, leaves
     * the list untouched. Both branches mark the list as unsaved through setSharedPreferences.
     */
    protected void updata(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            int hour = data.getIntExtra("hour", 0);

            int min = data.getIntExtra("minute", 0);
            boolean[] weeksChoosed = data.getBooleanArrayExtra("weeksChoosed");
            clocks.add(new MyClockEntity(hour, min, weeksChoosed, 1));
            setSharedPreferences();
            clockAdapter.notifyDataSetChanged();
        } else if (requestCode == 2 && resultCode == 1) {
            int hour = data.getIntExtra("hour", 0);
            int min = data.getIntExtra("minute", 0);
            boolean[] weeksChoosed = data.getBooleanArrayExtra("weeksChoosed");
            curClock.setRepeatStates(weeksChoosed);
            curClock.setHour(hour);
            curClock.setMin(min);
            clockAdapter.notifyDataSetChanged();
            setSharedPreferences();
        }
    }

    /**
     * Builds one device entry per clock whose switch state is 1, so switched-off clocks are left
     * out; example: of three clocks with states 1, 0, 1, two entries are sent.
     */
    private List<Send_Alarm_Info_Struct> getAlarmList() {
        alarmList.clear();
        for (int i = 0; i < clocks.size(); i++) {
            if (clocks.get(i).getSwitchState() == 1) {
                byte week_repeat;
                boolean[] weeks = clocks.get(i).getRepeatStates();
                // A clock with no repeat days gets the fixed byte 0x7f instead of a converted one.
                if (!weeks[0] && !weeks[1] && !weeks[2] && !weeks[3] && !weeks[4] && !weeks[5] && !weeks[6]) {
                    week_repeat = (byte) 0x7f;
                } else {
                    // Slot 7 is forced true before conversion, whatever the stored value.
                    boolean[] sendWeeks = {weeks[0], weeks[1], weeks[2], weeks[3],
                            weeks[4], weeks[5], weeks[6], true};
                    week_repeat = OtherUtils.Convert(sendWeeks);
                }
                Send_Alarm_Info_Struct temp = new Send_Alarm_Info_Struct(
                        week_repeat, (byte) clocks.get(i).getHour(),
                        (byte) clocks.get(i).getMin());
                alarmList.add(temp);
            }
        }
        // With no clock enabled, one entry of zeros is still sent, so the send call never gets an
        // empty list.
        if (alarmList.size() == 0) {
            Send_Alarm_Info_Struct temp = new Send_Alarm_Info_Struct((byte) 0, (byte) 0, (byte) 0);
            alarmList.add(temp);
        }
        return alarmList;
    }

    public void onBackClock() {
        // The dialog stays up until settingSucceed, blueDisconnect or its own timeout closes it.
        myProgress.show(30);
        List<Send_Alarm_Info_Struct> alarmList = getAlarmList();
        sendToBlooth(alarmList);
        if (SharedPreferenceUtils.getInstance().getUserId().equals("10000")) {
        }
    }

    void addClock() {
        // The size check allows at most five clocks: with five already present, the add screen is
        // not opened.
        if (clocks.size() > 4) {
            android.widget.Toast.makeText(((ClockAndSpaceActivity) getActivity()), R.string.max_clock_size,
                    android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(((ClockAndSpaceActivity) getActivity()), UserAddNewClockActivity.class);
        intent.putExtra("clocks", (Serializable) clocks);
        ((ClockAndSpaceActivity) getActivity()).startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_clock:
                if (clocks.size() > 4) {
                    android.widget.Toast.makeText(((ClockAndSpaceActivity) getActivity()),
                            R.string.max_clock_size, android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(((ClockAndSpaceActivity) getActivity()), UserAddNewClockActivity.class);
                intent.putExtra("clocks", (Serializable) clocks);
                ((ClockAndSpaceActivity) getActivity()).startActivityForResult(intent, 1);
                break;
            case R.id.sava_clock_layout:
                // Saving needs a live connection on device proxy 1; otherwise only a toast is
                // shown and the pending JSON stays unsent.
                if (BleDeviceProxy.getInstance(1).isConnectOk()) {
                    onBackClock();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.wanka_160), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void sendToBlooth(List<Send_Alarm_Info_Struct> alarmList) {
        Log.d("MyClock", "alarmList=" + alarmList.size());
        BleManager.getInstance().getSendHelper().sendAlarmInfo(alarmList);
    }

    /**
     * 上传闹钟配置和设置配置
     */
    private String updataidString = "";

    public void upLoadConfigue() {
        String json = App.getInstance().getUserInfo().getUserSettingBySetId(4);
        // The request id joins the user id with the current time string.
        updataidString = App.getUserId_2() + TimeUtil.getNowString();
        fileUtils.addUserSetting(App.getUserId_2(), 4, json, updataidString);
    }

    /**
     * Records the list as pending: shows the save bar, shows the top line only if a clock exists,
     * and stores the JSON under the new-clock preference. Setting 4 itself only changes in
     * settingSucceed.
     */
    public void setSharedPreferences() {
        showSavaLayout(true);
        Log.d("MyClock", "clocks=" + clocks.size());
        if (clocks.size() == 0) {
            showTopLine(false);
        } else {
            showTopLine(true);
        }
        JSONArray jsonArray = new JSONArray();
        for (MyClockEntity entity : clocks) {
            JSONObject obj = new JSONObject();
            try {
                // Keys: "41" hour, "42" minute, "43" days 0 to 6 as 0 or 1, "44" switch state;
                // getSharedPreferences reads the same keys, and slot 7 is not stored.
                obj.put("42", entity.getMin());
                obj.put("44", entity.getSwitchState());
                obj.put("41", entity.getHour());
                JSONArray xinqingArray = new JSONArray();
                xinqingArray.put(boolean2int(entity.getRepeatStates()[0]));
                xinqingArray.put(boolean2int(entity.getRepeatStates()[1]));
                xinqingArray.put(boolean2int(entity.getRepeatStates()[2]));
                xinqingArray.put(boolean2int(entity.getRepeatStates()[3]));
                xinqingArray.put(boolean2int(entity.getRepeatStates()[4]));
                xinqingArray.put(boolean2int(entity.getRepeatStates()[5]));
                xinqingArray.put(boolean2int(entity.getRepeatStates()[6]));
                obj.put("43", xinqingArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonArray.put(obj);

        }
        App.getInstance().getUserInfo().getUserSettingBySetId(4);
        Log.d("MyClock", jsonArray.toString());
        SharedPreferenceUtils.getInstance().setNewClock(jsonArray.toString());
    }

    /**
     * Reloads clocks from setting 4 and copies that text into the new-clock preference, so pending
     * edits are dropped. A null, empty or "{}" setting leaves clocks empty without touching the
     * top line.
     */
    public void getSharedPreferences() {
        String result = App.getInstance().getUserInfo().getUserSettingBySetId(4);
        System.out.println("getString------------" + result);
        SharedPreferenceUtils.getInstance().setNewClock(result);
        Log.i("MyClock", "result=" + result);
        clocks.clear();
        if (result != null && !result.equals("") && !result.equals("{}")) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    System.out.println("分解后----" + obj.toString());
                    // getString then parseInt accepts both numbers and numeric strings; a JSON
                    // error stops the loop but keeps the clocks parsed before it.
                    int hour = Integer.parseInt(obj.getString("41"));
                    int min = Integer.parseInt(obj.getString("42"));
                    int switchstate = Integer.parseInt(obj.getString("44"));
                    JSONArray tempArray = obj.getJSONArray("43");
                    boolean sunday = int2boolean(tempArray.getInt(0));
                    boolean monday = int2boolean(tempArray.getInt(1));
                    boolean Tuesday = int2boolean(tempArray.getInt(2));
                    boolean Wednesday = int2boolean(tempArray.getInt(3));
                    boolean Thursday = int2boolean(tempArray.getInt(4));
                    boolean Friday = int2boolean(tempArray.getInt(5));
                    boolean Saturday = int2boolean(tempArray.getInt(6));
                    // The eighth slot is rebuilt as false, matching the eight-slot arrays the add
                    // activity uses.
                    clocks.add(new MyClockEntity(hour, min, new boolean[]{sunday, monday,
                            Tuesday, Wednesday, Thursday, Friday, Saturday,
                            false}, switchstate));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (clocks.size() == 0) {
                showTopLine(false);
            } else {
                showTopLine(true);
            }
        }
    }

    /**
     * Any nonzero value counts as a set day, so 2 reads as true.
     */
    private boolean int2boolean(int item) {
        if (item == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void resultBack(Message msg) {
        msg.toString();
    }

    private int boolean2int(boolean item) {
        if (item) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void refresh(int requestCode, Object... obj) {

    }

    /**
     * 成功的话返回的是true
     *
     * @param isSucceed
     */
    public void settingSucceed(boolean isSucceed) {
        // The toast appears only if the dialog has not already timed out.
        if (myProgress.isShowing()) {
            android.widget.Toast.makeText(getActivity(),
                    getString(R.string.wanka_161), android.widget.Toast.LENGTH_SHORT)
                    .show();
        }
        myProgress.dismiss();

        // A failed save only closes the dialog and keeps the save bar. On success the pending JSON
        // becomes setting 4, and the reload rebuilds clocks from it before the save bar is hidden.
        if (isSucceed) {
            App.getInstance().getUserInfo().updataUserSettingBySetID(4, SharedPreferenceUtils.getInstance().getNewClock());
            getSharedPreferences();
            showSavaLayout(false);
        }
    }

    public void blueDisconnect() {
        if (myProgress != null && myProgress.isShowing()) {
            myProgress.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showSavaLayout(boolean isShow) {
        int visible = View.GONE;
        if (isShow) {
            visible = View.VISIBLE;
        }
        sava_clock_layout.setVisibility(visible);
    }

    /**
     * 判断是否显示
     */
    public boolean clockSavaLayoutIsShow() {
        // Lets the host check whether unsaved clock changes exist.
        return sava_clock_layout.getVisibility() == View.VISIBLE;
    }

    public void showTopLine(boolean isShow) {
        // Null until init runs, so calls made before that are ignored.
        if (topLineView != null) {
            int visible = View.GONE;
            if (isShow) {
                visible = View.VISIBLE;
            }
            topLineView.setVisibility(visible);
        }

    }
}
