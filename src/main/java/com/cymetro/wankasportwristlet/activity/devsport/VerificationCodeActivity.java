/*
 * Pairs a wristband by sending it a random six-digit code and checking that the user types the
 * same code back. onCreate registers two receivers, shows a progress dialog and posts
 * sendPwdRunnable after the BLE send delay. When the send-success broadcast arrives, the dialog
 * closes and a 30-second countdown starts on the handler. A matching entry stores the device
 * address, sends time sync and user info, and finishes with result 1002. A wrong entry, the
 * countdown running out, a disconnect or a back press calls stop(), which resets the proxy and
 * finishes; handler is nulled in onDestroy, so later callbacks check it first.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.Dev_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Send_Time_Sync_Struct;
import com.cymetro.wankasportwristlet.entity.UpgradeInfoEntity;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.view.MyProgressDialog;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;

public class VerificationCodeActivity extends BaseTitleActivity
{
    Random random = new Random();

    TextView verif_chrom;

    /**
     * Only ever cancelled, in stop(), onDestroy and on a correct code, and each cancel is guarded
     * by a null check.
     */
    Timer timer;

    TextView textview;
    EditText edittext;

    LinearLayout verif_btn;

    Button btn;

    MyProgressDialog myprogressdialog;
    MyBroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // These actions reach handleMessage through broadcastReceiver; the code-sent confirmation
        // goes to the separate mReceiver registered just below.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ACTION_INTENT_BLUECONNSUCCESS");
        myIntentFilter.addAction("ACTION_INTENT_BLUECONNFAILES");
        myIntentFilter.addAction("ACTION_BLUEPAIRCONNECTSUCCESS");
        myIntentFilter.addAction("ACTION_BLUE_NEEDPAIRCONNECTSUCCESS");
        myIntentFilter.addAction("ACTION_NEED_FORCE_UPGRADE");
        myIntentFilter.addAction("ACTION_DEVICE_VERSION_OLD");
        broadcastReceiver = new MyBroadcastReceiver(handler);
        registerReceiver(broadcastReceiver, myIntentFilter);

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("ACTION_BOUND_PAIRE_PWD_SEND_SUCCESS");
        registerReceiver(mReceiver, intentfilter);

        // sendPwdRunnable overwrites this value, so the extra matters only if the button is
        // pressed before that runnable runs.
        pwd = getIntent().getIntExtra("pwd", 0);

        setContentView(R.layout.verificationcode_layout);
        this.setTitle(getString(R.string.wanka_274));
        findViews();
        deviceProxy = BleManager.getInstance().Wrist_getDeviceProxy();
        myprogressdialog = new MyProgressDialog(this);
        // The dialog stays up until mReceiver gets the code-sent broadcast.
        myprogressdialog.show();

        // onDestroy removes this callback, so the code is never sent after the activity is gone.
        handler.postDelayed(sendPwdRunnable, BleManager.getSendBleDataDelay());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The listener is registered on every resume but is removed only in stop(), onBackPressed
        // and onDestroy, not in onPause.
        deviceProxy.registerDeviceListener(bleDeviceListener);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // super has already started finishing; stop() then resets the proxy and calls finish
        // again.
        deviceProxy.unRegisterDeviceListener(bleDeviceListener);
        stop();
    }

    @Override
    public void onDestroy()
    {
        // Callbacks are removed before handler is nulled; the countdown and mReceiver test handler
        // for null, so a late tick or broadcast does nothing.
        handler.removeCallbacks(sendPwdRunnable);
        handler.removeCallbacks(countDownRunnable);
        handler = null;
        unregisterReceiver(mReceiver);
        unregisterReceiver(broadcastReceiver);

        deviceProxy.unRegisterDeviceListener(bleDeviceListener);

        if (myprogressdialog != null && myprogressdialog.isShowing())
        {
            myprogressdialog.dismiss();
        }
        if (timer != null)
        {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each branch compares msg.what with the hashCode of an action string. For an old device
     * version, the upgrade list is reset, result 1002 is set, a toast is shown and the activity
     * closes; a forced upgrade resets the same list but stays open.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == "ACTION_DEVICE_VERSION_OLD".hashCode())
            {
                UpgradeInfoEntity u = App.getInstance().getUpgradeInfoEntity();
                // Clearing first leaves exactly the two entries H1 and L1, even when the message
                // arrives more than once.
                u.getDevEntities().clear();

                Dev_Info_Struct e1 = new Dev_Info_Struct(true, "H1");
                Dev_Info_Struct e2 = new Dev_Info_Struct(true, "L1");
                u.addDevEntity(e1);
                u.addDevEntity(e2);

                Intent intent = new Intent(VerificationCodeActivity.this, BluetoothSearchActivity.class);
                // This is the same result code a successful pairing returns; the intent only
                // carries the result and is not started.
                setResult(1002, intent);

                deviceProxy.unRegisterDeviceListener(bleDeviceListener);
                Toast.makeText(VerificationCodeActivity.this, getString(R.string.wanka_275), Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
            else if (msg.what == "ACTION_INTENT_BLUECONNFAILES".hashCode())
            {
                // connection failure needs no handling here
            }
            else if (msg.what == "ACTION_NEED_FORCE_UPGRADE".hashCode())
            {
                UpgradeInfoEntity u = App.getInstance().getUpgradeInfoEntity();
                u.getDevEntities().clear();

                Dev_Info_Struct e1 = new Dev_Info_Struct(true, "H1");
                Dev_Info_Struct e2 = new Dev_Info_Struct(true, "L1");
                App.getInstance().getUpgradeInfoEntity().addDevEntity(e1);
                App.getInstance().getUpgradeInfoEntity().addDevEntity(e2);
            }

            int message = msg.what;
            switch (message)
            {
            case 1:
                break;
            case 2:
                break;

            default:
                break;
            }
        }
    };
    /**
     * Seconds left on the countdown, decremented once per tick and never reset.
     */
    int showtime = 30;
    /**
     * Each tick shows the remaining seconds, decrements the count and reposts itself after 1000
     * ms. The first tick shows 30; after 30 ticks showtime is 0, so the 31st tick, about 30 s
     * after the start, calls stop().
     */
    private Runnable countDownRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (showtime <= 0)
            {
                stop();
            }
            else
            {
                verif_chrom.setText(showtime + getResources().getString(R.string.houyanzhengmawuxiao));
                showtime--;

                if (handler != null && countDownRunnable != null)
                {
                    // Removing before posting keeps at most one tick pending, even if mReceiver
                    // has also posted the runnable.
                    handler.removeCallbacks(countDownRunnable);
                    handler.postDelayed(countDownRunnable, 1000);
                }
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("ACTION_BOUND_PAIRE_PWD_SEND_SUCCESS"))
            {
                myprogressdialog.dismiss();

                if (handler != null)
                {
                    // Restarts the pending tick. Because showtime is not reset, a repeated
                    // broadcast continues the count from where it is.
                    handler.removeCallbacks(countDownRunnable);
                    handler.post(countDownRunnable);
                }
            }
        }
    };
    BleDeviceProxy deviceProxy = null;
    int pwd = 0;
    /**
     * Runs once, after the send delay. It replaces pwd with the code that the button handler
     * compares against.
     */
    private Runnable sendPwdRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // six-digit pairing code
            SecureRandom rd = new SecureRandom();
            // nextInt(1000000) returns 0..999999, and the loop rejects anything below 100000, so
            // pwd is always 100000..999999. This matters because the check compares ""+pwd
            // textually: a value like 42 would need the two-character entry "42", not six digits.
            do
            {
                pwd = rd.nextInt(1000000);
            } while (pwd < 100000);
            // Only the fact of sending is logged, not the code itself.
            Log.d("rd65", "pwd sent");
            BleManager.getInstance().getSendHelper().sendFirstPairePwd(pwd);
        }
    };

    private BleDeviceProxy.BleDeviceListener bleDeviceListener = new BleDeviceProxy.BleDeviceListener()
    {

        @Override
        public void writeDataToDeviceTimeout(BleDeviceProxy targetProxy)
        {

        }

        @Override
        public void writeDataToDeviceFinish(BleDeviceProxy targetProxy, boolean success)
        {

        }

        @Override
        public void deviceDisconnected(BleDeviceProxy targetProxy)
        {
            // Losing the connection ends the pairing screen.
            stop();
        }

        @Override
        public void deviceConnectOk(BleDeviceProxy targetProxy)
        {
        }

        @Override
        public void didRecvDataFromDevice(BleDeviceProxy fromDeviceProxy, byte[] data)
        {
        }

        @Override
        public void deviceConnecting(BleDeviceProxy targetProxy)
        {
        }

        @Override
        public void bleDeviceFound(BleDeviceProxy srcProxy, BluetoothDevice device)
        {
        }

    };

    /**
     * This is the common exit for failure and cancel paths. It unregisters the listener, resets
     * the proxy, cancels the timer if one exists, then finishes; it is also reached again from
     * onBackPressed after super.
     */
    private void stop()
    {
        deviceProxy.unRegisterDeviceListener(bleDeviceListener);
        deviceProxy.reset();

        if (timer != null)
        {
            timer.cancel();
        }
        finish();
    }

    private void findViews()
    {
        verif_chrom = (TextView) findViewById(R.id.verif_chrom);
        edittext = (EditText) findViewById(R.id.verif_edittext);
        verif_btn = (LinearLayout) findViewById(R.id.verif_btn);
        textview = (TextView) findViewById(R.id.verif_text);

        verif_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The comparison is exact: spaces or any other difference send the user to stop(),
                // so there is only one attempt.
                if (("" + pwd).equals(edittext.getText().toString()))
                {
                    if (timer != null)
                    {
                        timer.cancel();
                    }
                    Intent intent = new Intent(VerificationCodeActivity.this, BluetoothSearchActivity.class);
                    setResult(1002, intent);
                    // The address comes from proxy instance 1. With no device, storage is skipped,
                    // but time sync and user info are still sent.
                    BluetoothDevice targetDevice = BleDeviceProxy.getInstance(1).getDevice();
                    if (targetDevice != null)
                    {
                        // The address is kept both in preferences slot 1 and in the user's
                        // database record.
                        SharedPreferenceUtils.getInstance().setBlueToothAddress(1,
                                targetDevice.getAddress());

                        App.getInstance().getUserInfo().setBlue_address(targetDevice.getAddress());
                        UserInfoDao.updateDBUserInfoAllByUserid(App.getInstance().getUserInfo());
                    }
                    // Sent in this order, and only after the address has been stored.
                    BleManager.getInstance().getSendHelper().sendTimeSync(new Send_Time_Sync_Struct());
                    BleManager.getInstance().getSendHelper().sendUserInfo();
                    BleManager.getInstance().getSendHelper().setEnableGsDataTrans(true);

                    // This path finishes without stop(), so the proxy is not reset; the listener
                    // is removed later in onDestroy.
                    finish();
                }
                else
                {
                    stop();
                }
            }
        });
    }

}
