/*
 * Collects free-text feedback and submits it through HttpRequestAsyncTask as a JSON object holding
 * the user id and the text, tagged addUserIdea. The title-bar right button rejects empty text with
 * a toast, while the send view submits whatever is typed. The handler from createHandler reacts
 * only to messages whose what equals the hash of that same tag, and maps the status string in obj
 * to closing the screen or showing a toast.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.Ts;
import com.cymetro.wankasportwristlet.view.SizeLimitEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseTitleActivity {

    private SizeLimitEditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
    }

    private void init() {
        setTitle(getString(R.string.wanka_304));
        showRightBtn();
        setRigthBtnText(getString(R.string.wanka_26));
        mEditText = (SizeLimitEditText) FindView.byId(this, R.id.text);
    }

    @Override
    protected void onRightBtnClick() {
        String text = mEditText.getText();
        if (TextUtils.isEmpty(text)) {
            Ts.t(getString(R.string.wanka_305));
        } else {
            addUserIdea(text);
        }
    }

    /**
     * Click target for the send view; it submits without the empty-text check done in
     * onRightBtnClick.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                addUserIdea(mEditText.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * Builds {"username": user id, "content": text}. The second execute argument names the
     * request, and the handler matches its hashCode.
     */
    private void addUserIdea(String text) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("username", App.getUserId_2());
            obj.put("content", text);
            new HttpRequestAsyncTask().execute(obj.toString(), "addUserIdea");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Status strings: "1" closes the screen and then shows a toast; "300" and "500"
                // each show their own toast; "0" and any other value do nothing.
                if (msg.what == "addUserIdea".hashCode()) {
                    L.p(msg.obj);
                    if ("0".equals(msg.obj)) {

                    } else if ("1".equals(msg.obj)) {
                        finish();
                        Ts.t(getString(R.string.wanka_306));
                    } else if ("300".equals(msg.obj)) {
                        Ts.t(getString(R.string.wanka_307));
                    } else if ("500".equals(msg.obj)) {
                        Ts.t(getString(R.string.wanka_308));
                    }
                }
            }

        };
    }

}
