/*
 * Shows a body scale reading as a BMI label plus six bar columns (fat, calorie, water, muscle,
 * visceral fat, skeleton), each a ScaleViewItem fed a name, a value, a normal-range string, a bar
 * height and a status code. setScaleData is the entry point: with a reading it rounds the six
 * values, asks BodyHealthInfo for each status and scales each value into a pixel bar height taken
 * from this view's own height; without one it shows placeholder bars. The name, value, range,
 * status and height collections are all indexed in the order of the array_scale_name resource, so
 * they must stay aligned. When the view has no height yet, filling the bars waits for the next
 * global layout pass.
 */
package com.cymetro.wankasportwristlet.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.BodyHealthInfo;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.RangeKeyValue;
import com.cymetro.wankasportwristlet.util.StartEndPercent;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.Util;
import com.cymetro.wankasportwristlet.util.WeightUnit;

import java.util.ArrayList;

public class ScaleView extends LinearLayout{
	Context mContext;

	TextView tv_scale_data_null,tv_scale_bmi,tv_scale_type,
	tv_scale_low,tv_scale_normal,tv_scale_high;
	
	/**
	 * The six bar columns, index 0 fat through index 5 skeleton, matching every per-item array
	 * below.
	 */
	ScaleViewItem mItemFat,mItemCalorie,mItemWater,mItemMuscle,mItemVisceralFat
	,mItemSkeleton;
	
	//BMI range
	public static final Double sBMI[] = {0d,18.5d,25d,30d,35d};
	//BMI and bmi string value range
	static RangeKeyValue<Double, Integer> sBMIStr = 
			new RangeKeyValue<Double, Integer>(sBMI, new Integer[]{R.string.not_data,R.string.weight_low,
		R.string.weight_normal_2,R.string.weight_height_1,R.string.weight_height_2,
		R.string.weight_height_3});
	//BMI and bmi color value range
	static RangeKeyValue<Double, Integer> sBMIColor = 
			new RangeKeyValue<Double, Integer>(sBMI, new Integer[]{R.color.gray_d1,R.color.weight_low,
		R.color.weight_normal,R.color.weight_height,R.color.weight_height,
		R.color.weight_height});
	
	public ScaleView(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Only this constructor inflates scale_view and binds the children. It ends by drawing the
	 * empty-state placeholders so the bars show names and normal ranges before any reading
	 * arrives.
	 */
	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		View view = LayoutInflater.from(mContext).inflate(R.layout.scale_view, this, true);
		
		tv_scale_data_null = (TextView)view.findViewById(R.id.tv_scale_data_null);
		tv_scale_bmi = (TextView)view.findViewById(R.id.tv_scale_bmi);
		tv_scale_type = (TextView)view.findViewById(R.id.tv_scale_type);
		tv_scale_low = (TextView)view.findViewById(R.id.tv_scale_low);
		tv_scale_normal = (TextView)view.findViewById(R.id.tv_scale_normal);
		tv_scale_high = (TextView)view.findViewById(R.id.tv_scale_high);
		
		mItemFat = (ScaleViewItem)view.findViewById(R.id.mScaleViewItem_fat);
		mItemCalorie = (ScaleViewItem)view.findViewById(R.id.mScaleViewItem_calorie);
		mItemWater = (ScaleViewItem)view.findViewById(R.id.mScaleViewItem_water);
		mItemMuscle = (ScaleViewItem)view.findViewById(R.id.mScaleViewItem_muscle);
		mItemVisceralFat = (ScaleViewItem)view.findViewById(R.id.mScaleViewItem_visceral_fat);
		mItemSkeleton = (ScaleViewItem)view.findViewById(R.id.mScaleViewItem_skeleton);
		
		addItemView(false);
	}
	
	
    /**
     * set ScaleData 
     * @param scale
     * @param isAnim
     */
    public void setScaleData(BodyFat scale , boolean isAnim){

    	// In the layout editor nothing is drawn, since normalInfo adds no ranges there and the
    	// item calls would index an empty list.
    	if(isInEditMode())return;
    	
    	// -1 remains the BMI when scale is null, and that value is what the label and colour
    	// lookups at the end receive.
    	double bmi = -1d; 
    	if(scale!=null){
    		bmi = scale.getBmi();
    		// The empty-data hint is hidden only while it is showing, so its fade-out animation is
    		// attached once rather than on every new reading.
    		if(tv_scale_data_null.getVisibility() == View.VISIBLE){
        		tv_scale_data_null.setVisibility(View.GONE);
        		tv_scale_data_null.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.view_alpha_out));
        	}
    		// bmi is concatenated as a double, so 22.5 reads "BMI 22.5" and a whole 22 reads "BMI
    		// 22.0".
    		tv_scale_bmi.setText("BMI "+bmi);
    		addItemView(scale,isAnim);
    	}else{
    		tv_scale_data_null.setVisibility(View.VISIBLE);
    		tv_scale_bmi.setText("BMI 0" );
    		addItemView(isAnim);
    	}
    	
    	// sBMIStr and sBMIColor share the five sBMI boundaries and each pairs them with six
    	// resources, so one bmi picks matching text and colour; the colour lookup yields a
    	// resource id that getColor resolves.
    	tv_scale_type.setText(sBMIStr.getValue(bmi)); 
    	tv_scale_type.setTextColor(getResources().getColor(sBMIColor.getValue(bmi)));
	}
    
	

	//region add init item
	private void addItemView(BodyFat scale, boolean isAnim){
		// Ranges, names, rounded values and status codes are computed right away; only the bar
		// heights need the laid-out height, so only setItemView is put off.
		ArrayList<String> scope = getScope(scale.sex, scale.age, scale.weight);
		final String[] name = mContext.getResources().getStringArray(R.array.array_scale_name); 
		final double[] itemData = getItemData(scale);
		final int[] dataType = getDataType(scale);
		// Before the first layout getHeight() is 0 and every bar would end at the clamped limit,
		// so a one-shot listener waits for layout. Any listener still pending is removed first, so
		// when several readings arrive before layout only the latest one is applied.
		if(getHeight()==0){
			getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
			mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					setItemView(scope, name, itemData,dataType, isAnim);
					// The listener removes itself after its first callback so later layout passes
					// do not redraw the bars with old data.
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			};
			getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
		}else{
			setItemView(scope, name, itemData, dataType,isAnim);
		}
	}
	/** ViewTreeObserver */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
	
	
	/**
	 * 无数据的时候加载
	 * @param isAnim
	 */
	private void addItemView(boolean isAnim){
		
		if(isInEditMode())return;
		
		ArrayList<String> scope = getScope();
		
		final String[] name = mContext.getResources().getStringArray(R.array.array_scale_name);
		
		// Placeholders: a value of 0 makes ScaleViewItem show "0" on the empty background, height
		// -2 equals LayoutParams.WRAP_CONTENT so the bar wraps its text, and status 3 is passed
		// although the zero value already picks the background.
		mItemFat.setTextItem(name[0],0,scope.get(0),-2,3,isAnim);
		mItemCalorie.setTextItem(name[1],0,scope.get(1),-2,3,isAnim);
		mItemWater.setTextItem(name[2],0,scope.get(2),-2,3,isAnim);
		mItemMuscle.setTextItem(name[3],0,scope.get(3),-2,3,isAnim);
		mItemVisceralFat.setTextItem(name[4],0,scope.get(4),-2,3,isAnim);
		mItemSkeleton.setTextItem(name[5],0,scope.get(5), -2, 3,isAnim);
	}
	
	private void setItemView(ArrayList<String> scope, String[] name,double[] itemData,int[] dataType, boolean isAnim){
		// Heights use the current getHeight(), which addItemView has made sure is non-zero.
		ArrayList<Integer> viewHeight = getViewHeight(itemData, getHeight());
		
		mItemFat.setTextItem(name[0],itemData[0],scope.get(0),viewHeight.get(0),dataType[0],isAnim);
		// Calorie is cast to int and shown with 0 decimals, so 1450.6 becomes 1450 by truncation
		// before formatting.
		mItemCalorie.setTextItem(name[1],
				(int)itemData[1],scope.get(1),
				viewHeight.get(1),dataType[1],isAnim,0);
		mItemWater.setTextItem(name[2],itemData[2],scope.get(2),
				viewHeight.get(2),dataType[2],isAnim);
		mItemMuscle.setTextItem(name[3],itemData[3],scope.get(3),
				viewHeight.get(3),dataType[3],isAnim);
		mItemVisceralFat.setTextItem(name[4],itemData[4],scope.get(4),
				viewHeight.get(4),dataType[4],isAnim);
		mItemSkeleton.setTextItem(name[5],itemData[5],scope.get(5),
				viewHeight.get(5),dataType[5],isAnim);
	}
	
	/**
	 * 获取各个参数正常值所在的区间，
	 * 用于显示具体的区间信息
	 * @param sex 性别
	 * @param age 年龄
	 * @param weight 体重
	 * @return
	 */
	private ArrayList<String> getScope(int sex,int age,double weight){
		ArrayList<String> scope = new ArrayList<String>();
		
		normalInfo(scope); 
		
		return scope;
	}

	/**
	 * 年龄的对应分类。目前分为三个阶段
	 * @param age
	 * @return
	 */
	private int getAgeType(int age){
		// Ages under 20 give 1, ages 21 to 39 give 0, and every other age, including 20 and
		// anything from 40 up, gives 2.
		return age < 20 ? 1
				: age > 20 && age < 40 ? 0 : 2;
	}


	/**
	 * Appends the six normal ranges in bar order, each as "low~\nhigh" plus a unit so it wraps
	 * onto two lines under the bar. Calorie bounds are cut to whole kcal, skeleton uses WeightUnit
	 * number formatting and unit string, and the rest print raw doubles with "%". In edit mode the
	 * list stays empty.
	 */
	private void normalInfo(ArrayList<String> scope) {
		
		if (isInEditMode()) return;
		
		{
			double[] normalInfo = BodyHealthInfo.getFatNormalInfo();
			// For example, bounds 10.0 and 20.0 give "10.0~\n20.0%".
			scope.add(normalInfo[0] + "~\n" + normalInfo[1] + "%");
		}
		{
			double[] normalInfo = BodyHealthInfo.getCalorieNormalInfo();
			scope.add((int)normalInfo[0] + "~\n" + (int)normalInfo[1] + "kcal");
		}
		{
			double[] normalInfo = BodyHealthInfo.getWetNormalInfo();
			scope.add(normalInfo[0] + "~\n" + normalInfo[1] + "%");
		}
		{
			double[] normalInfo = BodyHealthInfo.getMuscleNormalInfo();
			scope.add(normalInfo[0] + "~\n" + normalInfo[1] + "%");
		}
		{
			double[] normalInfo = BodyHealthInfo.getEntrailsFatNormalInfo();
			scope.add(normalInfo[0] + "~\n" + normalInfo[1] + "%");
		}
		{
			double[] normalInfo = BodyHealthInfo.getSkeletonNormalInfo();
			scope.add(WeightUnit.getNumStr1(normalInfo[0]) + "~\n"
					+ WeightUnit.getNumStr1(normalInfo[1]) + WeightUnit.getUnitStr());
		}
	}

	private ArrayList<String> getScope(){
		ArrayList<String> scope = new ArrayList<String>();
		
		normalInfo(scope);
		
		return scope;
	}
	
	
	private double[] getItemData(BodyFat scale){
		// Rounding to one decimal here means the bar text and the bar height both use the rounded
		// number.
		final double[] itemData = new double[]{
				//body fat
				Util.round1(scale.fat), 
				//基础代谢量
				Util.round1(scale.calorie),
				//body wet
				Util.round1(scale.wet),
				//肌肉量
				Util.round1(scale.muscle),
				//内脏脂肪率
				Util.round1(scale.entrails_fat),
				//骨骼
				Util.round1(scale.skeleton)};
		return itemData;
	}
	private int[] getDataType(BodyFat scale){
		// The first argument chooses which measure BodyHealthInfo grades; the result becomes the
		// item's status code, which ScaleViewItem turns into one of four bar backgrounds.
		final int[] dataType = new int[]{
				//body fat
				BodyHealthInfo.getBodyHealthInfo(3, scale.fat), 
				//基础代谢量
				BodyHealthInfo.getBodyHealthInfo(1, scale.calorie),
				//body wet
				BodyHealthInfo.getBodyHealthInfo(4, scale.wet),
				//肌肉量
				BodyHealthInfo.getBodyHealthInfo(5, scale.muscle),
				//内脏脂肪率
				BodyHealthInfo.getBodyHealthInfo(6, scale.entrails_fat),
				//骨骼
				BodyHealthInfo.getBodyHealthInfo(2, scale.skeleton)};
		return dataType;
	}
	
	
	/**
	 * 用控件的高减去文字区域（75sp）和上下内边距，得到柱子的最大高度，
	 * 然后将各数值按区间通过StartEndPercent转换为对应的柱高。
	 * 卡路里按（0~最大值）、骨骼按（0~10）转换，其余按（0~100）转换。
	 * 
	 * @param itemData 各项数值
	 * @param totalHeight 控件的高
	 * @return
	 */
	private ArrayList<Integer> getViewHeight(double[] itemData,int totalHeight){
		ArrayList<Integer> viewHeight = new ArrayList<Integer>();
		//Set the maximum height of the pillar 
		int max = totalHeight - Util.sp2px(75f) 
				- getPaddingTop()
				- getPaddingBottom();
		//Set the minimum height of the pillar
		int min = Util.sp2px(20f);
		// The calorie scale depends on the current member's age and sex, not on the reading being
		// shown.
		Member mm = MemberManager.getCurMember();
		StartEndPercent stepSE = new StartEndPercent(min, max);
		StartEndPercent defSE = new StartEndPercent(0f, 100f);
		StartEndPercent calorieSE = new StartEndPercent(0f, 
				(float) BodyHealthInfo.getCalorieMax(mm.getAge(), mm.getSex()));
		StartEndPercent skeletonSE = new StartEndPercent(0f, 10f);
		int height;
		// With min 60 and max 460 pixels, a water value of 50 sits halfway through 0..100 and
		// gives a bar of about 260 pixels.
		for (int i = 0; i < itemData.length; i++) {
			final float data = (float) itemData[i];
				switch (i) {
					case 1 :
						height = Util.round0(stepSE.getValue(calorieSE.getPercent(data)));
						break;
					case 5 :
						height = Util.round0(stepSE.getValue(skeletonSE.getPercent(data)));
						break;
					default :
						height = Util.round0(stepSE.getValue(defSE.getPercent(data)));
						break;
				}
			
			// The clamp keeps every bar within min..max, so a value past the end of its range ends
			// at max; if the view is so short that max falls below min, every bar gets max.
			viewHeight.add(Math.min(Math.max(min, height), max));
		}
		return viewHeight;
	}
	
	/**
	 * 最坏确保返回一个真实的值
	 * @return
	 */
	public int getHeightAnyTime() {
		// Returns the laid-out height when there is one, otherwise the measured height. If nothing
		// has measured the view yet, it first measures the activity's content root (or this view
		// when the context is not an Activity) and logs how long that took, so the measured height
		// is filled in.
		final int totalHeight;
		if (getHeight() == 0) {
			if (getMeasuredHeight() == 0) {
				// 尚未测量时主动测量，并记录测量耗时
				long enterTime = System.currentTimeMillis();
				View mInitView;
				if (getContext() instanceof Activity) {
					mInitView = ((Activity) getContext()).findViewById(android.R.id.content);
				} else {
					mInitView = this;
				}
				// A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the views report their
				// natural sizes.
				mInitView.measure(0, 0);
				L.p("测量耗时:" + TimeUtil.deltaTime(enterTime));
			}
			totalHeight = getMeasuredHeight();
		} else {
			totalHeight = getHeight();
		}
		return totalHeight;
	}

}
