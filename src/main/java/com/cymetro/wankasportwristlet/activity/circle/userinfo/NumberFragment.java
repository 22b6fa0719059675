/*
 * Shows a bottom-sheet date and time picker and hands the chosen values back to the host activity.
 * show() stores the entities passed in and adds the fragment over the activity's decor view.
 * onCreateView reads the five entities from its arguments in a fixed order (year, month, day,
 * hour, minute) and turns them into zero-padded string lists for the three NumberPickerViews. Two
 * tabs reuse the same pickers: three for the date, or two for hour and minute. The selection
 * listeners write into shared string fields, and showpage decides which fields they write. The OK
 * button passes those fields to GetNumberInterface and pops the fragment's back stack entry.
 */
package com.cymetro.wankasportwristlet.activity.circle.userinfo;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.NumberEntity;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.view.NumberPickerView;

import java.util.ArrayList;
import java.util.HashMap;

public class NumberFragment extends Fragment implements View.OnClickListener {

    /**
     * Static and shared by every instance, so each show() call overwrites them for all fragments
     * of this class.
     */
    private static int numberEntityLenght = 0;
    private static int height = 700;
    private static int firstShow = 3;
    private static int sencedShow = 2;
    /**
     * allpage and sencedShow change only when there are more entities than firstShow; otherwise
     * they keep whatever an earlier call set.
     */
    private static int allpage =1;
    private static ArrayList<NumberEntity> arrayList = new ArrayList<>();
    private TextView textview1;
    private TextView textview2;
    /**
     * 1 while the date tab is active and 2 while the time tab is active; the picker listeners use
     * it to choose which fields to write.
     */
    private int showpage = 1;
    /**
     * Keys: shuzu names the entity list in the arguments Bundle and a value list in initData maps;
     * weizhi and chushizhi are used only in initData maps.
     */
    private static String weizhi ="weizhi";
    private static final String BACK_STACK_NAME = "GetNunberFragment";
    private static String shuzu ="shuzu";
    private static String chushizhi="chushizhi";
    private NumberPickerView NumberPickerView1;
    private NumberPickerView NumberPickerView2;
    private NumberPickerView NumberPickerView3;
    private ArrayList<String> monthlist;
    private ArrayList<String> yaerlist;
    private ArrayList<String> daylist;
    private ArrayList<String> hourlist;
    private ArrayList<String> minutelist;
    public interface GetNumberInterface {
        void onGetNumber(String[] result);
    }
    /**
     * Current selections, all held as zero-padded strings such as "05"; OK sends year through
     * minute in that order.
     */
    private String year,month,day,hour,minute ,int6;
    private Button cancel;
    private Button ok;
    private View container;
    private ProgressBar mProgressBar;


    public static void show(Activity activity, int fristshow, NumberEntity... numberEntities) {
        // State is kept in static fields so onCreateView can read it. show() must run before the
        // fragment is created, and each call replaces what the previous call set. The entities
        // also go in the fragment's arguments, so a fragment that the system recreates has them.
        arrayList = new ArrayList<>();
        numberEntityLenght = numberEntities.length;
        firstShow = fristshow;

        // Caps firstShow at 3 because only three pickers exist. Example: show(activity, 3, five
        // entities) gives firstShow 3, allpage 2 and sencedShow 5 - 3 = 2.
        if (firstShow > 3) {
            firstShow = 3;
        } else {
            firstShow = fristshow;
        }
        if(numberEntityLenght >firstShow){
            allpage =2;
            sencedShow=numberEntityLenght-firstShow;
        }
        if (sencedShow > 3) {
            sencedShow = 3;
        }
        for (int i = 0; i < numberEntities.length; i++) {


            NumberEntity numberEntity = numberEntities[i];
            arrayList.add(numberEntity);
        }
        // The decor view gets a known id so it can serve as the container for the fragment
        // transaction below.
        activity.getWindow().getDecorView().setId(R.id.decor_view);
        Bundle bundle = new Bundle();
        bundle.putSerializable(shuzu, arrayList);
        // The four animations cover enter, exit, pop-enter and pop-exit. The transaction is named
        // BACK_STACK_NAME so that close() can pop it by that name.
        activity.getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.from_the_bottom_up,R.animator.from_top_to_bottom,R.animator.from_the_bottom_up,R.animator.from_top_to_bottom)//满第个fragment需要的动画效果
                                .add(R.id.decor_view,
                                        Fragment.instantiate(activity, NumberFragment.class.getName(), bundle))
                .addToBackStack(BACK_STACK_NAME).commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_number, container, false);
        // Reloads the list from the arguments, replacing the static copy, so the views are built
        // from this fragment's own entities.
        arrayList = (ArrayList<NumberEntity>) getArguments().getSerializable(shuzu);
        // A tap on the root view falls through to onClick and closes the picker.
        view.findViewById(R.id.root_view).setOnClickListener(this);

        NumberPickerView1 =(NumberPickerView) view.findViewById(R.id.NumberPickerView1);
        NumberPickerView2 =(NumberPickerView) view.findViewById(R.id.NumberPickerView2);
        NumberPickerView3 =(NumberPickerView) view.findViewById(R.id.NumberPickerView3);

        initNumberPickerView();

        //找到一些控件；
        cancel = FindView.byId(view,R.id.cancel);
        ok = (Button)view.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Giving this view a click listener makes it clickable, so taps on it end there instead of
        // reaching root_view's close handler.
        view.findViewById(R.id.LnL_about).setOnClickListener(this);
        textview1 =(TextView)view.findViewById(R.id.textview1);
        textview2 =(TextView)view.findViewById(R.id.textview2);
        textview1.setOnClickListener(this);
        textview2.setOnClickListener(this);



        yaerlist =new ArrayList<>();
        monthlist =new ArrayList<>();
        daylist =new ArrayList<>();

        hourlist =new ArrayList<>();
        minutelist =new ArrayList<>();
        Log.d("dev","222222222222222222");
        // At least five entities are required from here on; arrayList.get(4) throws if fewer were
        // passed.
        NumberEntity yaerNumberEntity = arrayList.get(0);

        year =addZoo(yaerNumberEntity.getInitValue());

        // The end value is inclusive. For example, start 2000 and end 2003 give "2000" through
        // "2003".
        for(int i = yaerNumberEntity.getStartNumber();i<yaerNumberEntity.getEndNumber()+1;i++ ){
            yaerlist.add(addZoo(i));
        }

        Log.d("dev","2222233333333333333333333333222");
        NumberEntity monthNumberEntity=arrayList.get(1);
       month=addZoo(monthNumberEntity.getInitValue());
        for(int i = monthNumberEntity.getStartNumber();i<monthNumberEntity.getEndNumber()+1;i++ ){
            monthlist.add(addZoo(i));
        }
        NumberEntity dayNumberEntity= arrayList.get(2);
        // The day list ignores the day entity's own range and is rebuilt from the initial year and
        // month. Month "02" in year "2016" gives "01" to "29".
        int iday =getDaysByYearAndMonth(Integer.parseInt(year),Integer.parseInt(month));
        for(int i=1;i<iday+1;i++){
            daylist.add(addZoo(i));
        }
        day =  addZoo(dayNumberEntity.getInitValue());
        NumberEntity hourNumberEntity =arrayList.get(3);
        hour=addZoo(hourNumberEntity.getInitValue());
        for(int i=hourNumberEntity.getStartNumber();i<hourNumberEntity.getEndNumber()+1;i++){
            hourlist.add(addZoo(i));
        }
        NumberEntity minuteNumberEntity  =arrayList.get(4);
        minute=addZoo(minuteNumberEntity.getInitValue());
        // Steps by the entity's interval, with an inclusive end. For example, 0 to 59 with
        // interval 5 gives "00", "05", through "55". The interval must be positive for this loop
        // to end.
        for(int i=minuteNumberEntity.getStartNumber();i<=minuteNumberEntity.getEndNumber();i=i+minuteNumberEntity.getInterval()){
            minutelist.add(addZoo(i));
        }
        Log.d("dev","fdsafdsafdsafdsafdsdsa");
        NumberPickerView1.setData(yaerlist, year);
        NumberPickerView2.setData(monthlist,month);
        NumberPickerView3.setData(daylist, day);
        // firstShow is used as the number of visible pickers, counting from the first.
        showPickerView(firstShow);
        mProgressBar =(ProgressBar) view.findViewById(R.id.progress);
        this.container = view.findViewById(R.id.date_linearlayout);
        // The sheet takes half the screen height; on a 1920 px display, that is 960 px.
        this.container.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels / 2;


        // Slides the sheet up from 200 px below its place over 500 ms.
        ObjectAnimator.ofFloat(this.container, "translationY", new float[]{200, 0}).setDuration(500).start();

        return view;
    }

    /**
     * 在fragment销毁的时候播放动画
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Slides the sheet down by its own height over 500 ms as the view is torn down.
        ObjectAnimator.ofFloat(container, "translationY", new float[]{0,container.getHeight()}).setDuration(500).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.textview1){
            // showpage is set before the user can scroll again, so listener callbacks update the
            // date fields.
            showpage=1;
            textview2.setBackgroundResource(R.drawable.right_tab_normal);
            textview2.setTextColor(getResources().getColor(R.color.white));
            textview1.setBackgroundResource(R.drawable.left_tab_click);
            textview1.setTextColor(getResources().getColor(R.color.red));
            // Hides all three pickers, loads the date lists and selections, then shows all three.
            showPickerView(0);
             NumberPickerView1.setData(yaerlist,year);
            NumberPickerView2.setData(monthlist,month);
            NumberPickerView3.setData(daylist, day);
            showPickerView(3);

        }else if(v.getId()==R.id.textview2){
            textview1.setBackgroundResource(R.drawable.left_tab_normal);
            textview1.setTextColor(getResources().getColor(R.color.white));
            textview2.setBackgroundResource(R.drawable.right_tab_click);
            textview2.setTextColor(getResources().getColor(R.color.red));
            // From here on the first two pickers' callbacks write hour and minute, and the third
            // writes int6.
            showpage=2;
            showPickerView(0);
            NumberPickerView1.setData(hourlist, hour);
            NumberPickerView2.setData(minutelist, minute);

            showPickerView(2);

        }else if (v.getId() == R.id.ok) {
            // Sends the last values the listeners recorded. Values the user never changed keep
            // their initial value from the entities.
            String[] datas = new String[] {year, month, day, hour, minute};
            callbackActivity(datas);
        } else if (v.getId() == R.id.root_view){
            close();

        }else if (v.getId() == R.id.cancel){
            close();
        }
    }

    private void callbackActivity(String[] datas) {
        // The callback runs and the picker closes only when the host activity implements
        // GetNumberInterface; otherwise OK has no effect.
        if (getActivity() instanceof GetNumberInterface) {
            ((GetNumberInterface)getActivity()).onGetNumber(datas);
            close();
        }
    }
    private void close(){
        FragmentManager fragmentManager = getFragmentManager();
        // POP_BACK_STACK_INCLUSIVE also removes the entry named BACK_STACK_NAME itself, which
        // removes this fragment with the pop animations.
        fragmentManager.popBackStack(BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    /**
     * number is how many pickers to show from the first: 0 hides all and 3 shows all. Values
     * outside 0 to 3 leave visibility unchanged.
     */
    private void showPickerView(int number) {
        switch (number){
            case 0:
                NumberPickerView1.setVisibility(View.GONE);
                NumberPickerView2.setVisibility(View.GONE);
                NumberPickerView3.setVisibility(View.GONE);
                break;
            case 1:
                NumberPickerView1.setVisibility(View.VISIBLE);
                NumberPickerView2.setVisibility(View.GONE);
                NumberPickerView3.setVisibility(View.GONE);
                break;
            case 2:
                NumberPickerView1.setVisibility(View.VISIBLE);
                NumberPickerView2.setVisibility(View.VISIBLE);
                NumberPickerView3.setVisibility(View.GONE);
                break;
            case 3:
                NumberPickerView1.setVisibility(View.VISIBLE);
                NumberPickerView2.setVisibility(View.VISIBLE);
                NumberPickerView3.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initNumberPickerView() {
        NumberPickerView1.setOnSelectListener(new NumberPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // On the date tab, a year change rebuilds the day list because February's length
                // depends on the year.
                if(showpage==1) {
                    year = text;
                    daylist = new ArrayList<String>();
                    int iday = getDaysByYearAndMonth(Integer.parseInt(year), Integer.parseInt(month));
                    for (int i = 1; i < iday + 1; i++) {
                        daylist.add(addZoo(i));
                    }
                    // Clamps a day that no longer exists to the last day of the month. For
                    // example, "29" in February 2016 becomes "28" after switching to 2015.
                    if (daylist.indexOf(day) == -1) {
                        day = daylist.get(daylist.size() - 1);
                    }
                    NumberPickerView3.setData(daylist, day);
                }else{
                    Log.d("dev","text="+text);
                    hour=text;
                }

            }
        });
        NumberPickerView2.setOnSelectListener(new NumberPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Same rebuild for a month change. Going from "01" with day "31" to "04" gives a
                // list that ends at "30", so day becomes "30".
                if(showpage==1) {
                    month = text;
                    daylist = new ArrayList<String>();
                    int iday = getDaysByYearAndMonth(Integer.parseInt(year), Integer.parseInt(month));
                    for (int i = 1; i < iday + 1; i++) {
                        daylist.add(addZoo(i));
                    }
                    if (daylist.indexOf(day) == -1) {
                        day = daylist.get(daylist.size() - 1);
                    }
                    NumberPickerView3.setData(daylist, day);
                }else{
                    Log.d("dev","text="+text);
                    minute=text;
                }
            }
        });
        NumberPickerView3.setOnSelectListener(new NumberPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Records the third picker's value as the day on the date tab; on the time tab it
                // goes to int6.
                if(showpage==1) {
                    day = text;
                }else{
                    int6=text;
                }
            }
        });
    }

    /**
     * Builds one map per entity for the first firstShow + sencedShow entities, holding its index,
     * initial value and zero-padded values stepped by interval. The list must hold at least that
     * many entities.
     */
    private ArrayList<HashMap<String, Object>> initData(ArrayList<NumberEntity> arrayList){

        ArrayList<HashMap<String,Object>> arrayList2 = new ArrayList<>();

        for(int i=0;i<firstShow+sencedShow;i++) {

            NumberEntity numberEntity =   arrayList.get(i);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(weizhi, i);
            map.put(chushizhi,numberEntity.getInitValue());
            ArrayList<String> shuzuarraylist =new ArrayList<String>();
            for( int j=numberEntity.getStartNumber();j<=numberEntity.getEndNumber();j= j+numberEntity.getInterval()){
                shuzuarraylist.add(addZoo(j));

            }
            map.put(shuzu,shuzuarraylist);





            arrayList2.add(map);
        }
        return arrayList2;
    }
    /**
     * Gregorian rule: February has 29 days when the year is divisible by 4 but not 100, or
     * divisible by 400. So 2000 gives 29 and 1900 gives 28. Months 4, 6, 9 and 11 get 30; any
     * other month value gets 31.
     */
    int getDaysByYearAndMonth(int year, int month) {
        int day = 31;


        if (2 == month) {
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400) == 0) {
                day = 29;

            } else {
                day = 28;
            }
        } else if (4 == month || 6 == month || 9 == month || 11 == month) {
            day = 30;
        }
        return day;
    }
    /**
     * Pads values below 10 with one leading zero, so 7 becomes "07" and 12 stays "12". This
     * padding lets day strings match entries in the rebuilt day lists.
     */
    String addZoo(int i){
        if(i<10)
            return "0"+i;
        else
            return ""+i;
    }


}
