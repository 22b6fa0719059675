/*
 * Performs uploads on the IntentService worker thread toward three targets: the app's own server,
 * QQ health and WeChat. Static helpers check login or third-party readiness, then queue an Intent
 * carrying target, type and data, which onHandleIntent routes by target. For the own server each
 * type maps to one UploadTask in sTaskMap. That task cycles through querying pending rows,
 * uploading them and marking them uploaded, and repeats while a batch is full. A failed upload
 * sets a per-type flag in shared preferences and registers the network-change receiver that later
 * retries it.
 */
package com.cymetro.wankasportwristlet.common.upload;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.api.base.HttpException;
import com.cymetro.wankasportwristlet.api.cymetro.SportApi;
import com.cymetro.wankasportwristlet.api.qq.GlobalTencent;
import com.cymetro.wankasportwristlet.api.qq.health.SleepApi;
import com.cymetro.wankasportwristlet.api.qq.health.StepApi;
import com.cymetro.wankasportwristlet.api.qq.health.WeightApi;
import com.cymetro.wankasportwristlet.api.wechat.GlobalWeChat;
import com.cymetro.wankasportwristlet.entity.ADaySleepData;
import com.cymetro.wankasportwristlet.entity.ADaySportData;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.sql.table.SleepDBManager;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.wankahessian.HessianThreadHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends IntentService {
    public static final int TYPE_BODY_FAT=10;//体重
    public static final int TYPE_GPS=2;//GPS数据
    public static final int TYPE_DEV_SLEEP =1;
    public static final int TYPE_DEV_SPORT=0;
    private static final String TARGET="target";
    private static final int TARGET_WANKA=0;
    private static final int TARGET_QQ=1;
    private static final int TARGET_WECHAT =2;

    public static final String TYPE="type";
    public static final String DATA="data";

    /**
     * Holds one shared task instance per type. Its keys are also what UploadReceiver walks when
     * retrying flagged types.
     */
    static Map<Integer,UploadTask> sTaskMap=new HashMap<>();
    static {
        sTaskMap.put(TYPE_BODY_FAT, new BodyFatTask());
        sTaskMap.put(TYPE_DEV_SLEEP, new DevSleepTask());
        sTaskMap.put(TYPE_DEV_SPORT, new DevSportTask());
        sTaskMap.put(TYPE_GPS, new GpsDataTask());
    }

    public static void uploadData(int type){
        // Returns before queuing anything, so no retry flag is set either.
        if (!App.isLogin()){
            L.p("未登录，不上传    ");
            return;
        }
        App.getInstance().startService(new Intent(App.getInstance(),UploadService.class)
                        .putExtra(TYPE,type)
                        .putExtra(TARGET,TARGET_WANKA)
        );
    }

    /**
     * Skipped unless third-party services are shown and a WeChat union id exists. The set of day
     * timestamps travels as a serializable extra.
     */
    public static void uploadDataToWeChat(HashSet<Long> sportTime) {
        if (App.showThridPartyService()&&!TextUtils.isEmpty(GlobalWeChat.getUnionId())) {
            App.getInstance().startService(new Intent(App.getInstance(), UploadService.class)
                            .putExtra(TARGET,TARGET_WECHAT)
                            .putExtra(DATA,sportTime)
            );
        }
    }

    public static void uploadDataToQQ(int type,Serializable data) {
        if (App.showThridPartyService()&&GlobalTencent.getTencent().isReady()&&data!=null) {
            // Body-fat readings reach QQ only when user type is 0 and the user id equals the
            // logged-in user's id. Readings of any other user stop here.
            if (data instanceof BodyFat&&
                    (((BodyFat) data).getUser_type()!=0||((BodyFat) data).getUser_id()!=Integer.valueOf(App.getUserId_2()))){
                return;
            }
            App.getInstance().startService(new Intent(App.getInstance(), UploadService.class)
                            .putExtra(TARGET,TARGET_QQ)
                            .putExtra(TYPE,type)
                            .putExtra(DATA,data)
            );
        }
    }

    public UploadService() {
        super("upload");
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing target extra defaults to the own server, and a missing type defaults to
        // TYPE_DEV_SPORT.
        switch (intent.getIntExtra(TARGET,TARGET_WANKA)){
            case TARGET_WANKA:
                uploadData(sTaskMap.get(intent.getIntExtra(TYPE,TYPE_DEV_SPORT)));
                break;
            case TARGET_QQ:
                uploadDataToQQ((Serializable) intent.getSerializableExtra(DATA),intent.getIntExtra(TYPE,TYPE_DEV_SPORT));
                break;
            case TARGET_WECHAT:
                uploadDataToWeChat((Set<Long>) intent.getSerializableExtra(DATA));
                break;
        }

    }

    /**
     * Each day's total steps is sent with that day's end time, divided by 1000 to fit an int. A
     * failed request for one day is logged and the loop goes on.
     */
    private void uploadDataToWeChat(Set<Long> data) {
        for (Long time : data) {
            try {
                ADaySportData sportData = SportDBManager.getADaySportData(time);
                int time1 = ((int)((TimeUtil.string2Long(sportData.getEndTime())/1000)));
                new SportApi(time1, sportData.getTotalSteps(), GlobalWeChat.getUnionId()).request();
            } catch (HttpException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * data is one BodyFat for TYPE_BODY_FAT and a set of day timestamps for sleep and sport. A
     * mismatched pair fails the cast, and any other type sends nothing.
     */
    private void uploadDataToQQ(Serializable data,int type) {
        switch (type) {
            case UploadService.TYPE_BODY_FAT:
                try {
                    new WeightApi((BodyFat) data).request();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
            case UploadService.TYPE_DEV_SLEEP:
                for (Long time : (Set<Long>) data) {
                    try {
                        ADaySleepData sleepData = SleepDBManager.getADaySleepData(time);
                        // Days with no sleep entries are skipped rather than sent empty.
                        if (sleepData.getAllSleepInfoList().size() > 0) {
                            new SleepApi(sleepData).request();
                        }
                    } catch (HttpException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case UploadService.TYPE_DEV_SPORT:
                for (Long time : (Set<Long>) data) {
                    try {
                        new StepApi(SportDBManager.getADaySportData(time)).request();
                    } catch (HttpException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.life();
    }


    /**
     * Runs one task cycle. The queried list is stored on the task first, so upload() and
     * updateFlag() work on exactly those rows.
     */
    private void uploadData(UploadTask task) {
        if (task != null) {
            List list = task.queryData();
            task.setData(list);
            L.p("上传数据", "type=" + task.getType(), "list.size()=" + list.size(),"list="+list);
            if (list != null && list.size() > 0) {
                String result = null;
                try {
                    result = task.upload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                L.p("上传数据结果", "type=" + task.getType(), "result=" + result);
                // Any result not found in HessianThreadHelper.failStringMap counts as success.
                Integer resId = HessianThreadHelper.failStringMap.get(result);
                if (resId==null) {//数据上传成功
                    long uploadTime=0;
                    try {
                        JSONObject obj=new JSONObject(result);
                        // If the result is not JSON or lacks uploadTime, the exception is logged
                        // and 0 goes to updateFlag.
                        uploadTime = obj.getLong("uploadTime");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    task.updateFlag(uploadTime);
                    // Without marking first, the next query would return the same rows again. A
                    // full batch suggests more rows remain: with maxRow 10 and 25 pending GPS
                    // sections, the calls send 10, then 10, then 5, and the last one clears the
                    // retry flag.
                    if (list.size() >= task.getMaxRow()) {//如果这次上传达到最大数，那么久再上传一次,必须在修改表标志之后上传
                        uploadData(task);
                    } else {
                        SharedPreferenceUtils.getInstance().removeUploadFlag(task.getType());
                    }

                }else {//上传失败
                    // Persisting the flag lets UploadReceiver retry this type after the network
                    // changes.
                    SharedPreferenceUtils.getInstance().addUploadFlag(task.getType());
                    App.getInstance().registerNetChangeReceiverForUpload();
                }
            }else {
                // Nothing is pending, so any earlier retry flag is cleared.
                SharedPreferenceUtils.getInstance().removeUploadFlag(task.getType());
            }

            if (task.getData()!=null) {
                task.getData().clear();
            }
        }

    }
}
