/*
 * Drives the GPS workout screen: it lets the user pick a sport type, starts, pauses, resumes and
 * stops a tracked session held by GpsSportService, and mirrors that service's track, distance,
 * calories, time and signal on a map and in text views. The fragment binds to the service on
 * start, or on creation when a session is already running, and the connection callback draws the
 * stored track, locks the sport-type choice and registers this fragment as the location and time
 * listener. Location and timer callbacks then refresh the map and the figures, cached as formatted
 * strings that stop and the voice summary reuse. Stopping saves the section when it covers at
 * least MIN_DISTANCE, or otherwise deletes its points, then unbinds.
 */
package com.cymetro.wankasportwristlet.activity.gps;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.activity.analysis.UnitHelper;
import com.cymetro.wankasportwristlet.activity.devsport.GoalSettingActivity;
import com.cymetro.wankasportwristlet.activity.gps.map.IMapWrapper;
import com.cymetro.wankasportwristlet.activity.gps.map.MapDrawHelper;
import com.cymetro.wankasportwristlet.activity.gps.map.MapFactory;
import com.cymetro.wankasportwristlet.activity.gps.map.MapFragment;
import com.cymetro.wankasportwristlet.activity.gps.map.loc.ILocationClient;
import com.cymetro.wankasportwristlet.activity.history.HistoryGpsDetailActivity;
import com.cymetro.wankasportwristlet.common.GpsSportService;
import com.cymetro.wankasportwristlet.common.upload.UploadService;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.sql.table.GpsDaySummaryManager;
import com.cymetro.wankasportwristlet.sql.table.GpsPointManager;
import com.cymetro.wankasportwristlet.sql.table.SportSectionsDao;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.GetImageUtil;
import com.cymetro.wankasportwristlet.util.KeyValueList;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.MapUtil;
import com.cymetro.wankasportwristlet.util.PauseHandler;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.SpanUtil;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.view.DragLayout;
import com.cymetro.wankasportwristlet.view.ViewWrapper;
import com.cymetro.wankasportwristlet.voice.SportAudio;

public class GpsSportFragment extends Fragment implements View.OnClickListener,
        GpsSportService.GpsCallback, Animator.AnimatorListener, RightSlide.CompleteCallback,
        HhMmSs.TimeCallback, LeftRightSlideView.LeftRightCallback {
    /**
     * Gates every voice prompt; onResume resets it to false, so prompts play only if something
     * sets it afterwards.
     */
    boolean playVoice = false;

    private static final int WHAT_NEWLATLNGZOOM = 1;

    /**
     * Distance threshold in the same unit the service reports (divided by 1000 for display): below
     * it calories show as 0.0, and a stopped session is discarded instead of saved.
     */
    private static final int MIN_DISTANCE = 10;
    /**
     * Maps each sport radio button id to the sport type code sent to the service: walk 2, run 1,
     * cycle 3.
     */
    private KeyValueList<Integer, Integer> idTypeList;
    private RadioGroup switchLayout;

    private MapLayout mapLayout;
    private Button btnFullScreen;
    private ViewGroup clipPathView;

    private LeftRightSlideView mLeftRightSlideView;
    private RightSlide.RightSlideButtonInterface
            mRightSlideView;   // button
    private Button controlPause; //button
    private Button controlComplete; //button

    private RelativeLayout dataBarLayout; //  dataBar

    private RelativeLayout dataLayout; //  data_layout

    private RelativeLayout sportTypeLayout; //  sport_type_layout

    private TextView dataDistance;

    private TextView dataTime;

    private TextView dataSpeed;

    private TextView dataGpsSignal;

    private TextView dataCalorie;

    private TextView dataGoal;

    private TextView dataBarDistance;

    private TextView dataBarTime;

    private TextView dataBarSpeed;

    private Button btnLocFollow;

    private FrameLayout mapFrameLayout;

    private TextView tvSetGoal;

    private View mActionBar;

    private View mTabs;

    private View onePxLine;

    private MapDrawHelper mMapDrawHelper;
    /**
     * Defers map moves posted from the one-shot location request until the fragment is resumed,
     * since onPause and onResume toggle this handler.
     */
    private PauseHandler mPauseHandler = new PauseHandler() {

        @Override
        protected boolean storeMessage(Message message) {
            // default: if the handler is in pause, the message should be
            // stored
            return true;
        }

        @Override
        protected void processMessage(Message msg) {
            switch (msg.what) {
                case WHAT_NEWLATLNGZOOM:

                    if (mMapWrapper != null) {
                        // Centres the map on the reported location at zoom level 19 without
                        // animation.
                        mMapWrapper.newLatLngZoom(MapUtil.Loc2Point((Location) (msg.obj)), 19, false);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    private  MapFragment mMapFragment;
    private  IMapWrapper mMapWrapper;

    private GpsSportService mService;
    /**
     * Last location from the one-shot request; locFollow and unLocFollow recentre on it only when
     * it is set.
     */
    private Location currentLoc;
    /**
     * True from bindService until unBindGpsService, so onDestroyView can unbind even when
     * onServiceConnected has not yet delivered mService.
     */
    private boolean mBindRequested;
    /**
     * Finishes setting up a session once the service is bound; doStart and onCreateView only
     * request the bind.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Replays the service's state onto a freshly cleared map: last location, drawn track,
            // and a zoom to the track only if the map has loaded, because otherwise the map-loaded
            // callback does that zoom.
            L.p("绑定成功：", name, service);
            if (mMapWrapper != null) {
                GpsSportService tempService = ((GpsSportService.MyBinder) service).getService();
                mMapWrapper.clear();
                mMapWrapper.setMyLocationData(tempService.getLastestBDLoc());

                mMapDrawHelper.draw(tempService.getPointList(), tempService.getSportType());

                if (mMapWrapper.isLoaded()) {
                    mMapWrapper.zoom(tempService.getPointList(), false);
                }

                // mService must be set before switchSwitchBtnState so the sport-type buttons lock;
                // the listeners are registered last, after the view already shows the current
                // figures.
                mService = tempService;
                showData(tempService.getLastestBDLoc(),
                        tempService.getDistance(), tempService.getCalorie());
                setCurrentSportType(tempService.getSportType());

                switchSwitchBtnState();
                mRightSlideView.removeThis(true);
                tvSetGoal.setVisibility(View.GONE);
                // Restores the pause control and slide view to match whether the service was left
                // paused.
                if (!tempService.isPaused()) {
                    controlPause.setText(getString(R.string.wanka_82));
                    mLeftRightSlideView.setSportState();

                } else {
                    mLeftRightSlideView.setPauseState();
                    controlPause.setText(getString(R.string.wanka_276));
                }
                tempService.setLocationListener(GpsSportFragment.this);
                tempService.setTimeCallback(GpsSportFragment.this);

            } else {
                // Without a map wrapper the fragment cannot show the session, so it drops the
                // binding again.
                unBindGpsService();
            }
        }
    };

    SportAudio audio;
    int choice_gender;
    int choice_lan;

    /**
     * Converts the checked radio button id to its sport type code through idTypeList;
     * setCurrentSportType does the reverse lookup.
     */
    private int getCurrentSportType() {

        return idTypeList.getValue(switchLayout.getCheckedRadioButtonId());
    }

    private void setCurrentSportType(int type) {
        switchLayout.check(idTypeList.getKey(type));
    }

    public GpsSportFragment() {
        super();
        L.life();
    }

    /**
     * With no bound service every sport button is enabled; during a session only the checked one
     * stays enabled, so the type cannot change mid-session.
     */
    private void switchSwitchBtnState() {
        boolean enable = mService == null;
        for (int i = 0; i < switchLayout.getChildCount(); i++) {
            if (switchLayout.getChildAt(i) instanceof RadioButton) {
                RadioButton rb = (RadioButton) switchLayout.getChildAt(i);
                rb.setEnabled(enable || rb.isChecked());
            }
        }
    }

    /**
     * Looks up the views and wires click and slide callbacks; it must run before initBaiduMap,
     * which uses mapLayout and btnLocFollow.
     */
    private void init(View view) {
        switchLayout = (RadioGroup) FindView.byId(view,
                R.id.radio_group_layout);
        idTypeList = new KeyValueList<>();
        idTypeList.put(R.id.btn_walk, 2);

        idTypeList.put(R.id.btn_run, 1);

        idTypeList.put(R.id.btn_cycle, 3);

        mapLayout = FindView.byId(view, R.id.map_layout);
        btnFullScreen = FindView.byId(view, R.id.btn_full_screen);
        clipPathView = FindView.byId(view, R.id.clip_container);
        mRightSlideView = FindView.byId(view, R.id.control_start_layout);

        controlPause = FindView.byId(view, R.id.control_pause);
        controlComplete = FindView.byId(view,
                R.id.control_complete);
        dataBarLayout = FindView.byId(view, R.id.data_bar_layout);
        dataLayout = FindView.byId(view, R.id.data_layout);

        sportTypeLayout = FindView.byId(view,
                R.id.sport_type_layout);

        dataDistance = FindView.byId(view, R.id.data_distance);

        dataTime = FindView.byId(view, R.id.data_time);

        dataSpeed = FindView.byId(view, R.id.data_speed);

        dataGpsSignal = FindView.byId(view, R.id.data_gps_signal);

        dataCalorie = FindView.byId(view, R.id.data_calorie);

        dataGoal = FindView.byId(view, R.id.data_goal);

        dataBarDistance = FindView.byId(view,
                R.id.data_bar_distance);

        dataBarTime = FindView.byId(view, R.id.data_bar_time);

        dataBarSpeed = FindView.byId(view, R.id.data_bar_speed);

        btnLocFollow = FindView.byId(view, R.id.btn_loc_follow);

        mapFrameLayout = FindView.byId(view,
                R.id.map_frame_layout);

        tvSetGoal = FindView.byId(view, R.id.set_goal);

        // In mile mode the initial zero readings and unit labels are rewritten, since the layout
        // defaults are not in miles.
        if (App.isMile()) {
            dataDistance.setText("0.00" + getString(R.string.mile));
            TextView speedUnit = FindView.byId(view, R.id.data_speed_unit);
            speedUnit.setText(getString(R.string.mile) + "/Hora");
            TextView goalUnit = FindView.byId(view, R.id.data_goal_unit);
            goalUnit.setText(getString(R.string.mile));
            dataBarDistance.setText(SpanUtil.getSpanned(R.string.data_bar_distance_mile, 0.0f));
            dataBarSpeed.setText(SpanUtil.getSpanned(R.string.data_bar_speed_mile, 0.0d));
        }

        btnFullScreen.setOnClickListener(this);

        controlPause.setOnClickListener(this);
        controlComplete.setOnClickListener(this);
        btnLocFollow.setOnClickListener(this);
        tvSetGoal.setOnClickListener(this);
        mRightSlideView.setCallback(this);
        mLeftRightSlideView = FindView.byId(view,
                R.id.pause_stop_layout);
        mLeftRightSlideView.setCallback(this);

    }

    /**
     * Gets the map wrapper from the child map fragment, builds the track drawer on it, and turns
     * off follow mode whenever the user drags the map.
     */
    private void initBaiduMap() {
        mMapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        mMapWrapper = mMapFragment.getMapWrapper();
        mMapDrawHelper = new MapDrawHelper(mMapWrapper);
        mapLayout.setOnTouchMoveListener(new MapLayout.OnTouchMoveListener() {

            @Override
            public void onMove(float moveOffsetX, float moveOffsetY) {
                if (btnLocFollow.isSelected()) {
                    unLocFollow();
                }
            }
        });

        // 地图跟随
        locFollow();

        //地图加载完成的回调
        mMapWrapper.setOnMapLoadedCallback(new IMapWrapper.MapLoadedCallback() {
            // Once the map loads, zooms to any track already in the service, and if the map
            // fragment has no previous address, asks once for a position, stores it as a point and
            // centres the map on it through the pause handler.
            @Override
            public void onMapLoadedCallback() {

                if(mMapWrapper != null&& mService !=null){
                    mMapWrapper.zoom(mService.getPointList(), true);
                }

                if (!mMapFragment.hasLastAddress()) {
                    // 定位请求
                    MapFactory.createLocationClient(getActivity(),new ILocationClient.MyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location loc) {
                            currentLoc = loc;
                            // Stores the fix with an empty id and zero values, apart from any
                            // session's track.
                            GpsPointManager.saveDBLoc("", 0, loc, 0);
                            mPauseHandler.obtainMessage(WHAT_NEWLATLNGZOOM, loc).sendToTarget();

                        }
                    }).requestOnceLocation();

                }

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until onResume, map-move messages are held by the handler instead of run.
        mPauseHandler.onPause();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        L.life();
        View view = inflater.inflate(R.layout.fragment_gps_sport, container,
                false);

        init(view);
        initShowData();
        initBaiduMap();

        // A session left running (tracked by the service's static flag) is reattached: the start
        // slider is hidden and the service is bound again.
        if (GpsSportService.isRunning) {
            mRightSlideView.hide();
            bindGpsService();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The drag layout may be absent from the host activity, hence the null checks here and in
        // onDestroyView.
        mDragLayout = FindView.byId(getActivity(), R.id.dl);

        // 同时传递事件到地图
        FindView.byId(getActivity(), R.id.container_main).setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Touches on the main container are forwarded to the map layout, so
                        // gestures there also reach the map.
                        return mapLayout.dispatchTouchEvent(event);
                    }
                });
        if (mDragLayout != null) {

            // The map and both slide controls are excluded from the drawer's drag handling so
            // their own gestures work; onDestroyView removes these exclusions.
            mDragLayout.addIgnoreViewById(R.id.map_layout);
            mDragLayout.addIgnoreViewById(R.id.control_start_layout);
            mDragLayout.addIgnoreViewById(R.id.pause_stop_layout);
        }

    }

    private DragLayout mDragLayout;

    /**
     * Re-reads the goal on each resume so a change made in the goal settings screen shows on
     * return; a stored goal of 5000 becomes "5.00".
     */
    @Override
    public void onResume() {
        super.onResume();
        initAudio();
        playVoice = false;
        if (App.isMile()) {
            showGoalStr = String.format("%.2f", UnitHelper.mile(SharedPreferenceUtils.getInstance().getGpsGoal() / 1000.0));
        } else {
            showGoalStr = String.format("%.2f", SharedPreferenceUtils.getInstance().getGpsGoal() / 1000.0);
        }

        dataGoal.setText(showGoalStr);

        Log.d("rd62", "onResume");
        mPauseHandler.onResume();
    }

    /**
     * Clears the service callbacks before unbinding so the still-running service stops calling
     * into this destroyed view.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (mService != null) {
            mService.setLocationListener(null);
            mService.setTimeCallback(null);
            unBindGpsService();
        } else if (mBindRequested) {
            unBindGpsService();
        }
        if (mDragLayout != null) {
            mDragLayout.removeIgnoreViewById(R.id.map_layout);
            mDragLayout.removeIgnoreViewById(R.id.control_start_layout);
            mDragLayout.removeIgnoreViewById(R.id.pause_stop_layout);
        }

    }

    /**
     * Called by the service for each accepted fix; it relies on mService being set, which holds
     * because the listener is only registered in onServiceConnected.
     */
    @Override
    public void onReceiveLocation(Location l) {

        mMapWrapper.setMyLocationData(l);

        mMapDrawHelper.draw(mService.getPointList(), getCurrentSportType());
        showData(l, mService.getDistance(), mService.getCalorie());
    }

    /**
     * For rejected fixes only the marker and the signal text change; the track and figures stay as
     * they are.
     */
    @Override
    public void onReceiveInvalidLocation(Location location) {

        mMapWrapper.setMyLocationData(location);
        // The "gpsNum" extra above 5 selects one signal label, otherwise the other; a location
        // without extras would throw here.
        dataGpsSignal.setText(String.format(getActivity().getString(R.string.wanka_277), getActivity().getString(location.getExtras().getInt("gpsNum") > 5 ? R.string.wanka_278 : R.string.wanka_279)));
    }

    /**
     * Logs the previous cached values, then resets them to the zero readings used by endVoice and
     * the goal display.
     */
    private void initShowData() {
        L.p("界面上显示的数据", showDistanceStr, showCalorieStr, showGoalStr, showSpeedStr, showTimeS);
        showDistanceStr = "0.00";
        showCalorieStr = "0.0";
        showGoalStr = "5.00";
        showSpeedStr = "0.0";
        showTimeS = 0;
    }

    private String showDistanceStr = "0.00";

    private String showCalorieStr = "0.0";

    private String showGoalStr = "5.00";

    private String showSpeedStr = "0.0";

    private int showTimeS = 0;

    /**
     * Formats distance with two decimals in km or miles and calories divided by 1000 with one
     * decimal; e.g. 2345 distance and 150000 calorie give "2.35" and "150.0", while any distance
     * under MIN_DISTANCE shows calories as "0.0".
     */
    private void showData(Location l, double distance, double calorie) {

        showCalorieStr = String
                .format("%.1f", distance < MIN_DISTANCE ? 0.0 : calorie / 1000);
        if (App.isMile()) {
            showDistanceStr = String.format("%.2f", UnitHelper.mile(distance / 1000));
            dataDistance.setText(showDistanceStr + getString(R.string.mile));
            dataBarDistance.setText(SpanUtil.getSpanned(R.string.data_bar_distance_mile, UnitHelper.mile(distance / 1000)));
        } else {
            showDistanceStr = String.format("%.2f", distance / 1000);
            dataDistance.setText(showDistanceStr + getString(R.string.wanka_95));
            dataBarDistance.setText(SpanUtil.getSpanned(R.string.data_bar_distance, (distance / 1000)));
        }

        dataCalorie.setText(showCalorieStr);
        // Locations replayed from the service may be null, in which case the signal text is left
        // unchanged.
        if (l != null) {
            dataGpsSignal.setText(String.format(getActivity().getString(R.string.wanka_277), getActivity().getString(l.getExtras().getInt("gpsNum") > 5 ? R.string.wanka_278 : R.string.wanka_279)));
        }
    }

    /**
     * Called by the service's timer with elapsed seconds and a ready display string; also
     * recomputes average speed.
     */
    @Override
    public void timeUpdate(HhMmSs hhMmSs, String displayStr) {
        showTimeS = hhMmSs.getS();
        dataTime.setText(displayStr);
        dataBarTime.setText(SpanUtil.getSpanned(R.string.data_bar_time, displayStr));
        // Speed is skipped at zero seconds to avoid dividing by zero, and while no service is
        // bound.
        if (mService != null && hhMmSs.getS() != 0) {
            // Distance per second times 3.6 converts to per-hour kilometre units, e.g. 1000 over
            // 300 s gives 12.0, then converted to miles in mile mode.
            double avgSpeed = mService.getDistance() / hhMmSs.getS() * 3.6;
            if (App.isMile()) {
                avgSpeed = UnitHelper.mile(avgSpeed);
            }
            showSpeedStr = String.format("%.1f", avgSpeed);

            dataSpeed.setText(showSpeedStr);
            if (App.isMile()) {
                dataBarSpeed.setText(SpanUtil.getSpanned(R.string.data_bar_speed_mile, avgSpeed));
            } else {
                dataBarSpeed.setText(SpanUtil.getSpanned(R.string.data_bar_speed, avgSpeed));
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_start:
                doStart();
                break;
            case R.id.btn_full_screen:
                switchFullScreen();
                break;
            case R.id.btn_loc_follow:
                if (!v.isSelected()) {
                    locFollow();
                } else {
                    unLocFollow();
                }
                break;
            case R.id.set_goal:
                startActivity(new Intent(getActivity(),
                        GoalSettingActivity.class));
                break;
            case R.id.control_pause:
                doPauseOrRestart();
                break;
            case R.id.control_complete:
                doStop(false);
                break;
            default:
                break;
        }
    }


    /**
     * Reparses the cached display strings for the spoken summary; a parse failure or audio error
     * is caught and printed, so the summary is simply skipped.
     */
    private void endVoice() {
        try {
            if (playVoice) {
                double distance = Double.parseDouble(showDistanceStr);
                double speed = Double.parseDouble(showSpeedStr);
                double kacl = Double.parseDouble(showCalorieStr);
                audio.play_sport_summary(choice_gender, choice_lan, distance, showTimeS, speed, kacl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggled by each switchFullScreen call; the screen starts in normal mode.
     */
    private boolean isFullScreenFlag;

    /**
     * Content height captured on the first toggle and reused as the map height in full screen.
     */
    private int contentHeight;

    private ObjectAnimator dataLayoutAnimIn;

    /**
     * Activity-level views are looked up only on the first call, so contentHeight reflects the
     * layout at that moment.
     */
    private void switchFullScreen() {
        if (mActionBar == null || mTabs == null) {
            mActionBar = FindView.byId(getActivity(), R.id.actionbar);
            mTabs = FindView.byId(getActivity(), android.R.id.tabs);
            onePxLine = FindView.byId(getActivity(), R.id.line_one_px);
            contentHeight = FindView.byId(getActivity(), android.R.id.content)
                    .getHeight();

        }
        ((ViewGroup) (clipPathView.getParent())).setClipChildren(false);
        isFullScreenFlag = !isFullScreenFlag;
        if (isFullScreenFlag) {
            // Background drawable level 1 selects the exit-full-screen look, level 0 the normal
            // one.
            btnFullScreen.getBackground().setLevel(1);
            new ViewWrapper(mapLayout).setHeight(contentHeight);

            // Action bar and sport bar slide up by their combined height, the map by the action
            // bar height only, and the data panel and tabs slide down by their combined height;
            // the compact data bar replaces them.
            ObjectAnimator.ofFloat(mActionBar, "TranslationY",
                    -mActionBar.getHeight() - sportTypeLayout.getHeight())
                    .start();
            ObjectAnimator.ofFloat(mapLayout, "TranslationY",
                    -mActionBar.getHeight())
                    .start();
            ObjectAnimator.ofFloat(sportTypeLayout, "TranslationY",
                    -mActionBar.getHeight() - sportTypeLayout.getHeight())
                    .start();

            ObjectAnimator.ofFloat(dataLayout, "TranslationY",
                    dataLayout.getHeight() + mTabs.getHeight()).start();
            ObjectAnimator.ofFloat(mTabs, "TranslationY",
                    dataLayout.getHeight() + mTabs.getHeight()).start();

            dataBarLayout.setVisibility(View.VISIBLE);
            onePxLine.setVisibility(View.GONE);

        } else {
            btnFullScreen.getBackground().setLevel(0);
            // Restores the map to its frame's height and moves every view back to translation 0.
            new ViewWrapper(mapLayout).setHeight(mapFrameLayout.getHeight());

            ObjectAnimator.ofFloat(mActionBar, "TranslationY", 0).start();
            ObjectAnimator.ofFloat(mapLayout, "TranslationY", 0)
                    .start();
            ObjectAnimator.ofFloat(sportTypeLayout, "TranslationY", 0)
                    .start();

            // Only this return animation carries the listener, so onAnimationEnd can recognise it
            // by identity.
            dataLayoutAnimIn = ObjectAnimator
                    .ofFloat(dataLayout, "TranslationY", 0);
            dataLayoutAnimIn.addListener(this);
            dataLayoutAnimIn.start();

            ObjectAnimator.ofFloat(mTabs, "TranslationY", 0)
                    .start();

            dataBarLayout.setVisibility(View.GONE);
            onePxLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the session; with cancel false, a session of at least MIN_DISTANCE is saved and opened
     * in the history detail screen, and a shorter one has its points deleted.
     */
    private void doStop(boolean cancel) {
        if (mService != null) {

            mService.stop();
            tvSetGoal.setVisibility(View.VISIBLE);
            if (!cancel) {
                mMapWrapper.zoom(mService.getPointList(), true);
                // Refreshes the figures from the service first so showTimeS and the cached strings
                // are final before they are saved and spoken.
                if (mService.getDistance() >= MIN_DISTANCE) {

                    showData(mService.getLastestBDLoc(),
                            mService.getDistance(), mService.getCalorie());
                    mService.setTimeCallback(this);

                    // Builds the section from the service's id, distance, calories and start time
                    // plus the on-screen time, sport type and current goal, then saves it and
                    // marks today's summary for recomputation.
                    SportSections sportSection = GpsPointManager
                            .getSportSection(mService.getSportId(),
                                    mService.getDistance(), showTimeS,
                                    mService.getCalorie(), TimeUtil
                                            .long2String(mService
                                                    .getStartTimeLong()),
                                    getCurrentSportType(),
                                    SharedPreferenceUtils.getInstance()
                                            .getGpsGoal());
                    SportSectionsDao.save(sportSection);
                    GpsDaySummaryManager.needUpdateData(TimeUtil.getNowDateNoHMS(), true);

                    Toast.makeText(getActivity(),
                            getString(R.string.wanka_280), Toast.LENGTH_SHORT)
                            .show();

                    // Queues an upload with type code 2 after the local save.
                    UploadService.uploadData(2);

                    // The detail screen gets the saved section and the elapsed seconds, with the
                    // flag set to true.
                    startActivity(new Intent(getActivity(),
                            HistoryGpsDetailActivity.class).putExtra(
                            "data", sportSection)
                            .putExtra("timeS",
                                    showTimeS)
                            .putExtra("IsNeedToSendPointsRewardCmd",
                                    true));
                    endVoice();

                } else {
                    GpsPointManager.deleteById(mService.getSportId());
                    Toast.makeText(getActivity(),
                            getString(R.string.wanka_281), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            // Runs for both outcomes: the start slider returns and the unbind clears mService,
            // which unlocks the sport buttons.
            mRightSlideView.showThis();
            unBindGpsService();
        }

    }

    /**
     * Flips between pause and resume based on the service's own paused flag, keeping the button
     * label and slide view in step; does nothing without a bound service.
     */
    private void doPauseOrRestart() {
        if (mService != null) {

            if (!mService.isPaused()) {
                mService.pause();
                controlPause.setText(getString(R.string.wanka_276));
                mLeftRightSlideView.setPauseState();
                if (playVoice) {
                    audio.play_pause_sport(choice_gender, choice_lan);
                }


            } else {

                controlPause.setText(getString(R.string.wanka_82));

                mLeftRightSlideView.setSportState();
                mService.restart();
                if (playVoice) {
                    audio.play_continue_sport(choice_gender, choice_lan);
                }
            }
        }

    }

    /**
     * 开始运动
     */
    private void doStart() {
        // GPS must be enabled; in the foreign build the map services must also be present,
        // otherwise the start slider is restored and a dialog shown.
        if (MapUtil.isGpsOpen(getActivity())) {
            if (App.isForeign()) {
                if (!MapUtil.isGooglePlayServicesAvailable(getActivity())) {
                    mRightSlideView.showThis();
                    DialogUtil.builderSimpleDialog(getActivity(), R.string.google_service_unavailable, R.string.you_phone_un_install_google, null, new int[]{R.string.add_member_ok}).show();
                    return;
                }
            }

            // A second start while a service is bound is ignored; the service is started with the
            // checked sport type, and the bind completes setup in onServiceConnected.
            if (mService == null) {

                ((MainActivity) getActivity()).showCountdownText();

                GpsSportService.startService(getCurrentSportType());
                bindGpsService();

                tvSetGoal.setVisibility(View.GONE);
                if (playVoice) {
                    audio.play_start_sport(choice_gender, choice_lan);
                }
            }
        } else {
            mRightSlideView.showThis();
            // GPS 未开启时提示跳转到位置设置
            DialogUtil.builderSimpleDialog(getActivity(), getActivity().getString(R.string.wanka_131),
                    getActivity().getString(R.string.wanka_284), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The positive button opens the system location settings by
                                    // its intent action string.
                                    startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, new String[]{getString(R.string.wanka_282), getString(R.string.wanka_283)}).show();
        }

    }

    /**
     * 让百度地图实时跟随移动
     */
    private void locFollow() {
        // Marks follow mode on, sets the second my-location flag to true and recentres on the last
        // known fix at zoom 19 with animation.
        btnLocFollow.setSelected(true);
        if (mMapWrapper != null) {
            mMapWrapper.setMyLocationConfig(true,true);
            if (currentLoc != null) {
                mMapWrapper.newLatLngZoom(MapUtil.Loc2Point(currentLoc), 19,true);
            }
        }

    }

    /**
     * 解除百度地图实时跟随移动
     */
    private void unLocFollow() {
        // Same as locFollow, but with the second flag false and the button deselected.
        btnLocFollow.setSelected(false);
        if (mMapWrapper != null) {
            mMapWrapper.setMyLocationConfig(true,false);
            if (currentLoc != null) {
                mMapWrapper.newLatLngZoom(MapUtil.Loc2Point(currentLoc),19,true);
            }
        }
    }

    /**
     * 绑定服务
     */
    private void bindGpsService() {

        // BIND_AUTO_CREATE creates the service if needed; mService stays null until
        // onServiceConnected.
        getActivity().bindService(
                new Intent(getActivity(), GpsSportService.class), conn,
                Context.BIND_AUTO_CREATE);
        mBindRequested = true;
    }

    /**
     * 解除绑定服务
     */
    private void unBindGpsService() {

        getActivity().unbindService(conn);
        L.p("解绑");
        mBindRequested = false;
        mService = null;
        switchSwitchBtnState();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        L.life(animation);

    }

    /**
     * Logs only; the data-panel return animation is identified by comparing with dataLayoutAnimIn.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        L.life(animation);
        if (animation == dataLayoutAnimIn) {
        }

    }

    @Override
    public void onAnimationCancel(Animator animation) {

        L.life(animation);

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

        L.life(animation);

    }

    /**
     * A completed right slide on the start control starts the session.
     */
    @Override
    public void rightSlideComplete(
            RightSlide.RightSlideButtonInterface rsslView) {
        doStart();

    }

    /**
     * File path of the last share image, set when a snapshot has been composed.
     */
    private String photoString;

    /**
     * Composes the map snapshot with the data panel beneath it, cutting off the panel's bottom
     * strip the height of the start control.
     */
    public void share() {
        mMapWrapper.snapshot(new IMapWrapper.SnapshotCallback() {

            @Override
            public void onSnapshotReady(Bitmap mapBm) {
                View dataInfoView = FindView.byId(getView(),
                        R.id.data_layout);
                View startButton = FindView.byId(getView(),
                        R.id.control_start_layout);
                dataInfoView.setDrawingCacheEnabled(true);
                Bitmap dataInfoBm = dataInfoView.getDrawingCache();
                // E.g. a 1080x1500 map, a 600-high panel and a 200-high start control give a
                // 1080x1900 image, with panel rows 0 to 400 drawn into rows 1500 to 1900.
                Bitmap clipBm = Bitmap.createBitmap(mapBm.getWidth(),
                        mapBm.getHeight() + dataInfoBm.getHeight()
                                - startButton.getHeight(),
                        Bitmap.Config.RGB_565);
                Canvas c = new Canvas(clipBm);
                // 扣去开始的按钮
                Paint paint = new Paint();

                c.drawBitmap(mapBm, 0, 0, paint);
                c.drawBitmap(dataInfoBm, new Rect(0, 0, clipBm.getWidth(),
                        dataInfoBm.getHeight() - startButton.getHeight()),
                        new Rect(0, mapBm.getHeight(), clipBm.getWidth(),
                                clipBm.getHeight()), paint);

                // The map bitmap is released once drawn onto the composed one.
                mapBm.recycle();

                // The drawing cache is turned off again after its bitmap has been copied.
                dataInfoView.setDrawingCacheEnabled(false);
                photoString = GetImageUtil.bitmap2File(clipBm);
                L.p("宽高：", mapBm.getHeight(), mapBm.getWidth(),
                        mapBm.getByteCount(), clipBm.getHeight(),
                        clipBm.getWidth(), clipBm.getByteCount());
                System.gc();


            }
        });
    }

    /**
     * Passes the fixed gender and language values 0 and 1 to every audio call.
     */
    private void initAudio() {
        audio = SportAudio.instance();
        audio.setContext(getActivity());
        choice_gender = 0;
        choice_lan = 1;
    }

    /**
     * The left gesture of the pause/stop slider pauses or resumes; the right gesture stops and
     * saves.
     */
    @Override
    public void onLeft() {
        doPauseOrRestart();

    }

    @Override
    public void onRight() {

        doStop(false);
    }

}
