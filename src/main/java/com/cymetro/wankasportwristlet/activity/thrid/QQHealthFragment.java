/*
 * Runs the QQ health binding screen inside ThridPartyOAuthActivity. It picks one of three display
 * models from the Tencent session state and the showNextPager flag, and pushes that model to the
 * host through setModel. The host forwards its shared button clicks to onClick. Depending on the
 * state, onClick logs out, steps past the intro page, or starts a Tencent login. A successful
 * login is stored in shared preferences and applied to the Tencent instance before the screen
 * refreshes.
 */
package com.cymetro.wankasportwristlet.activity.thrid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.api.qq.GlobalTencent;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.Ts;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQHealthFragment extends Fragment implements View.OnClickListener {
    private ThridPartyOAuthActivity.Model mBindedModel;
    private ThridPartyOAuthActivity.Model mNextModel;
    private Tencent mTencent;
    private boolean showNextPager;
    private ThridPartyOAuthActivity.Model mUnbindModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTencent = GlobalTencent.getTencent();
        // The arguments are the host's intent extras. When the key is absent the value is true, so
        // the intro page comes first.
        showNextPager = getArguments().getBoolean("showNextPager", true);

        // Shown while a Tencent session is ready: the bound image with an unbind button.
        mBindedModel = new ThridPartyOAuthActivity.Model(R.string.qq_health,
                R.drawable.qq_health_bind,
                R.string.qq_health_bind,
                R.string.qq_unbind
        );
        // The intro page, shown before the user has pressed through to the bind step.
        mNextModel = new ThridPartyOAuthActivity.Model(R.string.qq_health,
                R.drawable.qq_health_next,
                R.string.qq_health_next,
                R.string.qq_next
        );
        // Shown when there is no session and the intro has been passed: the same image with a bind
        // button.
        mUnbindModel = new ThridPartyOAuthActivity.Model(R.string.qq_health,
                R.drawable.qq_health_bind,
                R.string.qq_health_bind,
                R.string.qq_bind
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after the host activity's onCreate, so the views that setModel writes to
        // already exist.
        refreshUI();
    }

    /**
     * Precedence is a ready session, then the intro, then the unbound page. For example, with no
     * session and showNextPager true the intro shows. After one click the flag is false and the
     * bind page shows.
     */
    private void refreshUI() {
        ThridPartyOAuthActivity activity = (ThridPartyOAuthActivity) getActivity();
        if (activity != null) {
            if (mTencent.isReady()) {
                activity.setModel(mBindedModel);
                // Clearing the flag here means a later logout lands on the bind page rather than
                // the intro.
                showNextPager = false;
            } else if (showNextPager) {
                activity.setModel(mNextModel);
            } else {
                activity.setModel(mUnbindModel);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind_unbind:
                // Logging out also clears the saved login info. The refresh then shows the unbound
                // model, because showNextPager is false at this point.
                if (mTencent.isReady()) {
                    mTencent.logout(getActivity());
                    SharedPreferenceUtils.getInstance().setQQHealthLoginInfo("");
                    refreshUI();
                } else {
                    // On the intro page the first click only advances to the bind page without
                    // logging in.
                    if (showNextPager) {
                        showNextPager = false;
                        refreshUI();
                    } else {
                        // The "all" scope is passed to the Tencent login, and its results arrive
                        // in the listener below.
                        mTencent.login(this, "all", new IUiListener() {
                            @Override
                            public void onComplete(Object o) {
                                // The raw login response is saved, then parsed into mTencent so
                                // that isReady returns true by the time refreshUI runs.
                                SharedPreferenceUtils.getInstance().setQQHealthLoginInfo(o.toString());
                                GlobalTencent.parseLoginInfoToTencent(mTencent, o.toString());
                                refreshUI();
                            }

                            @Override
                            public void onError(UiError uiError) {
                                // Errors and cancellation only show a toast and leave the screen
                                // as it was.
                                Ts.t(uiError.errorMessage);
                            }

                            @Override
                            public void onCancel() {
                                Ts.t(R.string.cancel_login);
                            }
                        });
                    }
                }
                break;
        }
    }
}
