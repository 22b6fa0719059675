/*
 * Binds family members to rows that show avatar and nickname. Row taps and long-presses become
 * position-based calls to listeners set by the host. It keeps the list passed in rather than a
 * copy, so the host edits that list and calls notifyDataSetChanged to refresh.
 */
package com.cymetro.wankasportwristlet.activity.scale.family;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.util.UILUtil;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MyViewHolder> {

    private List<Member> mList = new ArrayList<>();

    public MemberListAdapter(List<Member> memberList){
        // A null list leaves the empty list in place, so getItemCount returns 0 instead of
        // failing.
        if(memberList != null){
            mList = memberList;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_list,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Member item = mList.get(position);
        UILUtil.displayUserIcoForScales(item.getHeadIco(), holder.ivHead);
        holder.tvNickName.setText(item.getNickName());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView ivHead;
        TextView tvNickName;

        public MyViewHolder(View view) {
            super(view);
            ivHead = (ImageView) view.findViewById(R.id.iv_head);
            tvNickName = (TextView) view.findViewById(R.id.tv_nickname);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mItemClickListener != null){
                        // The position is read at click time through getLayoutPosition, so a
                        // recycled holder reports the row it currently shows.
                        mItemClickListener.onItemClick(v,getLayoutPosition());
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The visitor and the logged-in user are filtered out here, so the host never
                    // receives a long-press for them and cannot offer to delete them.
                    if(mItemLongClickListener != null){
                        Member member = mList.get(getLayoutPosition());
                        if(!member.isVisitor() && !member.isLoginer()){
                            mItemLongClickListener.onItemLongClick(v,getLayoutPosition());
                        }
                    }
                    // Returns true even when filtered, so the press is consumed and no ordinary
                    // click follows it.
                    return true;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mItemClickListener = l;
    }


    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private OnItemLongClickListener mItemLongClickListener;

    public void setmItemLongClickListener(OnItemLongClickListener mItemLongClickListener) {
        this.mItemLongClickListener = mItemLongClickListener;
    }
}
