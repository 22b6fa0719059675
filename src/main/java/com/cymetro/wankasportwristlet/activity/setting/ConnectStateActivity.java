/*
 * Logs Bluetooth connection success and failure broadcasts as timestamped lines in a list. In
 * onCreate, a MyBroadcastReceiver is registered for the two action strings and given
 * processHandler. processHandler expects msg.what to equal the hashCode of an action string,
 * appends a line only when the state changes, and refreshes the adapter. The receiver is
 * unregistered in onDestroy.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.ArrayList;

public class ConnectStateActivity extends Activity {

    private ArrayList<String> strings = new ArrayList<>();
    private ListView list_view;
    /**
     * 0 means nothing logged yet, 1 means the last logged event was a success, and 2 means it was
     * a failure. A repeat of the same event adds no line.
     */
    private int connectState = 0;
    private MyAdapter myAdapter = new MyAdapter();
    private MyBroadcastReceiver myBroadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_state);
        list_view = (ListView) findViewById(R.id.list_view);
        list_view.setAdapter(myAdapter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_INTENT_BLUECONNSUCCESS");
        intentFilter.addAction("ACTION_INTENT_BLUECONNFAILES");
        myBroadcastReceiver = new MyBroadcastReceiver(processHandler);
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }

    Handler processHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A message whose what matches neither action hash adds nothing, but the list is still
            // refreshed.
            if(msg.what == "ACTION_INTENT_BLUECONNSUCCESS".hashCode()){
                L.life("连接成功广播");
                if(connectState!=1) {
                    connectState = 1;
                    // Example: success, success, failure gives two lines, because the second
                    // success finds connectState already at 1.
                    strings.add(TimeUtil.getNowString() + "  >>>>>蓝牙连接成功 YYYY\n") ;
                }
            }else if(msg.what == "ACTION_INTENT_BLUECONNFAILES".hashCode()){
                if(connectState!=2) {
                    connectState = 2;
                    strings.add(TimeUtil.getNowString() + "  >>>>>蓝牙连接失败 XXXX\n");
                }
            }
            myAdapter.notifyDataSetChanged();
        }
    };



    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return strings.size();
        }

        @Override
        public Object getItem(int position) {
            return strings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder viewHoder;
            if (convertView == null){
                // Rows reuse the item_sleep_data layout and its text view. The holder saves the
                // findViewById lookup when a view is recycled.
                convertView = LayoutInflater.from(ConnectStateActivity.this).inflate(R.layout.item_sleep_data,parent,false);
                viewHoder = new ViewHoder();
                viewHoder.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(viewHoder);
            }else {
                viewHoder = (ViewHoder) convertView.getTag();
            }
            //刷新绑定数据
            viewHoder.textView.setText(strings.get(position));
            return convertView;
        }

        class ViewHoder{
            TextView textView;
        }

    }


}
