/*
 * Debug screen built from the pref_debug preference XML inside a PreferenceFragment. Clicks are
 * dispatched by preference key to one of these actions: copy the app database out to a cache file
 * or back in, dump or import raw sleep data, run today's sleep analysis, wipe the sleep tables,
 * kill the process, or open the sleep-data and connection-log screens. The custom server
 * preference is validated by parsing it into a Constants.Config, and its summary shows which
 * server will be used.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;

import com.cymetro.common.util.DateTimeUtil;
import com.cymetro.common.util.MyAsyncTask;
import com.cymetro.common.util.MyLog;
import com.cymetro.common.util.StorageUtils;
import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.Sport_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Wanka_WristSleepRaw;
import com.cymetro.wankasportwristlet.sql.table.DaySummaryManager;
import com.cymetro.wankasportwristlet.sql.table.SleepDBManager;
import com.cymetro.wankasportwristlet.sql.table.SourceSleepDBManager;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.util.FileUtil;
import com.cymetro.wankasportwristlet.util.ReadFileFromText;
import com.cymetro.wankasportwristlet.util.Ts;
import com.cymetro.wankasportwristlet.util.sleepdataAnalysis.SleepArithmeticUtils;

import java.io.File;
import java.util.List;

public class DebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on a fresh start. After a recreate the framework restores the
        // existing fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new DebugFragment()).commit();
        }
    }

    public static class DebugFragment extends PreferenceFragment {

        private File mDbFile;
        private File mStorageDbFile;
        private EditTextPreference mCustomServicePref;
        private Constants.Config mTempConfig;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_debug);
            // The app's live database file: the source for copy_out_db and the destination for
            // copy_in_db.
            mDbFile = getActivity().getDatabasePath("deliverMS.db");
            // Export file in the cache directory. The two copy keys swap it with mDbFile as source
            // and destination.
            mStorageDbFile = new File(StorageUtils.getCacheDir("db"), "db.db");

            findPreference("copy_out_db").setSummary(getString(R.string.wanka_293)+mStorageDbFile.getAbsolutePath());
            findPreference("copy_in_db").setSummary(getString(R.string.wanka_293)+mDbFile.getAbsolutePath());
            findPreference(getString(R.string.pref_key_cur_service)).setSummary(Constants.getConfig().toDetailString());

            // Starts as the current config, so the edit box can be pre-filled with the active
            // server before any valid custom entry exists.
            mTempConfig = Constants.getConfig();
            mCustomServicePref = (EditTextPreference) findPreference(getString(R.string.pref_key_custom_service));
            mCustomServicePref.getEditText().setHint("形如: " + mTempConfig.toString());

            // Shows the summary for the stored value without touching mTempConfig, since needSet
            // is false.
            checkAndShowCustomServiceSummary(mCustomServicePref.getText(),false);
            mCustomServicePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A false result rejects the change, so an unparsable entry is never stored.
                    return checkAndShowCustomServiceSummary(newValue.toString(),true);
                }
            });
        }

        /**
         * 检查自定义服务器设置是否符合要求,并且改变显示文字
         *
         * @param text        要检查的内容
         * @param needSet     是否要在确定格式后记录
         * @return 验证通过返回true, 验证不通过返回false
         */
        private boolean checkAndShowCustomServiceSummary(String text, boolean needSet) {
            CharSequence summary;
            // Empty text is accepted and means no custom server is used.
            if (TextUtils.isEmpty(text)) {
                summary = "依据内/外网配置决定服务器";
            } else {
                try {
                    // Any exception from the Config constructor counts as a format error. A toast
                    // shows the text and false is returned before the summary changes.
                    Constants.Config config = new Constants.Config(text);
                    if (needSet) {
                        // Only accepted edits update mTempConfig, which is written into the edit
                        // box when the preference is clicked.
                        mTempConfig = config;
                    }
                    summary = "使用自定义的服务器:" + config.toString();
                } catch (Exception e) {
                    Ts.t("格式错误: " + text);
                    return false;
                }
            }
            mCustomServicePref.setSummary(summary);
            return true;
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            final String key = preference.getKey();
            Log.w("tclsleep", "key: " + key);
            if (key.equals("copy_out_db")) {
                // Runs off the main thread. The argument order sets the direction: database to
                // cache file here, and the reverse for copy_in_db.
                new CopyFileAsyncTask(getActivity()).execute(mDbFile, mStorageDbFile);
            } else if (key.equals("copy_in_db")) {
                new CopyFileAsyncTask(getActivity()).execute(mStorageDbFile, mDbFile);
            } else if (key.equals("copy_out_txt")){
                copySleepData();
            } else if (key.equals("copy_out_process_txt")){
                String currDateStr = DateTimeUtil.getCurrDateStr();
                // Runs sleep analysis for today's date string, then passes the same date, parsed
                // by getFormatDate, to DaySummaryManager.needUpdateData.
                SleepArithmeticUtils.getInstance().sleepDataAnalysis(currDateStr);
                DaySummaryManager.needUpdateData(DateTimeUtil.getFormatDate(currDateStr), false, true);
            } else if (key.equals("copy_input_process_txt")){
                ReadFileFromText.readFileFromTextToSourceSleep();
            } else if (key.equals("delete_sleep_source_data")){
                // Clears both the raw source sleep table and the analysed sleep table.
                SourceSleepDBManager.removeAll();
                SleepDBManager.removeAll();
            } else if (key.equals(getString(R.string.pref_key_custom_service))) {
                // Pre-fills the edit dialog with the last accepted config.
                mCustomServicePref.getEditText().setText(mTempConfig.toString());
            } else if (key.equals(getString(R.string.pref_key_kill_cur_process))) {
                // Ends the process at once, so no lifecycle callbacks run.
                android.os.Process.killProcess(android.os.Process.myPid());
            }else if (key.equals("look_sleep_data")) {
                getActivity().startActivity(new Intent(getActivity(),SleepDataActivity.class));
            }else if (key.equals("look_connect_state")) {
                getActivity().startActivity(new Intent(getActivity(),ConnectStateActivity.class));
            }
            // Always defers to the superclass, so dialog and nested preferences still open after
            // the key is handled.
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        private void copySleepData() {
            File file = new File(StorageUtils.getCacheDir("db"), "sleep.txt");
            // Deletes sleep.txt first, then passes each raw record to MyLog.writeFileSdcard with
            // 6, going from the last list index down to 0.
            file.delete();
            List<Wanka_WristSleepRaw> list = SourceSleepDBManager.getAllSourceSleepInfo();
            for (int i = list.size() - 1; i >= 0; i--) {
                MyLog.writeFileSdcard(list.get(i).toString(), 6);
            }
        }

        private void copySportData() {
            // Same pattern as copySleepData for sport.txt: a header line is written first, then
            // each record with 7, from the last list index down to 0.
            File file = new File(StorageUtils.getCacheDir("db"), "sport.txt");
            file.delete();
            List<Sport_Info_Struct> list = SportDBManager.getAllSportInfo();
            MyLog.writeFileSdcard("=====运动数据=====", 7);
            for (int i = list.size() - 1; i >= 0; i--) {
                MyLog.writeFileSdcard(list.get(i).toString(), 7);
            }
        }


        /**
         * Static, so it holds no implicit reference to the fragment; the Activity context passed
         * in is used only for the toasts before and after the copy.
         */
        private static class CopyFileAsyncTask extends MyAsyncTask<File, Void, Boolean> {

            Context mContext;

            public CopyFileAsyncTask(Context context) {
                mContext = context;
            }

            @Override
            protected void onPreExecute() {
                Ts.r(mContext.getString(R.string.wanka_294));
            }

            @Override
            protected Boolean doInBackground(File... params) {
                // Expects exactly two files: params[0] is the source and params[1] the
                // destination. The Boolean returned by FileUtil.copy selects the success or
                // failure toast in onPostExecute.
                return FileUtil.copy(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                Ts.r(result ? mContext.getString(R.string.wanka_295) : mContext.getString(R.string.wanka_296));
            }
        }
    }
}
