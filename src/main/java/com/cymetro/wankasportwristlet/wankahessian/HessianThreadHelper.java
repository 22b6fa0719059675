/*
 * Runs remote Hessian calls off the UI thread and sends each text reply to a failure or success
 * handler, then stores fetched family, sleep and sport records locally. run hands a Callback to a
 * MyAsyncTask: method makes the call in the background, and on the UI thread the reply is looked
 * up in failStringMap to pick onFail or onSuccess. CallbackGetDataMaxUploadTime asks for the
 * server's latest upload time for each month of the past year and starts a CallbackGetData for
 * each window whose local copy is older. CallbackGetData saves records on its own thread, flags
 * day summaries for rebuilding, keeps asking for sport pages while they come back full, and
 * broadcasts ACTION_SPORT_DATA_CHANGED.
 */
package com.cymetro.wankasportwristlet.wankahessian;

import android.content.Intent;
import android.util.Log;

import com.cymetro.common.util.MyAsyncTask;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.Sleep_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Sport_Info_Struct;
import com.cymetro.wankasportwristlet.sql.table.DaySummaryManager;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.SleepDBManager;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HessianThreadHelper {

    /**
     * Starts one background task per call, so method must not touch views and the handlers must
     * not block.
     */
    public static void run(final Callback callback) {
        new MyAsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... v) {
                String result = null;
                try {
                    // Any exception from the remote call is printed and leaves result null, which
                    // failStringMap maps to a network error, so onFail runs instead of onSuccess.
                    result = callback.method();
                } catch (Exception ec) {
                    ec.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                L.p(result);
                try {
                    // HashMap accepts the null key, so a null result matches too. A reply equal to
                    // any code counts as failure and every other string, JSON included, goes to
                    // onSuccess: a reply of 403 reaches onFail, a JSON object reaches onSuccess.
                    Integer fail_string_ID = failStringMap.get(result);
                    if (fail_string_ID != null) {
                        if (!callback.onFail(callback, result)) {
                        }
                    } else {
                        callback.onSuccess(callback, result);
                    }
                } catch (JSONException e) {
                    // A JSONException from onSuccess is printed and dropped; other exceptions are
                    // not caught here.
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Maps server reply codes and the null result to string resource ids; run uses only the keys
     * to decide failure.
     */
    public static Map<String, Integer> failStringMap = new HashMap<String, Integer>();

    static {
        failStringMap.put(null, R.string.base_net_error);
        failStringMap.put("500", R.string.base_service_error);
        failStringMap.put("0", R.string.base_operate_failed);
        failStringMap.put("403", R.string.base_no_permission);
        failStringMap.put("2", R.string.base_no_user);
        failStringMap.put("3", R.string.base_illegal_file_type);
        failStringMap.put("30", R.string.base_already_added_group);
        failStringMap.put("31", R.string.base_already_invited);
        failStringMap.put("100", R.string.base_over_upper_limit);
        failStringMap.put("101", R.string.base_upload_time_error);
        failStringMap.put("300", R.string.base_json_form_error);
        failStringMap.put("UnknownHost",R.string.base_unknown_host);
    }

    /**
     * For each run, method produces the raw reply and then exactly one of onSuccess or onFail
     * receives it, with the callback itself as first argument.
     */
    public interface Callback {

        /**
         * 此方法执行时已在子线程，可以执行耗时的操作
         */
        String method() throws JSONException;


        /**
         * 此方法执行时已在主UI线程
         */
        void onSuccess(Callback callback, String result) throws JSONException;


        /**
         * @return 是否已经处理
         */
        boolean onFail(Callback callback, String errorStr);
    }

    public static class CallbackGetFamily implements Callback {

        @Override
        public String method() throws JSONException {
            JSONObject jo = new JSONObject();
            jo.put("username", App.getUserId_2());
            String result = HessianUtil.getUService().getMyFamily(jo.toString());
            return result;
        }

        @Override
        public void onSuccess(Callback callback, String result) throws JSONException {
            // The raw reply is stored as is; failures are ignored.
            FamilyManager.saveFamilyMemberJson(result);
        }

        @Override
        public boolean onFail(Callback callback, String errorStr) {
            return true;
        }
    }

    public static class CallbackGetDataMaxUploadTime implements Callback {

        @Override
        public String method() throws JSONException {
            JSONObject jo = new JSONObject();
            jo.put("uploadType", 1);
            jo.put("username", App.getUserId_2());
            // Starts from midnight of the next day and then steps back twelve months; dividing by
            // 1000 drops the leftover milliseconds.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            StringBuilder time = new StringBuilder();
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 12);
            // 最近12个月每月的起止时间（秒），以逗号分隔
            for (int i = 0; i < 12; i++) {
                // Each pass writes a window start and, after moving a month forward, its end, so
                // the string holds 24 numbers as 12 start,end pairs where each end repeats as the
                // next start: t0,t1,t1,t2,...,t11,t12, with t12 the next day's midnight.
                time.append(calendar.getTimeInMillis() / 1000 + ",");
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                if (i == 11) {
                    time.append("" + calendar.getTimeInMillis() / 1000);
                } else {
                    time.append(calendar.getTimeInMillis() / 1000 + ",");
                }
            }
            return HessianUtil.getRService().getDataMaxUploadTime(1, time.toString(), App.getUserId_2());
        }

        @Override
        public void onSuccess(Callback callback, String result) throws JSONException {
            // The data field may hold the array itself or its JSON text, since getString returns
            // text for both.
            JSONObject jo1 = new JSONObject(result);
            JSONArray jo = new JSONArray(jo1.getString("data"));

            for (int i = 0; i < jo.length(); i++) {
                JSONObject st = new JSONObject(jo.getString(i));
                // Server times are seconds; the database lookup uses milliseconds, and
                // CallbackGetData gets seconds again.
                long start = st.getLong("startTime") * 1000;
                long end = st.getLong("endTime") * 1000;
                long upload_time = SleepDBManager.getUpdateTime(start, end, App.getUserId_2());
                // Only windows where the server has newer data than the local copy are refetched
                // as sleep data, passing the local update time as uploadTime.
                if (upload_time < st.getLong("uploadTime")) {
                    run(new CallbackGetData(1, start / 1000, end / 1000, upload_time));
                }
            }

        }

        @Override
        public boolean onFail(Callback callback, String errorStr) {
            Log.e("liu", "数据拉取失败" + " " + " CallbackGetDataMaxUploadTime =" + errorStr);
            return true;
        }
    }

    public static class CallbackGetData implements Callback {

        /**
         * 0 selects sport and 1 sleep; onSuccess saves only these two types.
         */
        private int uploadType;
        private long startTime;
        private long endTime;
        private long uploadTime;

        public CallbackGetData(int uploadtype, long startTime, long endTime, long uploadTime) {
            this.uploadType = uploadtype;
            this.startTime = startTime;
            this.endTime = endTime;
            this.uploadTime = uploadTime;
        }

        @Override
        public String method() throws JSONException {

            JSONObject jo = new JSONObject();
            jo.put("uploadType", uploadType);
            jo.put("username", App.getUserId_2());
            jo.put("startTime", startTime);
            jo.put("endTime", endTime);
            jo.put("uploadTime", uploadTime);
            if (uploadType == 0) {
                // Sport comes in pages of 50, which the page check in onSuccess relies on; sleep
                // asks for up to 100000 records at once.
                jo.put("count", 50);
            } else {
                jo.put("count", 100000);
            }
            String output = HessianUtil.getRService().getData(jo.toString());
            return output;
        }

        @Override
        public void onSuccess(Callback callback, String result) throws JSONException {
            final JSONObject jsonObject = new JSONObject(result);
            // A reply without an integer uploadType throws here, before any thread starts, and run
            // catches it so nothing is saved; the branches below use the field, not this value.
            jsonObject.getInt("uploadType");
            // Saving runs on a new thread because onSuccess is on the UI thread; the jsonObject
            // declared inside the loops shadows the reply.
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    // 数据持久化
                    try {
                        JSONArray jsonArray;
                        if (uploadType == 1) {

                            jsonArray = jsonObject.getJSONArray("data");
                            ArrayList<Sleep_Info_Struct> sql_struct_list = new ArrayList<Sleep_Info_Struct>();
                            StringBuilder hadGetDateSleepString = new StringBuilder();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());

                                Sleep_Info_Struct ss = new Sleep_Info_Struct(jsonObject);
                                sql_struct_list.add(ss);
                                // Collects each distinct day once, joined by the xccg separator,
                                // to know which days were touched.
                                if (hadGetDateSleepString.indexOf(ss.getDayString()) == -1) {
                                    hadGetDateSleepString.append(ss.getDayString() + "xccg");
                                }
                            }
                            String[] allDate = hadGetDateSleepString.toString().split("xccg");
                            for (int i = 0; i < allDate.length; i++) {
                                // Old sleep rows of each touched day are removed before the new
                                // rows go in, so a refetched day keeps only the latest records.
                                SleepDBManager.removeOldSleepByDate(allDate[i]);
                            }

                            for (Sleep_Info_Struct ss : sql_struct_list) {
                                SleepDBManager.addSleep(ss, App.getUserId_2());
                            }
                            for (int i = 0; i < allDate.length; i++) {
                                // Flags each touched day for a summary rebuild, with the last two
                                // flags the reverse of the sport branch.
                                DaySummaryManager.needUpdateData(TimeUtil.string2Date(allDate[i], "yyyy-MM-dd"), false, true);
                            }
                        }

                        if (uploadType == 0) {
                            long new_last_update_time = 0L;
                            jsonArray = jsonObject.getJSONArray("data");
                            // Starts from the stored sport update time and keeps the largest
                            // updateTime seen, so the stored value never moves back.
                            new_last_update_time = SharedPreferenceUtils.getInstance().getSportUpdateTime();
                            StringBuilder hadGetDateSleepString = new StringBuilder();
                            String allDayString[] = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                                // A record for another user ends the thread at once: records saved
                                // before it stay, but no summaries are flagged, no time is stored,
                                // no next page is requested and no broadcast is sent.
                                if (!App.getUserId_2().equals(jsonObject.getString("username"))) {
                                    return;
                                }

                                Sport_Info_Struct ss = new Sport_Info_Struct(jsonObject);
                                if (new_last_update_time < ss.getUpdateTime()) {
                                    new_last_update_time = ss.getUpdateTime();
                                }
                                SportDBManager.saveNetSport(ss);
                                // The first ten characters of the timestamp serve as the
                                // yyyy-MM-dd day parsed below; timestamps of ten or fewer
                                // characters add no day.
                                if (ss.getTimeStamp().length() > 10) {
                                    String tem = ss.getTimeStamp().substring(0, 10);
                                    if (hadGetDateSleepString.indexOf(tem) == -1) {
                                        hadGetDateSleepString.append(tem + "xccg");
                                    }
                                }
                            }
                            allDayString = hadGetDateSleepString.toString().split("xccg");
                            for (int i = 0; i < allDayString.length; i++) {
                                DaySummaryManager.needUpdateData(TimeUtil.string2Date(allDayString[i], "yyyy-MM-dd"), true, false);
                            }
                            SharedPreferenceUtils.getInstance().setSportUpdateTime(new_last_update_time);

                            // A reply of 50 records is a full page, so another page for the past
                            // 365 days is requested from the new update time; 50 records lead to
                            // another request, 12 end the chain.
                            if (jsonArray.length() > 49) {
                                HessianThreadHelper.run(new CallbackGetData(0, (TimeUtil.now() / 1000) - (365 * 24 * 60 * 60), TimeUtil.now() / 1000, new_last_update_time));
                            }
                        }
                        // Sent for either type, and also for any other uploadType, when nothing is
                        // saved.
                        Intent intent = new Intent("ACTION_SPORT_DATA_CHANGED");
                        App.getInstance().sendBroadcast(intent);

                    } catch (Exception e) {
                        // A failure while saving stops the remaining steps, so no broadcast is
                        // sent.
                        e.printStackTrace();
                    }
                }
            };

            thread.start();
            return;
        }

        @Override
        public boolean onFail(Callback callback, String errorStr) {
            return true;
        }
    }
}
