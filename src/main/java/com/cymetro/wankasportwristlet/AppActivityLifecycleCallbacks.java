/*
 * Counts the app's activities that are between onStart and onStop, and sends a broadcast limited
 * to this app's package when that count leaves zero (foreground) or returns to zero (background).
 * Every lifecycle callback also logs the activity's simple class name through
 * L.pActivityLifecycle. Android delivers these callbacks on the main thread, so the counter is not
 * updated from several threads.
 */
package com.cymetro.wankasportwristlet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cymetro.wankasportwristlet.util.L;

public class AppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of started but not yet stopped activities. When switching screens the incoming
     * activity starts before the outgoing one stops, so the count stays above zero: A started (1),
     * B started (2), A stopped (1).
     */
    private int mVisibleActivityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        L.pActivityLifecycle(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        L.pActivityLifecycle(activity.getClass().getSimpleName());
        Log.d("rd96","onActivityStarted   mVisibleActivityCount::"+mVisibleActivityCount);
        // Checked before the increment, so only the 0→1 step sends the foreground broadcast;
        // opening a second activity does not send it again.
        if (mVisibleActivityCount == 0) {
            L.p(activity.getPackageName() + "进入前台");
            sendPrivateBroadcast(activity, "ACTION_APP_DID_ENTER_FORGROUND");
        }

        mVisibleActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        L.pActivityLifecycle(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        L.pActivityLifecycle(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        L.pActivityLifecycle(activity.getClass().getSimpleName());
        Log.d("rd96","onActivityStopped mVisibleActivityCount::"+mVisibleActivityCount);
        // Decrement first, then test: the last started activity stopping takes the count from 1 to
        // 0 and sends the background broadcast once.
        mVisibleActivityCount--;
        if (mVisibleActivityCount == 0) {
            L.p(activity.getPackageName() + "进入后台");
            sendPrivateBroadcast(activity,"ACTION_APP_DID_ENTER_BACKGROUND_1MIN");

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        L.pActivityLifecycle(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        L.pActivityLifecycle(activity.getClass().getSimpleName());
    }


    /**
     * Limits the given intent to this app's package so only receivers in this package get it;
     * setPackage changes the caller's intent object itself.
     */
    private void sendPrivateBroadcast(Context context,Intent intent){
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /**
     * Builds a fresh intent for the action and delivers it to this package's receivers only.
     */
    private void sendPrivateBroadcast(Context context,String action){
        Intent intent = new Intent(action);
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }


}
