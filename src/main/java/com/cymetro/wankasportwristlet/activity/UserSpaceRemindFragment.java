/*
 * Edits the wristband's sitting reminder: an on/off switch, how long the wearer may sit still, and
 * a daily start and end time. readFromShare loads setting 5 (a JSON object with keys "51" to "56")
 * into the text views and numeric fields, and writes defaults when the setting is empty. init then
 * copies those values into the wheel helper. On save, save2Db parses the text views back into
 * fields and stores new JSON, keeping the previous copy. updateSpace then sends a
 * Free_notice_struct over BLE behind a progress dialog. settingSuccessed either confirms the
 * change or restores the previous JSON.
 */
package com.cymetro.wankasportwristlet.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.View.SimpleProgressDialog;
import com.cymetro.common.util.TimeRender;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.bluetooth.DataListener;
import com.cymetro.wankasportwristlet.entity.Free_notice_struct;
import com.cymetro.wankasportwristlet.httphessian.Http_FileUtils;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.NotifyFragment;
import com.cymetro.wankasportwristlet.util.ResUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.view.MyWheelViewDialogHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 久坐提醒fragment
 */
public class UserSpaceRemindFragment extends Fragment implements
        DataListener, View.OnClickListener, NotifyFragment {

    // 开关按钮
    Button btn_start_remind;
    // 设置不运动选项框
    TextView tv_unsport_time;
    //设置开始提醒选项框
    TextView tv_start_time;
    // 设置结束时间选项框
    TextView tv_over_time;

    /**
     * Holds the wheel-picker state; getFree_notice_struct reads the start and end times from here,
     * not from the fields below.
     */
    MyWheelViewDialogHelper mWheelHelper;

    /**
     * Mirrors the toggle button; it is stored under key "56" as 1 or 0.
     */
    boolean startState = true;

    /**
     * Numeric copies parsed from the "HH:MM" text views by readFromShare and save2Db; totalMin is
     * the sitting duration in minutes, stored under key "51".
     */
    int startHour = 0;
    int startMin = 0;
    int endHour = 0;
    int endMin = 0;
    int totalMin = 0;

    private View mSaveBtn;
    /**
     * JSON of setting 5 as it was before the last save2Db; settingSuccessed(false) writes it back
     * when it is not empty.
     */
    private String mLastSpaceData;
    private SimpleProgressDialog mProgress;

    private Http_FileUtils fileUtils;
    /**
     * User id joined with the current time string, passed along with the upload in upLoadConfigue.
     */
    private String updateidString = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_space_remind, container,
                false);
        Log.d("dev", "UserSpaceRemindFragment.create");
        // The host activity must be a ClockAndSpaceActivity, or this cast throws
        // ClassCastException.
        mWheelHelper = new MyWheelViewDialogHelper(
                (ClockAndSpaceActivity) getActivity(), this);

        fileUtils = new Http_FileUtils(UserSpaceRemindFragment.this);

        mProgress = new SimpleProgressDialog(getActivity(),
                true, getString(R.string.wanka_158), new SimpleProgressDialog.DialogBackCallback() {
            @Override
            public void dialogBack(SimpleProgressDialog dialog) {

            }

            // Runs when the progress dialog's wait runs out. The toast appears only if the dialog
            // is still up, and the save is then treated as failed, which rolls back the stored
            // JSON.
            @Override
            public void timeArrive() {
                if (mProgress.isShowing()) {
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.wanka_162),
                            Toast.LENGTH_SHORT).show();
                }
                settingSuccessed(false);
            }
        });

        // Order matters: the views must exist before readFromShare writes to them, and init must
        // run after it so the helper receives the parsed values.
        findView(view);
        readFromShare();
        init();
        return view;
    }

    private void findView(View view) {
        btn_start_remind = (Button) view.findViewById(R.id.btn_start_remind);
        tv_unsport_time = (TextView) view.findViewById(R.id.tv_unsport_time);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_over_time = (TextView) view.findViewById(R.id.tv_over_time);

        view.findViewById(R.id.rl_unsport_time).setOnClickListener(this);
        view.findViewById(R.id.rl_start_time).setOnClickListener(this);
        view.findViewById(R.id.rl_over_time).setOnClickListener(this);
        view.findViewById(R.id.btn_start_remind).setOnClickListener(this);
        mSaveBtn = FindView.byId(view, R.id.sava_space_layout);
        mSaveBtn.setOnClickListener(this);
    }

    /**
     * Only hides the progress dialog; unlike settingSuccessed(false), it does not restore
     * mLastSpaceData.
     */
    public void blueDisconnect(){
        if(mProgress != null) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
    }

    /**
     * 初始化界面
     */
    private void init() {
        if (startState) {
            btn_start_remind.setBackgroundResource(R.drawable.open_icon);
        } else {
            btn_start_remind.setBackgroundResource(R.drawable.close_icon);
        }
        mWheelHelper.setTotalMin(totalMin);
        mWheelHelper.setStartHour(startHour);
        mWheelHelper.setStartMin(startMin);
        mWheelHelper.setEndHour(endHour);
        mWheelHelper.setEndmin(endMin);
    }

    /**
     * Each value is narrowed to a byte, keeping its low 8 bits; hours and minutes come from the
     * wheel helper, the duration from totalMin.
     */
    private Free_notice_struct getFree_notice_struct() {
        byte free_enable;
        if (startState) {
            free_enable = (byte) 1;
        } else {
            free_enable = (byte) 0;
        }
        Free_notice_struct free_notice_struct = new Free_notice_struct(
                free_enable,
                (byte) totalMin,
                (byte) mWheelHelper.getStartHour(),
                (byte) mWheelHelper.getStartMin(),
                (byte) mWheelHelper.getEndHour(),
                (byte) mWheelHelper.getEndmin());
        return free_notice_struct;
    }

    /**
     * save2Db must run before the struct is built: it refreshes totalMin and records
     * mLastSpaceData before overwriting setting 5. The 30 passed to show is the dialog's wait
     * before timeArrive.
     */
    public void updateSpace() {
        mProgress.show(30);
        save2Db();
        Free_notice_struct newFree_notice_struct = getFree_notice_struct();
        BleManager.getInstance().getSendHelper().sendFree_notice(newFree_notice_struct);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_remind:
                // Any toggle reveals the save button; the new state reaches storage only through
                // save2Db.
                showSaveBtn(true);
                if (startState) {
                    btn_start_remind.setBackgroundResource(R.drawable.close_icon);
                } else {
                    btn_start_remind.setBackgroundResource(R.drawable.open_icon);
                }
                startState = !startState;

                break;
            case R.id.rl_unsport_time:
                mWheelHelper.showUnSportTimeDialog(getActivity(), tv_unsport_time, tv_over_time);
                break;
            case R.id.rl_start_time:
                // The end time in minutes since midnight, e.g. 18:00 gives 18*60+0 = 1080. It is
                // passed with the sitting minutes as limits for the start picker.
                int totalEnd = mWheelHelper.getEndHour()
                        * 60 + mWheelHelper.getEndmin();
                String oldStrattimeString = tv_start_time.getText().toString().trim();
                int unSportMin = mWheelHelper.getUnSportMin(tv_unsport_time.getText().toString());
                mWheelHelper.showStarClockDialog(getActivity(), tv_start_time, totalEnd, oldStrattimeString, unSportMin);
                break;
            case R.id.rl_over_time:
                // The start time in minutes since midnight, e.g. 08:30 gives 510, the limit for
                // the end picker.
                int totalStart = mWheelHelper.getStartHour()
                        * 60 + mWheelHelper.getStartMin();
                String oldEndtimeString = tv_over_time.getText().toString().trim();
                int unSportMin1 = mWheelHelper.getUnSportMin(tv_unsport_time.getText().toString());
                mWheelHelper.showEndClockDialog(getActivity(), tv_over_time, totalStart, oldEndtimeString, unSportMin1);
                break;
            case R.id.sava_space_layout:
                // Without a connection on proxy instance 1, nothing is stored or sent; only a
                // toast is shown.
                if (BleDeviceProxy.getInstance(1).isConnectOk()) {
                    updateSpace();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.wanka_160), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    public void save2Db() {
        System.out.println(getString(R.string.wanka_163) + startState);
        totalMin = mWheelHelper.getUnSportMin(tv_unsport_time.getText().toString());

        // The text must hold at least two colon-separated integers, e.g. "08:30" gives 8 and 30.
        // Otherwise parseInt or the array index throws.
        String startTimeString = tv_start_time.getText().toString();
        String[] startTimeArray = startTimeString.split(":");
        for (int i = 0; i < startTimeArray.length; i++) {
            startHour = Integer.parseInt(startTimeArray[0]);
            startMin = Integer.parseInt(startTimeArray[1]);
        }

        String endTimeString = tv_over_time.getText().toString();
        String[] EndTimeArray = endTimeString.split(":");
        for (int i = 0; i < EndTimeArray.length; i++) {
            endHour = Integer.parseInt(EndTimeArray[0]);
            endMin = Integer.parseInt(EndTimeArray[1]);
        }

        System.out.println("sh" + startHour + "sm" + startMin + "et" + endHour
                + "em" + endMin + "totalMin" + totalMin + getString(R.string.wanka_164) + startState);
        // Key layout: "52"/"53" start hour and minute, "54"/"55" end hour and minute, "56" enabled
        // flag, "51" sitting minutes.
        JSONObject obj = new JSONObject();
        try {
            obj.put("54", endHour);
            obj.put("55", endMin);
            obj.put("52", startHour);
            obj.put("53", startMin);
            obj.put("56", boolean2int(startState));
            obj.put("51", totalMin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read before the update so a failed send can restore this value.
        mLastSpaceData = App.getInstance().getUserInfo().getUserSettingBySetId(5);
        App.getInstance().getUserInfo().updataUserSettingBySetID(5, obj.toString());
    }

    public void showSaveBtn(boolean show){
        mSaveBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean spaceSaveBtnIsshow(){
        return mSaveBtn.getVisibility() == View.VISIBLE;
    }

    /**
     * The success toast appears only while the dialog is still showing. On failure with no saved
     * previous value, nothing is restored and the save button keeps its state. The fields and text
     * views are never reverted here.
     */
    public void settingSuccessed(boolean isSuccessed){
        if(mProgress.isShowing() && isSuccessed) {
            Toast.makeText(getActivity(), getString(R.string.wanka_161), Toast.LENGTH_SHORT).show();
        }
        mProgress.dismiss();
        if(isSuccessed){
            showSaveBtn(false);
        } else {
            if(!TextUtils.isEmpty(mLastSpaceData)) {
                showSaveBtn(true);
                App.getInstance().getUserInfo().updataUserSettingBySetID(5, mLastSpaceData);
            }
        }
    }

    /**
     * 读取startState, notMoveTime, startTime ,endTime 的值
     */
    public void readFromShare() {
        String jsString = App.getInstance().getUserInfo().getUserSettingBySetId(5);
        String unsporString = "";
        // Null, blank and "{}" all count as having no setting. If a key is missing, the
        // JSONException stops parsing part-way: later values stay unset and unsporString may stay
        // "", which setSpaceReminTime maps to its fallback entry.
        if (jsString != null && !jsString.trim().equals("") && !jsString.equals("{}")) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsString);
                startState = int2boolean(jsonObject.getInt("56"));
                unsporString=jsonObject.getInt("51")+"";
                tv_start_time.setText(TimeRender.addZero(jsonObject.getInt("52")) + ":"
                        + TimeRender.addZero(jsonObject.getInt("53")));
                tv_over_time.setText(TimeRender.addZero(jsonObject.getInt("54")) + ":"
                        + TimeRender.addZero(jsonObject.getInt("55")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Defaults are enabled, 30 minutes, 08:00 to 18:00; they are saved at once so the next
            // read finds them.
            startState = true;
            unsporString = "30";
            tv_start_time.setText("08:00");
            tv_over_time.setText("18:00");

            JSONObject obj = new JSONObject();
            try {
                obj.put("54", 18);
                obj.put("55", 0);
                obj.put("52", 8);
                obj.put("53", 0);
                obj.put("56", boolean2int(true));
                obj.put("51", 30);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            App.getInstance().getUserInfo().updataUserSettingBySetID(5, obj.toString());
        }

        // The minutes are turned into a display label, and getUnSportMin then reads totalMin back
        // from that label.
        tv_unsport_time.setText(setSpaceReminTime(unsporString));

        totalMin = mWheelHelper.getUnSportMin(tv_unsport_time.getText().toString());

        String startTimeString = tv_start_time.getText().toString();
        String[] startTimeArray = startTimeString.split(":");
        for (int i = 0; i < startTimeArray.length; i++) {
            startHour = Integer.parseInt(startTimeArray[0]);
            startMin = Integer.parseInt(startTimeArray[1]);
        }

        String endTimeString = tv_over_time.getText().toString();
        String[] EndTimeArray = endTimeString.split(":");
        for (int i = 0; i < EndTimeArray.length; i++) {
            endHour = Integer.parseInt(EndTimeArray[0]);
            endMin = Integer.parseInt(EndTimeArray[1]);
        }
        System.out.println("sh" + startHour + "sm" + startMin + "et" + endHour
                + "em" + endMin + "totalMin" + totalMin + getString(R.string.wanka_164) + startState);

    }

    /**
     * Sends whatever setting 5 currently holds, whether or not the device has confirmed it.
     */
    public void upLoadConfigue(){
        String json = App.getInstance().getUserInfo().getUserSettingBySetId(5);
        updateidString = App.getUserId_2() + TimeUtil.getNowString();
        fileUtils.addUserSetting(App.getUserId_2(), 5 , json, updateidString);
    }

    private int boolean2int(boolean b){
        return b ? 1 : 0;
    }

    /**
     * Any nonzero value counts as enabled.
     */
    private boolean int2boolean(int i){
        return i == 0 ? false : true;
    }

    @Override
    public void resultBack(Message msg) {
    }

    /**
     * 设置久坐提醒时间
     */
    private String setSpaceReminTime(String unsport_time) {
        String s = "";
        ArrayList<String> timeList = getspaceremintTimeStringArray();
        try {
            // index = minutes / 15 - 1, e.g. 30 gives 1 (the 30-minute entry) and 50 gives 2 (the
            // 45-minute entry). Values below 15, values of 135 or more, or non-numeric text fall
            // back to entry 1, the 30-minute label.
            int time = Integer.parseInt(unsport_time);
            int index = time / 15 - 1;
            if (index >= 0 && index <= (timeList.size() - 1)) {
                s = timeList.get(index);
            } else {
                s = timeList.get(1);
            }
        } catch (Exception e) {
            s = timeList.get(1);
        }

        return s;
    }

    // 生成15分钟到2小时的久坐时长选项列表
    private ArrayList<String> getspaceremintTimeStringArray() {
        String temp = "";
        ArrayList<String> timeList = new ArrayList<String>();
        // Eight entries in 15-minute steps: 15, 30 and 45 get a minute label, 60 and 120 an hour
        // label, and 75, 90 and 105 get hours plus minutes, e.g. 75 gives 1 hour 15 minutes.
        for (int i = 15; i <= 120; i += 15) {
            temp = "";
            if (i < 60) {
                temp = i + ResUtils.getString((ClockAndSpaceActivity) getActivity(), R.string.today_sport_data_fenZhong);
            } else {
                if (i % 60 == 0) {
                    temp = (i / 60) + ResUtils.getString((ClockAndSpaceActivity) getActivity(), R.string.today_sport_data_xiaoShi);
                } else {
                    if (i > 60) {
                        temp = (i / 60) + ResUtils.getString((ClockAndSpaceActivity) getActivity(), R.string.today_sport_data_xiaoShi) + (i % 60) + ResUtils.getString((ClockAndSpaceActivity) getActivity(), R.string.today_sport_data_fenZhong);
                    }
                }
            }

            timeList.add(temp);
        }
        return timeList;
    }


    /**
     * Builds the struct straight from a JSON object with the same key layout and argument order as
     * getFree_notice_struct. It sends only when connected, with no progress dialog and no local
     * storage.
     */
    public void parseFreeRemind(JSONObject obj){
        try {
            Free_notice_struct free_notice_struct = new Free_notice_struct((byte) obj.getInt("56"),
                    (byte) obj.getInt("51"),
                    (byte) obj.getInt("52"),
                    (byte) obj.getInt("53"),
                    (byte) obj.getInt("54"),
                    (byte) obj.getInt("55")
            );
            if (BleDeviceProxy.getInstance(1).isConnectOk()) {
                BleManager.getInstance().getSendHelper().sendFree_notice(free_notice_struct);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores type and objs and always runs updateSpace, which shows progress, stores and sends;
     * unlike the save button path, it does not check the connection first.
     */
    @Override
    public void refresh(int type, Object... objs) {
       updateSpace();
    }
}
