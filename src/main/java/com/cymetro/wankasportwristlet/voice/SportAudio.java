/*
 * Plays a queue of AudioItem clips from the app's assets one after another through a single
 * MediaPlayer. The shared instance must get a Context through setContext before any play call,
 * since playNext opens each clip with the AssetManager taken from it. play resets state, copies
 * the list and calls playNext; onPrepared starts the clip and records its start time and duration.
 * onCompletion then advances curPlayIndex and posts playNext on the Handler after any time still
 * remaining, or resets after the last clip. Each play call stops whatever is playing, so a newer
 * prompt replaces an unfinished one.
 */
package com.cymetro.wankasportwristlet.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class SportAudio implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener {

    private static SportAudio instance = null;

    /**
     * The instance is created lazily, and its Handler is built with it, so the first call needs a
     * thread with a Looper, and delayed steps run on that thread.
     */
    public static SportAudio instance(){
        if(instance==null){
            instance =  new SportAudio();
        }
        return instance;
    }

    private Context context;
    public void setContext(Context context){
        this.context = context;
        assetManager = context.getAssets();
    }
    /**
     * Queue for the current play call; curPlayIndex points at the clip now loading or playing.
     */
    private List<AudioItem> audioIdList=new ArrayList<AudioItem>();
    private MediaPlayer mediaPlayer=null;
    private int curPlayIndex=0;
    private AssetManager assetManager = null;
    /**
     * Reported length of the current clip and its start time; both stay 0 until onPrepared runs,
     * which makes onCompletion's delay 0.
     */
    private int curDuaration=0;
    private long startTimeMs=0;

    private Handler handler = new Handler();
    private Runnable delayPlayRunnable = new Runnable() {
        @Override
        public void run() {
            playNext();
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Before the last clip, the index advances and the next step is scheduled; after the last
        // clip everything is cleared, so a later play starts from index 0.
        if(curPlayIndex < audioIdList.size()-1) {
            // Wait for whatever remains of the clip's reported duration before the next one
            long delay = System.currentTimeMillis()-startTimeMs;
            // A clip reporting 800 ms that completes after 600 ms waits 200 ms more; if it ran
            // past its length, or startTimeMs is 0 after a failed open, the next clip starts at
            // once.
            if(delay<curDuaration){
                delay = curDuaration - delay;
            }else{
                delay = 0;
            }
            if(delay<0){
                delay =0;
            }
            curPlayIndex++;
            handler.postDelayed(delayPlayRunnable,delay);
        }else {
            reset();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a prepared event from a player that playNext has since replaced.
        if (mp == mediaPlayer) {
            startTimeMs = System.currentTimeMillis();
            curDuaration = mediaPlayer.getDuration();
            mediaPlayer.start();
        }
    }
    private boolean isPlayIng;

    private void playNext() {

        // Cancels any pending advance so the step isn't run twice, then releases the previous
        // player before a new one is made.
        handler.removeCallbacks(delayPlayRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            curDuaration = 0;
            startTimeMs = 0;
        }
        AudioItem audioItem = null;
        // An index past the end, as with an empty list, leaves nothing playing.
        if(curPlayIndex<audioIdList.size()){
            audioItem = audioIdList.get(curPlayIndex);
        }

        if(audioItem!=null){
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            String playableId =audioItem.toPlayAbleId();
            try {
                AssetFileDescriptor descriptor =assetManager.openFd(playableId);
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(),descriptor.getDeclaredLength());
                descriptor.close();
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                // A clip that can't be opened or prepared is skipped: onCompletion moves to the
                // next item, or resets after the last one.
                onCompletion(mediaPlayer);
            }
        }
    }

    /**
     * Items are copied into the internal list, so later changes to the caller's list don't touch
     * the queue.
     */
    public void play(List<AudioItem> audioIdList){
        reset();
        this.audioIdList.addAll(audioIdList);
        playNext();
    }

    /**
     * Stops and releases the player, cancels any pending advance and empties the queue; it can be
     * called at any time, including while idle.
     */
    public void reset(){
        if(mediaPlayer!=null){
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        handler.removeCallbacks(delayPlayRunnable);
        curDuaration=0;
        startTimeMs=0;
        audioIdList.clear();
        curPlayIndex=0;
    }

    /**
     * Each event prompt queues a single clip through play.
     */
    public void play_start_sport(int gender, int lan) {
        List<AudioItem> items= new ArrayList<AudioItem>();
        items.add(AudioItem.buildOne(AudioIDs.audio_id_activity_started,gender,lan));
        play(items);
    }

    public void play_pause_sport(int gender, int lan) {
        List<AudioItem> items= new ArrayList<AudioItem>();
        items.add(AudioItem.buildOne(AudioIDs.audio_id_activity_paused,gender,lan));
        play(items);
    }

    public void play_continue_sport(int gender, int lan) {
        List<AudioItem> items= new ArrayList<AudioItem>();
        items.add(AudioItem.buildOne(AudioIDs.audio_id_activity_resumed,gender,lan));
        play(items);
    }

    /**
     * Reads distance, time, average speed and calories in that order; each number goes through
     * itemsFromNumber, so it is read whole or with two decimals.
     */
    public void play_sport_summary(int gender, int lan,double totalKiloMeter,int totleTimeSeconds,double km_per_h,double calories){
        List<AudioItem> items= new ArrayList<AudioItem>();
        items.add(AudioItem.buildOne(AudioIDs.audio_id_you_have_completed,gender,lan));
        items.addAll(AudioItem.itemsFromNumber(totalKiloMeter,gender,lan));
        items.add(AudioItem.buildOne(AudioIDs.audio_id_kilometer,gender,lan));
        items.add(AudioItem.buildOne(AudioIDs.audio_id_total_time,gender,lan));

        // 3725 seconds splits into 1 hour, 2 minutes and 5 seconds. Hours and minutes are skipped
        // when zero, but seconds are always read, so 120 becomes 2 minute 0 second.
        int hour = totleTimeSeconds/60/60;
        int min = (totleTimeSeconds-hour*60*60)/60;
        int sec = totleTimeSeconds-min*60-hour*60*60;

        if(hour>0){
            items.addAll(AudioItem.itemsFromNumber(hour,gender,lan));
            items.add(AudioItem.buildOne(AudioIDs.audio_id_hour,gender,lan));
        }
        if(min>0){
            items.addAll(AudioItem.itemsFromNumber(min,gender,lan));
            items.add(AudioItem.buildOne(AudioIDs.audio_id_minute,gender,lan));
        }
        items.addAll(AudioItem.itemsFromNumber(sec,gender,lan));
        items.add(AudioItem.buildOne(AudioIDs.audio_id_second,gender,lan));
        items.add(AudioItem.buildOne(AudioIDs.audio_id_average_speed,gender,lan));
        items.addAll(AudioItem.itemsFromNumber(km_per_h,gender,lan));
        items.add(AudioItem.buildOne(AudioIDs.audio_id_kilometers_per_hour,gender,lan));

        items.add(AudioItem.buildOne(AudioIDs.audio_id_calories_burned,gender,lan));
        items.addAll(AudioItem.itemsFromNumber(calories, gender, lan));
        items.add(AudioItem.buildOne(AudioIDs.audio_id_kcal, gender, lan));

        play(items);
    }


    /**
     * Each coaching prompt is a one-clip queue that interrupts any playback in progress.
     */
    public void play_in_persistence_will_amount_to_mark(int gender, int lan){
        List<AudioItem> items= new ArrayList<AudioItem>();
        items.add(AudioItem.buildOne(AudioIDs.audio_id_in_persistence_will_amount_to_mark, gender, lan));
        play(items);
    }
    public void playthe_rhythm_of_this_is_you_want_to_fly(int gender, int lan){
        List<AudioItem> items= new ArrayList<AudioItem>();
        items.add(AudioItem.buildOne(AudioIDs.audio_id_the_rhythm_of_this_is_you_want_to_fly,gender, lan));
        play(items);
    }
    public void play_target_is_close_to(int gender, int lan){
        List<AudioItem> items= new ArrayList<AudioItem>();
        items.add(AudioItem.buildOne(AudioIDs.audio_id_target_is_close_to,gender, lan));
        play(items);
    }
    public void play_you_are_slow(int gender, int lan){
        List<AudioItem> items= new ArrayList<AudioItem>();
        items.add(AudioItem.buildOne(AudioIDs.audio_id_you_are_slow,gender, lan));
        play(items);
    }
    public void play_you_run_have_legs_ah_is_going_to_catch_up_with_the_bolt(int gender, int lan){
        List<AudioItem> items= new ArrayList<AudioItem>();
        items.add(AudioItem.buildOne(AudioIDs.audio_id_you_run_have_legs_ah_is_going_to_catch_up_with_the_bolt,gender, lan));
        play(items);
    }
}
