/*
 * Shows a bottom sheet over the whole activity window with a grid of circles or friends; tapping
 * an entry toggles its checked flag. `showCheck` must be called first because it fills the static
 * `type` and `dates` that `onCreateView` reads. The confirm button hands the whole list, checked
 * flags included, to a host activity implementing `GetDataCircleOrFriend`, then pops the sheet.
 * The list, type and adapter are static, so all instances share them, and `setDates` can replace
 * the list from outside.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.adapter.CreateMovementGrudViewAdapter;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.entity.UserInfo;

import java.util.ArrayList;

/**
 * 添加好友，创建运动组队的时候  List<Object> ！！
 */
@SuppressLint("NewApi")
public class AddCircleOrFriendFragment extends Fragment implements View.OnClickListener {
    /**
     * Every transaction is added under this name, and `close()` pops back to it inclusively,
     * removing this sheet and anything stacked above it.
     */
    private static final String BACK_STACK_NAME = "GetImgFragment";
    /**
     * Holds the caller's own list object, so the checked flags toggled here are visible to the
     * caller. Elements are expected to be `Circle` or `UserInfo`.
     */
    private static ArrayList<Object> dates;
    /**
     * A value of 1 shows the circle title; any other value shows the friend title.
     */
    static int type = 0;

    private TextView circle_or_friend;//这里是类型的标题

    private GridView gridview;
    private RelativeLayout root_view;    //整个View
    private Button add_member_ok;        //确定的按钮
    private View container;            //中间的看不到view
    /**
     * Created in `onCreateView`, so `setDates` can only be called after the view exists.
     */
    static CreateMovementGrudViewAdapter adapter;    //创建运动的Adapter
    private ProgressBar mProgressBar;

    private boolean needCrop = false;
    /**
     * Height in pixels given to the grid container; it is replaced by the "heith" argument in
     * `onCreateView`.
     */
    private int heith = 200;

    private static final int CODE_CAMERA = 11;
    private static final int CODE_SELECT = 12;
    private static final int CODE_CROP = 13;

    //传入显示的类型  1圈子 其他好友
    public static void showCheck(Activity activity, boolean needCrop, ArrayList date, int heith, int type) {
        AddCircleOrFriendFragment.type = type;
        AddCircleOrFriendFragment.dates = new ArrayList<>();
        AddCircleOrFriendFragment.dates = date;

        // Gives the window's decor view an id so it can serve as the fragment container, which
        // lets the sheet cover the whole window.
        activity.getWindow().getDecorView().setId(R.id.decor_view);

        Bundle bundle = new Bundle();
        bundle.putBoolean("needCrop", needCrop);
        bundle.putInt("heith", heith);//项目的布局高度

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Enter, exit, pop-enter and pop-exit animations, so popping the back stack slides the
        // sheet down again.
        fragmentTransaction.setCustomAnimations(R.animator.add_from_the_bottom_up, R.animator.add_from_top_to_bottom, R.animator.add_from_the_bottom_up, R.animator.add_from_top_to_bottom);


        Fragment fragment = AddCircleOrFriendFragment.instantiate(activity, AddCircleOrFriendFragment.class.getName(), bundle);
        fragmentTransaction.add(R.id.decor_view, fragment).addToBackStack(BACK_STACK_NAME).commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_get_member, container, false);
        circle_or_friend = (TextView) view.findViewById(R.id.circle_or_friend);
        if (type == 1) {
            circle_or_friend.setText(R.string.my_circle);
        } else {
            circle_or_friend.setText(R.string.my_friend);
        }
        root_view = (RelativeLayout) view.findViewById(R.id.root_view);
        root_view.setOnClickListener(this);
        add_member_ok = (Button) view.findViewById(R.id.add_member_ok);
        add_member_ok.setOnClickListener(this);
        gridview = (GridView) view.findViewById(R.id.gridview);

        adapter = new CreateMovementGrudViewAdapter(inflater, dates);
        gridview.setAdapter(adapter);



        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        this.container = view.findViewById(R.id.gridview_linearlayout);
        // Arguments always exist when the fragment is created through `showCheck`, which puts both
        // "heith" and "needCrop" into the bundle.
        heith = getArguments().getInt("heith");
        if (getArguments() != null) {
            needCrop = getArguments().getBoolean("needCrop");
        }
        //将view从底部移动到原本的位置
        ObjectAnimator.ofFloat(this.container, "translationY", new float[]{200f, 0f}).setDuration(500).start();

        // Forces the grid area to the height passed by the caller, whatever the layout declares.
        ViewGroup.LayoutParams lp = this.container.getLayoutParams();
        lp.height = heith;
        this.container.setLayoutParams(lp);

        //  设置GridView的点击
        initGridview();

        return view;
    }

    public static void setDates(ArrayList<Object> d) {
        dates = d;
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //将下拉框从视线中下移
        ObjectAnimator.ofFloat(container, "translationY", new float[]{0f, container.getHeight()}).setDuration(500).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("Fragment:" + requestCode + ";" + resultCode + ";" + data);
        // Only `RESULT_OK` results get past this check, and the switch that follows has no cases,
        // so no result is acted on.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {

        }
    }




    private void initGridview() {

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                //  设置数据！！！
                Object date = dates.get(arg2);
                dates.remove(date);

                if (date instanceof Circle) {
                    Circle circle = (Circle) date;
                    if (circle.isHavacheck()) {
                        circle.setHavacheck(false);
                    } else {
                        circle.setHavacheck(true);
                    }
                    dates.add(arg2, circle);
                } else if (date instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) date;
                    if (userInfo.isHavacheck()) {
                        userInfo.setHavacheck(false);
                    } else {
                        userInfo.setHavacheck(true);
                    }
                    dates.add(arg2, userInfo);
                }

                adapter.notifyDataSetChanged();
            }
        });
    }



    private void callbackActivity(ArrayList<Object> date) {
        // Delivers nothing when the host does not implement the interface or the list is null. The
        // full list is passed, and the receiver must read each item's checked flag.
        if (getActivity() instanceof GetDataCircleOrFriend && date != null) {
            ((GetDataCircleOrFriend) getActivity()).onGetCircleOrFriend(date);
            close();
        }
    }

    /**
     * Implemented by the host activity to receive the list when the user confirms.
     */
    public interface GetDataCircleOrFriend {
        void onGetCircleOrFriend(ArrayList<Object> datas);
    }

    private void close() {
        getFragmentManager().popBackStack(BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the dimmed background closes the sheet without calling back.
            case R.id.root_view:
                close();
                break;
            case R.id.add_member_ok:
                callbackActivity(dates);
                close();
                break;
        }

    }

}
