/*
 * Shows the upgrade layout and closes itself when a broadcast with action finish.xx.com arrives.
 * The receiver is registered in onCreate and unregistered in onDestroy, so it only listens while
 * the activity exists.
 */
package com.cymetro.wankasportwristlet.sql;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.cymetro.wankasportwristlet.R;

public class UpgradActivity extends Activity {


    public static final String ACTION_FINISH_XX_COM = "finish.xx.com";
    private MyReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrad);
        mReceiver = new MyReceiver();
        registerReceiver(mReceiver, new IntentFilter(ACTION_FINISH_XX_COM));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // A matching broadcast finishes the activity, and the activity's onDestroy then
            // unregisters this receiver.
            if (intent.getAction().equals(ACTION_FINISH_XX_COM)){
                finish();
            }
        }
    }

}
