/*
 * Presents the add-member choice screen: the activity hosts one fragment and passes its own click
 * events on to whichever visible fragments also implement View.OnClickListener. The fragment
 * enforces the family size cap by asking FamilyManager for the member count. Only below the cap
 * does it open either the ordinary member form or the screen for adding an existing account.
 */
package com.cymetro.wankasportwristlet.activity.scale.family;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.util.FragmentUtil;
import com.cymetro.wankasportwristlet.util.Ts;

import java.util.List;

public class AddMemberActivity extends BaseTitleActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_top_title);
        setTitle(getResources().getString(R.string.add_member));
        setTitleBgColor(getResources().getColor(R.color.red_scale));
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // tagged "NormalOrWanKaFragment", so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            NormalOrWanKaFragment fragment = new NormalOrWanKaFragment();
            getFragmentManager().beginTransaction().add(R.id.container_layout, fragment, "NormalOrWanKaFragment").commit();
        }
    }

    @Override
    public void onClick(View v) {

        // Fragments are fetched on each click rather than cached, so clicks go to whatever is
        // attached right now; a null list means there is nothing to pass the click to.
        List<Fragment> fragmentList = FragmentUtil.getFragments(getFragmentManager());

        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                // Hidden fragments are skipped, so a click reaches only what the user can see.
                if (fragment != null && fragment.isVisible() && fragment instanceof View.OnClickListener) {
                    ((View.OnClickListener) fragment).onClick(v);
                }
            }
        }
    }

    public static class NormalOrWanKaFragment extends Fragment implements View.OnClickListener {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_add_member, container, false);
        }


        @Override
        public void onClick(View v) {
            // Eight stored members is the cap: with 7 the switch runs, with 8 the limit message is
            // shown and no screen opens.
            if(FamilyManager.getMemberList().size() < 8) {

                switch (v.getId()) {
                    case R.id.member_normal_layout:
                        // The isModify extra is false on this add path.
                        startActivity(new Intent(getActivity(), ModifyMemberInfoActivity.class).putExtra("isModify", false));
                        break;
                    case R.id.member_wanka_layout:
                        startActivity(new Intent(getActivity(), AddWankaMemberActivity.class));
                        break;
                    default:
                        break;
                }
            }else{
                Ts.r(R.string.family_member_over_8_no_can_add);
            }
        }
    }
}
