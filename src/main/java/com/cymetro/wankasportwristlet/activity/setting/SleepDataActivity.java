/*
 * Reads all stored raw sleep records for display. loadData fetches them from SourceSleepDBManager
 * in a background MyAsyncTask. onPostExecute then runs on the main thread, shows the record count
 * and hands the list to SleepAdapter, which fills one two-line row per record.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.common.util.MyAsyncTask;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.Wanka_WristSleepRaw;
import com.cymetro.wankasportwristlet.sql.table.SourceSleepDBManager;

import java.util.List;

/**
 * Debug viewer of the band's raw sleep records stored for the current user, newest first.
 */
public class SleepDataActivity extends Activity {

    private ListView mListView;
    private TextView mCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_data);
        mListView = (ListView) findViewById(R.id.list);
        // The empty view shows whenever the list has no adapter or no rows, so it also covers the
        // time before the load finishes.
        mListView.setEmptyView(findViewById(R.id.empty_view));
        mCountView = (TextView) findViewById(R.id.tv_count);
        // Runs last, because onPostExecute writes mCountView and mListView, which must already be
        // found by then.
        loadData();
    }

    private void loadData() {
        new MyAsyncTask<Void, Void, List<Wanka_WristSleepRaw>>() {
            @Override
            protected List<Wanka_WristSleepRaw> doInBackground(Void... params) {
                return SourceSleepDBManager.getAllSourceSleepInfo();
            }

            @Override
            protected void onPostExecute(List<Wanka_WristSleepRaw> list) {
                // The task can finish after the user has left the screen; in that case the views
                // are left alone.
                if (isFinishing()) {
                    return;
                }
                mCountView.setText(getString(R.string.sleep_data_count, list.size()));
                mListView.setAdapter(new SleepAdapter(list));
            }
        }.executeLocal();
    }

    private class SleepAdapter extends ArrayAdapter<Wanka_WristSleepRaw> {

        SleepAdapter(List<Wanka_WristSleepRaw> list) {
            super(SleepDataActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base ArrayAdapter inflates or reuses simple_list_item_2 and puts the record's
            // toString in text1; both lines are then overwritten below.
            View view = super.getView(position, convertView, parent);
            Wanka_WristSleepRaw raw = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(raw.getStartSecsStr());
            ((TextView) view.findViewById(android.R.id.text2)).setText(getString(R.string.sleep_data_item,
                    raw.getStepsTotalNum(), raw.getWalkTimes(), raw.getSlopeTotalNum(),
                    raw.getNoMotionTotalNum(), raw.getxAxisSameTotalNum(), raw.getDevStatus()));
            return view;
        }
    }
}
