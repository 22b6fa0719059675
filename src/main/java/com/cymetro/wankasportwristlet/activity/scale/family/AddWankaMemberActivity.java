/*
 * Offers ways to add an existing account to the family. Each row opens SearchFriendResultActivity
 * with isJoinFamilyOrAddFriend set to true and a FAMILY_SHOW code for the chosen row, using a
 * zoom-in transition.
 */
package com.cymetro.wankasportwristlet.activity.scale.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.circle.SearchFriendResultActivity;

public class AddWankaMemberActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_wanka_member);
        setTitleBgColor(getResources().getColor(R.color.red_scale));
        setTitle(getString(R.string.tianjiachengyuan));
        // The contacts row is hidden when App.isForeign() is true, so then only the search and
        // friend rows can reach onClick.
        findViewById(R.id.add_contacts_layout).setVisibility(App.isForeign()?View.GONE:View.VISIBLE);
    }


    /**
     * Codes: the search row is 0, the friend row 1 and the contacts row 2. Any other view still
     * starts the search screen, just without a FAMILY_SHOW extra.
     */
    public void onClick(View v) {
        Intent intent = new Intent(this, SearchFriendResultActivity.class).putExtra("isJoinFamilyOrAddFriend", true);
        switch (v.getId()) {
            case R.id.add_by_search_layout:
                intent.putExtra("FAMILY_SHOW", 0);
                break;
            case R.id.add_friend_layout:
                intent.putExtra("FAMILY_SHOW", 1);
                break;
            case R.id.add_contacts_layout:
                intent.putExtra("FAMILY_SHOW", 2);
                break;
            default:
                break;

        }
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_in, R.anim.no_anim);
    }
}
