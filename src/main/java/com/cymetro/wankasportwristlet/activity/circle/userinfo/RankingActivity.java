/*
 * Shows a points leaderboard as a two-section pinned-header list: section 0 holds the current
 * user's own row and section 1 the fetched ranking rows. init() builds the user's row from the
 * cached UserInfo and sends two requests through HttpRequestAsyncTask. Their replies reach the
 * Handler from createHandler(), which tells them apart by msg.what equal to the hashCode of the
 * request name. The own-rank reply updates myRanking and saves the points to UserInfo and the
 * database. The page reply appends rows to list. Tapping another user's row opens UserInfoActivity
 * with a UserInfo built from that row.
 */
package com.cymetro.wankasportwristlet.activity.circle.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.UILUtil;
import com.cymetro.wankasportwristlet.view.pinnedheader.BottomLoadPinnedHeaderListView;
import com.cymetro.wankasportwristlet.view.pinnedheader.PinnedHeaderListView;
import com.cymetro.wankasportwristlet.view.pinnedheader.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends BaseTitleActivity implements BottomLoadPinnedHeaderListView.LoadCallback {

    /**
     * One leaderboard row, built either from a server JSON object or from the local UserInfo.
     */
    class Ranking {
        String icon;
        String username;
        int level;
        String nickname;
        int points;

        Ranking(JSONObject obj) throws JSONException {
            // Only icon is optional and defaults to an empty string. A missing username, level,
            // nickname or points makes the JSON getters throw JSONException, and the handler then
            // drops the whole page.
            this.icon = obj.has("icon") ? obj.getString("icon") : "";
            this.username = obj.getString("username");
            this.level = obj.getInt("level");
            this.nickname = obj.getString("nickname");
            this.points = obj.getInt("points");
        }

        Ranking(UserInfo info) {
            this.icon = info.getHeadpath();
            // username carries the user id, which the click handler compares with
            // App.getUserId_2() to skip the user's own row.
            this.username = info.getUser_id();
            this.level = info.getRank();
            this.nickname = info.getNick();
            this.points = info.getPoints();
        }

        @Override
        public String toString() {
            return "Ranking{" +
                    "icon='" + icon + '\'' +
                    ", username='" + username + '\'' +
                    ", level=" + level +
                    ", nickname='" + nickname + '\'' +
                    ", points=" + points +
                    '}';
        }
    }

    private List<Ranking> list = new ArrayList<>();

    private BottomLoadPinnedHeaderListView mListView;
    private MyAdapter mAdapter;

    private Ranking myRanking;
    /**
     * -1 means the own-rank reply has not arrived yet, and section 0 keeps its remark hidden until
     * then.
     */
    private int iMyRank = -1;
    /**
     * Page number for the next getPointRanking request; it advances after each request.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ranking);
        init();
    }

    private void init() {
        setTitle(getString(R.string.wanka_257));

        myRanking = new Ranking(App.getInstance().getUserInfo());

        mListView = FindView.byId(this, R.id.listview);
        mListView.setLoadCallback(this);
        mAdapter = new MyAdapter();
        // Load mode NONE, with getPointRanking called only from init, means one page of up to 10
        // rows is requested.
        mListView.setLoadMode(BottomLoadPinnedHeaderListView.LoadMode.NONE);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                // Only ranking rows open a profile. The size check guards against a position
                // beyond the loaded rows.
                if (section == 1) {
                    if (list.size() > position) {
                        Ranking ranking = list.get(position);
                        UserInfo ui = new UserInfo();
                        ui.setUser_id(ranking.username);
                        ui.setNick(ranking.nickname);
                        ui.setSignature("");
                        ui.setHeadpath(ranking.icon);
                        ui.setRank(ranking.level);
                        ui.setPoints(ranking.points);
                        // The user's own entry is not opened.
                        if (!ui.getUser_id().equals(App.getUserId_2())) {
                            Intent intent = new Intent(RankingActivity.this, UserInfoActivity.class);
                            intent.putExtra("userinfo", ui);
                            startActivity(intent);
                        }
                    }
                }
            }
        });


        getMyPointRanking();
        getPointRanking();
    }

    /**
     * 获取我的排名
     */
    private void getMyPointRanking() {
        try {
            JSONObject json = new JSONObject();
            json.put("username", App.getUserId_2());
            new HttpRequestAsyncTask().execute(json.toString(), "getMyPointRanking");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getPointRanking() {
        try {
            JSONObject json = new JSONObject();
            // Post-increment sends the current page and then advances: the first request sends 1,
            // and a later one would send 2.
            json.put("pageNum", pageNum++);
            // 10 rows per page, which matches the fewer-than-10 test in the handler.
            json.put("pageRow", 10);
            new HttpRequestAsyncTask().execute(json.toString(), "getPointRanking");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Handler createHandler() {
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                L.p(msg.obj);

                try {
                    // msg.what must be the hashCode of the request name passed as the second
                    // execute argument; that is the only way the replies are told apart.
                    if (msg.what == "getMyPointRanking".hashCode()) {
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        // The server's "ranking" is stored in level, which section 0 then uses for
                        // the medal icon (level - 1) and for the rank text.
                        myRanking.level = obj.getInt("ranking");
                        myRanking.points = obj.getInt("points");
                        iMyRank = myRanking.level;
                        mAdapter.notifyDataSetChanged();

                        // Keeps the cached user's points in step with the server and persists
                        // them.
                        App.getInstance().getUserInfo().setPoints(myRanking.points);
                        UserInfoDao.updateDBUserInfoAllByUserid(App.getInstance().getUserInfo());

                        L.p(RankingActivity.this.myRanking);
                    } else if (msg.what == "getPointRanking".hashCode()) {
                        JSONArray array = new JSONArray(msg.obj.toString());
                        List<Ranking> tempList = new ArrayList<Ranking>();
                        for (int i=0; i<array.length(); i++) {
                            tempList.add(new Ranking(array.getJSONObject(i)));
                        }

                        // A short page means the end was reached. For example, 7 rows call
                        // loadNoMore, and exactly 10 rows call loadFinish.
                        if (tempList.size() < 10) {
                            mListView.loadNoMore();
                        } else {
                            mListView.loadFinish();
                        }

                        RankingActivity.this.list.addAll(tempList);
                        mAdapter.notifyDataSetChanged();

                        L.p(tempList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onBottomLoad() {
    }

    /**
     * Section 0 always has one row, the user's own. Section 1 has one row per loaded Ranking.
     */
    class MyAdapter extends SectionedBaseAdapter {

        @Override
        public Object getItem(int section, int position) {
            return null;
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return 2;
        }

        @Override
        public int getCountForSection(int section) {
            switch (section){
                case 0:
                    return 1;
                case 1:
                    return list.size();
                default:
                    return 0;
            }
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking, null);
                // The ViewHolder constructor stores itself as the view's tag, which getTag() reads
                // back below.
                new ViewHolder(convertView);
            }
            ViewHolder h = (ViewHolder) convertView.getTag();

            if (section == 0) {
                // Rank is 1-based and the icon index is 0-based, so rank 1 maps to ranking_1_icon.
                h.ranking.setImageResource(getRankingIco(myRanking.level-1));
                h.remark.setVisibility(View.GONE);
                if (iMyRank != -1) {
                    // Ranks 1 to 3 use a different string from lower ranks. getString(id, "%d")
                    // puts "%d" into the resource's format argument, and String.format then puts
                    // the rank number in its place.
                    if (iMyRank != 1 && iMyRank != 2 && iMyRank != 3) {
                        h.remark.setText(String.format(getString(R.string.user_rank, "%d"), iMyRank));
                    } else {
                        h.remark.setText(String.format(getString(R.string.wanka_258, "%d"), iMyRank));
                    }
                    h.remark.setVisibility(View.VISIBLE);
                }
                UILUtil.displayUserIco(myRanking.icon, h.head);
                h.nickname.setText(myRanking.nickname);
                h.points.setText(""+ myRanking.points);
            } else if (section == 1) {
                Ranking item = list.get(position);

                // position is 0-based, so the first three loaded rows get the medal icons and the
                // rest get the dark icon.
                h.ranking.setImageResource(getRankingIco(position));
                h.remark.setVisibility(View.GONE);
                UILUtil.displayUserIco(item.icon, h.head);
                h.nickname.setText(item.nickname);
                h.points.setText(""+ item.points);
            }

            return convertView;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_ranking_list, null);
            }
            String title = "";
            switch (section) {
                case 0:
                    title = getString(R.string.wanka_96);
                    break;
                case 1:
                    title = getString(R.string.wanka_260);
                    break;

            }

            FindView.<TextView>byId(convertView, R.id.tv).setText(title);

            return convertView;
        }

        private class ViewHolder {
            TextView nickname, remark, points;
            ImageView ranking, head;

            private ViewHolder(View v) {
                this.nickname = FindView.byId(v, R.id.tv_nickname);
                this.remark = FindView.byId(v, R.id.tv_remark);
                this.points = FindView.byId(v, R.id.tv_points);

                this.ranking = FindView.byId(v, R.id.iv_ranking);
                this.head = FindView.byId(v, R.id.iv_head);
                v.setTag(this);
            }
        }

    }

    /**
     * Maps a 0-based rank index to an icon: 0, 1 and 2 get the first-, second- and third-place
     * icons, and any other value, negative included, gets ranking_dark_icon.
     */
    private int getRankingIco(int ranking){
        switch (ranking){
            case 0:
                return R.drawable.ranking_1_icon;
            case 1:
                return R.drawable.ranking_2_icon;
            case 2:
                return R.drawable.ranking_3_icon;
            default:
                return R.drawable.ranking_dark_icon;
        }
        
    }

}
