/*
 * Feeds a RecyclerView with users split into titled groups. TypeList flattens the groups into one
 * position space: each non-empty group adds a title row and then its users, while a single-group
 * list shows users only, with no title. getItemViewType and TypeList.getItem walk the groups in
 * the same order, so they agree on what each position holds. When the loading counter is positive,
 * one extra loading row is added after all of them. Invite button taps are passed to an
 * AdapterView.OnItemClickListener along with the row position.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.util.IntegralRulesUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.UILUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: UserInfoListAdapter
 */
public class UserInfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_USER = 0, TYPE_TITLE = 1, TYPE_LOADING = 2;

    private TypeList mData;
    /**
     * Number of outstanding loading requests. The loading row is shown while this is above zero.
     */
    private int mShowLoadingCount = 0;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public UserInfoListAdapter(TypeList data) {
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_TITLE:
                holder = titleCreateViewHolder(parent);
                break;
            case TYPE_LOADING:
                holder = loadingCreateViewHolder(parent);
                break;
            case TYPE_USER:
            default:
                holder = userCreateViewHolder(parent);
                break;
        }
        return holder;
    }

    private RecyclerView.ViewHolder loadingCreateViewHolder(ViewGroup parent) {

        return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_loading, parent, false));
    }

    private TitleViewHolder titleCreateViewHolder(ViewGroup parent) {
        return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_title, parent, false));
    }

    private UserViewHolder userCreateViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo, parent, false);
        final UserViewHolder holder = new UserViewHolder(view);
        // Taps are forwarded with a null parent, the holder's current position and the button's
        // view id. Nothing happens if no listener is set.
        holder.mBtnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(null, v, holder.getPosition(), v.getId());
            }
        });
        return holder;
    }

    /**
     * Callers add 1 when a load starts and -1 when it ends. The total is clamped at zero, and this
     * method does not notify the RecyclerView itself.
     */
    public void changeLoadingCount(int k) {
        mShowLoadingCount += k;
        if (mShowLoadingCount < 0)
            mShowLoadingCount = 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_USER;
        // The loading row is always the last position, and it is checked before the groups are
        // walked.
        if (mShowLoadingCount > 0 && position == getItemCount() - 1) {
            type = TYPE_LOADING;
        } else {
            List<Type> typeList = mData.getTypeList();
            if (typeList.size() == 1) {
                type = TYPE_USER;
            } else {
                // Example with groups A (2 users), B (empty) and C (1 user): position 0 is A's
                // title, 1 and 2 are users, 3 is C's title, and 4 is a user. B takes up no rows.
                for (Type t : typeList) {
                    int size = t.size();
                    if (size != 0) {
                        if (position == 0) {
                            type = TYPE_TITLE;
                            break;
                        }
                        position--;
                        if (position < size) {
                            type = TYPE_USER;
                            break;
                        } else {
                            //不在这一组
                            position -= size;
                        }
                    }
                }
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        int itemCount = mData.size();
        if (mShowLoadingCount > 0) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            // The cast relies on getItemViewType and getItem mapping positions the same way. A
            // user row gets a UserInfo, and a title row gets the group title String.
            UserInfo userinfo = (UserInfo) mData.getItem(position);
            userBindViewHolder((UserViewHolder) holder, userinfo);
        } else if (holder instanceof TitleViewHolder) {
            String type = (String) mData.getItem(position);
            titleBindViewHolder((TitleViewHolder) holder, type);
        } else if (holder instanceof LoadingViewHolder) {
        } else {
            L.p("未知类型");
        }
    }

    private void titleBindViewHolder(TitleViewHolder holder, String type) {
        // The group title string is the key into SearchFriendResultActivity.sType2TitleId, which
        // gives the string resource that is displayed.
        holder.mTvTitle.setText(SearchFriendResultActivity.sType2TitleId.get(type).intValue());
    }

    private void userBindViewHolder(UserViewHolder holder, UserInfo item) {
        UILUtil.displayUserIco(item.getHeadpath(), holder.mIvHead);
        // The gender value picks the level of the sex icon's drawable, not a separate image.
        holder.mIvSex.getDrawable().setLevel(item.getGender());
        // decide Rank
        holder.mIvRank.setImageResource(IntegralRulesUtil.GetGradeDrawableResource(item.getPoints()));
        // decide ByNick
        holder.mTvName.setText(item.getNick());
        holder.mTvSignature.setText(item.getSignature());
        Boolean isFamilyMember = (Boolean) item.getExtra("isFamilyMember");
        // A missing isFamilyMember extra counts as not a member. Such users get an enabled add
        // button, while members get a disabled added label.
        boolean notFamilyMember = isFamilyMember == null || !isFamilyMember;
        holder.mBtnInvite.setText(notFamilyMember ? App.getInstance().getString(R.string.to_add) : App.getInstance().getString(R.string.added));
        holder.mBtnInvite.setEnabled(notFamilyMember);
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mIvHead;
        private final ImageView mIvSex;
        private final ImageView mIvRank;
        private final TextView mTvName;
        private final TextView mTvSignature;
        private final Button mBtnInvite;

        public UserViewHolder(View v) {
            super(v);
            mIvHead = (ImageView) v.findViewById(R.id.iv_head);
            mIvSex = (ImageView) v.findViewById(R.id.iv_sex);
            mIvRank = (ImageView) v.findViewById(R.id.iv_rank);
            mTvName = (TextView) v.findViewById(R.id.tv_name);
            mTvSignature = (TextView) v.findViewById(R.id.tv_signature);
            mBtnInvite = (Button) v.findViewById(R.id.btn_invite);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View v) {
            super(v);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    /**
     * Ordered groups of users. Their order sets the order of rows on screen.
     */
    static class TypeList {
        List<Type> list = new ArrayList<>();

        TypeList(String... types) {
            this();
            for (String s : types) {
                list.add(new Type(s));
            }
        }

        TypeList() {
        }

        public int size() {
            int size = 0;
            for (Type type : list) {
                int s = type.size();
                size += s;
                // Each non-empty group adds one title row. With groups of 2, 0 and 1 users the
                // size is 3 + 0 + 2 = 5.
                size += s == 0 ? 0 : 1;//type-header
            }
            // A single group shows no title row, so the title row counted above is taken back out.
            // An empty single group stays at zero.
            if (list.size() == 1 && size > 0) {
                size--;
            }
            return size;
        }

        public Object getItem(int position) {
            // With one group, positions map straight onto its users. This matches the decremented
            // size and the TYPE_USER choice in getItemViewType.
            if (list.size() == 1) {
                return list.get(0).getList().get(position);
            } else {
                for (Type type : list) {
                    int s = type.size();
                    //没有就直接跳过
                    if (s == 0) continue;
                    //显示头部
                    if (position == 0) {
                        return type.getTitle();
                    }
                    position--;

                    if (position < s) {
                        return type.getList().get(position);
                    } else {
                        //不在这一组
                        position -= s;
                    }
                }
            }
            // A position past every group gives null.
            return null;
        }

        public List<Type> getTypeList() {
            return list;
        }

        /**
         * Returns the first group whose title equals data, or null if none does.
         */
        public Type getType(String data) {
            for (Type d : list) {
                if (d.getTitle().equals(data)) {
                    return d;
                }
            }
            return null;
        }

        public void setList(List<Type> list) {
            this.list = list;
        }
    }

    /**
     * One titled group of users. Its title doubles as the key for the header text.
     */
    static class Type {
        String title;
        List<UserInfo> list;

        Type(String s) {
            title = s;
            list = new ArrayList<>();
        }

        public void addItem(UserInfo userinfo) {
            list.add(userinfo);
        }

        public int size() {
            return list.size();
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<UserInfo> getList() {
            return list;
        }

        public void setList(List<UserInfo> list) {
            this.list = list;
        }
    }
}
