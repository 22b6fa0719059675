package com.cymetro.wankasportwristlet.activity.thrid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleFragmentActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.FragmentUtil;

/**
 * Shared shell for the bind screens, with a title, an image, a remind text and a single button. A
 * content fragment chosen from the intent decides what appears by calling setModel. Every view
 * click is forwarded to the attached fragments, so the button's behaviour belongs to the fragment.
 * The fragment receives this activity's intent extras as its arguments.
 */
public class ThridPartyOAuthActivity extends BaseTitleFragmentActivity implements View.OnClickListener {

    public static final String PARAM_THRID_PARTY = "thridParty";
    public static final String PARAM_SHOW_NEXT_PAGER = "showNextPager";
    public static final int THRID_PARTY_QQ = 1;
    public static final int THRID_PARTY_WE_CHAT = 2;

    private Button mBtnBind;
    private TextView mTvRemind;
    private ImageView mIvImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewIncludeTopBar(R.layout.activity_qq_health);

        mBtnBind = (Button) findViewById(R.id.btn_bind_unbind);
        mTvRemind = (TextView) findViewById(R.id.tv_remind);
        mIvImg = (ImageView) findViewById(R.id.iv_img);
        // LinkMovementMethod is what makes ClickableSpan ranges in the remind text respond to
        // taps. WeChatFragment's unbind text depends on it.
        mTvRemind.setMovementMethod(LinkMovementMethod.getInstance());

        Class<? extends Fragment> fragmentClass;
        // The default label shares the QQ case, so a missing or unknown party value opens the QQ
        // screen.
        switch (getIntent().getIntExtra(PARAM_THRID_PARTY, THRID_PARTY_QQ)) {
            default:
            case THRID_PARTY_QQ:
                fragmentClass = QQHealthFragment.class;
                break;
            case THRID_PARTY_WE_CHAT:
                fragmentClass = WeChatFragment.class;
                break;
        }
        //add content fragment
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the fragment itself. Adding it again
            // would attach a second copy, and both copies would handle each click.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(Fragment.instantiate(this, fragmentClass.getName(), getIntent().getExtras()), fragmentClass.getSimpleName())
                    .commit();
        }
    }

    /**
     * Fragments call this to switch screens. It relies on the views found in onCreate, so it must
     * not run before them.
     */
    public void setModel(Model model) {
        setTitle(model.titleId);
        mIvImg.setImageResource(model.imgId);
        mTvRemind.setText(model.remindText);
        mBtnBind.setText(model.btnStrId);
    }


    static class Model {
        int titleId;
        int imgId;
        int btnStrId;
        CharSequence remindText;

        public Model(int titleId, int imgId, int remindStrId, int btnStrId) {
            // Context.getText keeps any styling spans from the string resource, which
            // WeChatFragment relies on when it builds clickable text.
            this(titleId, imgId, App.getInstance().getText(remindStrId), btnStrId);
        }

        public Model(int titleId, int imgId, CharSequence remindText, int btnStrId) {
            this.btnStrId = btnStrId;
            this.remindText = remindText;
            this.imgId = imgId;
            this.titleId = titleId;
        }
    }

    @Override
    public void onClick(View v) {
        // The click goes to every attached fragment that implements OnClickListener. This activity
        // adds only one content fragment.
        for (Fragment fragment : FragmentUtil.getFragments(getSupportFragmentManager())) {
            if (fragment instanceof View.OnClickListener)
                ((View.OnClickListener) fragment).onClick(v);
        }
    }
}
