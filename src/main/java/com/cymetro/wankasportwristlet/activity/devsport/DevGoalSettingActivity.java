/*
 * Lets the user pick a daily step goal and a sleep goal with two sliders and saves each choice at
 * once. Each slider reports its raw progress through resultBack, tagged STEP_DATA or SLEEP_DATA.
 * The progress is offset by the minimum and rounded by check() to whole or half units (500 steps,
 * 900 seconds of sleep). The result is written to shared preferences through Goal, and the slider
 * is moved back to the rounded value. Sleep is counted in seconds and shown as hours and minutes
 * by remainTimeStr.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.DataListener;
import com.cymetro.wankasportwristlet.entity.GoalEntity;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.view.UserMyAimSlider;

public class DevGoalSettingActivity extends BaseTitleActivity  implements DataListener{
	public final static int UPDATE_GOAL_SUCCESS = 1;
	public final static int GET_GOAl_SUCCESS=2;
	
	private UserMyAimSlider user_my_aim_stepSlider;
	private TextView user_my_aim_stepTag;
	private UserMyAimSlider user_my_aim_sleepSlider;
	private TextView user_my_aim_sleepTag;
	private GoalEntity goal = new GoalEntity();
	Goal myGoal;
	
	/**
	 * Sleep bounds in seconds: 18000 to 36000 is 5 to 10 hours; slider progress is measured from
	 * the minimum.
	 */
	public final static int MIN_SLEEP_DATA = 18000;
	public final static int MAX_SLEEP_DATA = 36000;
	
	/**步数的值**/
	public final static int STEP_DATA = 1;
	/**睡眠的值**/
	public final static int SLEEP_DATA = 2;	
	/**
	 * Step bounds; slider progress 0 corresponds to 2000 steps.
	 */
	public final static int MIN_STEP_DATA = 2000;   //最小步数
	public final static int MAX_STEP_DATA = 20000;  //最大步数
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_dev_goal_setting);
		
		setTitle(getString(R.string.wanka_267));
			
		myGoal = new Goal();
		findView();
				
		setDefaultDisplay(myGoal);
		
		
	}

	
	@Override
	protected void onRightBtnClick() {
		
		super.onRightBtnClick();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	public void findView() {
		
		user_my_aim_stepSlider = (UserMyAimSlider) findViewById(R.id.user_my_aim_stepSlider);
		user_my_aim_stepSlider.setDataListener(this,STEP_DATA);
		user_my_aim_stepSlider.setValue(18000);
		user_my_aim_sleepSlider = (UserMyAimSlider) findViewById(R.id.user_my_aim_sleepSlider);
		user_my_aim_sleepSlider.setValue(18000);
		user_my_aim_sleepSlider.setIv_item(R.drawable.sleep_long_thumb_bkg);
		user_my_aim_sleepSlider.setIv_progress(R.drawable.sleep_long_full_bkg);
    	user_my_aim_sleepSlider.setIv_background(R.drawable.sleep_long_bkg);
    	user_my_aim_sleepSlider.setDataListener(this,SLEEP_DATA);	
		user_my_aim_stepTag = (TextView) findViewById(R.id.user_my_aim_stepTag);
		user_my_aim_sleepTag = (TextView) findViewById(R.id.user_my_aim_sleepTag);		

	}

	private void showSportDate(int step_progress) {
		int sport_step_data = step_progress + MIN_STEP_DATA;
		// Rounds in thousands of steps: progress 5230 gives 7230, 7.23 rounds down to 7.0, so 7000
		// is saved and the slider moves to 5000.
		myGoal.setSport_goal((int)(1000*check(sport_step_data / 1000.0)));
		user_my_aim_stepSlider.setProgress(myGoal.getSport_goal()-MIN_STEP_DATA);
		user_my_aim_stepTag.setText(myGoal.getSport_goal() + getString(R.string.wanka_80));
	}

	private void showSleepDate(int sleep_progress) {
		int sleep_data = sleep_progress + MIN_SLEEP_DATA;
		
		// Rounds in units of 1800 s: progress 10000 gives 28000, 15.56 becomes 15.5, so 27900 s is
		// saved and shown as 7 hours 45 minutes.
		myGoal.setSleep_goal((int)(1800*check(sleep_data / 1800.0)));
		user_my_aim_sleepSlider.setProgress(myGoal.getSleep_goal()-MIN_SLEEP_DATA);
		
		String s = remainTimeStr(myGoal.getSleep_goal());

		user_my_aim_sleepTag.setText(s);
	}
	

	
	/**
	 * Positions both sliders and labels from the stored goals, with the same minimum offsets the
	 * progress handlers use.
	 */
	private void setDefaultDisplay(Goal goal) {
		user_my_aim_stepSlider.setProgress(goal.getSport_goal()-MIN_STEP_DATA);
		user_my_aim_sleepSlider.setProgress(goal.getSleep_goal()-MIN_SLEEP_DATA);
		String s = goal.getSport_goal() +getResources().getString(R.string.bu);
		user_my_aim_stepTag.setText(s);
		
		String sleep = remainTimeStr(goal.getSleep_goal());
		
		user_my_aim_sleepTag.setText(sleep);
	}
	
    /**
     * Splits seconds into hours and minutes; 5 minutes or less shows as 0, and 55 or more rounds
     * up to the next hour, e.g. 28500 s (7 h 55 min) shows as 8 h 0 min.
     */
    public String remainTimeStr(int goal) {
        int hour = goal / 60 / 60;
        int mins = goal / 60 % 60;
        
        if (mins<=5) {
        	mins=0;
        }
        if (mins>=55) {
        	hour++;
        	mins=0;
        }

        String time =hour + getString(R.string.wanka_38)+mins + getString(R.string.wanka_39);
        return  time;
	}
    
    
    /**
     * Snaps to the nearest half: under .4 above the floor rounds down, within .3 of the ceiling
     * rounds up, anything else becomes .5; e.g. 7.2 gives 7, 7.5 gives 7.5, 7.8 gives 8, and a
     * whole number stays unchanged.
     */
    private double check(double f){
        
        double f1 = Math.ceil(f);  
        double f2 = Math.floor(f);
        if (f > f2 && f < (f2 + 0.4)) {  
            return f2;
        } else if (f >= (f1 - 0.3) && f <= f1) {  
            return f1;
        }  
        return f2 + 0.5;
    }


	/**
	 * msg.obj carries the slider progress as an Integer; any other message type is ignored.
	 */
	@Override
	public void resultBack(Message msg) {
        switch (msg.what) {
	        case STEP_DATA:
			int step_progress = (Integer) msg.obj;
			showSportDate(step_progress);
			break;
		    case SLEEP_DATA:
			int sleep_progress = (Integer) msg.obj;
			showSleepDate(sleep_progress);
			break;	
		}
        
		
	}
	
	/**
	 * Holds no state; every get and set goes straight to the SharedPreferenceUtils singleton, so
	 * each slider change is saved immediately.
	 */
	class Goal{
		
		public void setSport_goal(int sport_goal) {			
			SharedPreferenceUtils.getInstance().setSportGoal(sport_goal);
		}
		public int getSport_goal(){
			return SharedPreferenceUtils.getInstance().getSportGoal();
		}
		
		public int getSleep_goal(){
			return SharedPreferenceUtils.getInstance().getSleepGoal();
		}
	 
		public void setSleep_goal(int sleep_goal) {
			SharedPreferenceUtils.getInstance().setSleepGoal(sleep_goal);
		}

	}


	
}
