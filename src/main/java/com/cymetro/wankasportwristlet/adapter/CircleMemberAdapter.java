/*
 * Builds a sectioned ranking list of circle members, optionally with the current user's own rank
 * in a separate section on top. iselfRankIndex, a 1-based rank or 0 for none, chooses the layout.
 * A value of 0 gives one section with every member. Rank 1 with a single member also gives one
 * section of one row. Any other case gives section 0 with one self row and section 1 with all
 * members. Section counts, header titles and row binding each test these same conditions, so they
 * must change together.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.IntegralRulesUtil;
import com.cymetro.wankasportwristlet.util.UILUtil;
import com.cymetro.wankasportwristlet.view.pinnedheader.SectionedBaseAdapter;

import java.util.ArrayList;

public class CircleMemberAdapter extends SectionedBaseAdapter {
	private LayoutInflater inflater;
	private OnAdapterBtnClickListener mOnBtnClickListener;
	private int iselfRankIndex = 0;
	private UserInfo selfUserInfo = new UserInfo();
	private ArrayList<UserInfo> list = new ArrayList<UserInfo>();
	Context mContext;
	private String sMemberType;

	public void setData(ArrayList<UserInfo> UserInfoList) {
		list.clear();
		// The self entry is re-read from the App's current user on every data refresh, so the self
		// row follows profile changes.
		selfUserInfo = App.getInstance().getUserInfo();
		list.addAll(UserInfoList);
		notifyDataSetChanged();
	}
	
	/**
	 * Only stores the rank; nothing is redrawn until the next notifyDataSetChanged, for example
	 * from setData.
	 */
	public void SetSelfRankIndex(int index) {
		iselfRankIndex = index;
	}
	
	public int GetSelfRankIndex(){
		return iselfRankIndex;
	}
	
	public int GetDataSize(){
		return list.size();
	}

	public CircleMemberAdapter(Context context, String memberType, ArrayList<UserInfo> UserInfoList) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		sMemberType = memberType;
		setData(UserInfoList);
	}
	
	public void setOnBtnClickListener(OnAdapterBtnClickListener monBtnClickListener) {
		mOnBtnClickListener = monBtnClickListener;
	}

	/**
	 * Rows are bound straight from the list in getItemView, so item lookup always returns null and
	 * ids are always 0.
	 */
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
		
		// Example: rank 0 gives 1 section; rank 1 with a one-member list gives 1; rank 5 with 20
		// members gives 2.
		if(iselfRankIndex == 0 || (iselfRankIndex == 1 && list.size()== 1)){
			return 1;
		}
		else{
			return 2;
		}
	}

	@Override
	public int getCountForSection(int section) {
		if(iselfRankIndex == 0){
			return list.size();
		}
		// With rank 1 and only one member, the self section is dropped and that single member row
		// is shown alone.
		if(iselfRankIndex == 1 && list.size()== 1){
			return 1;
		}
		switch (section) {
		case 0: // 用户自己排行
			return 1;
		case 1: // 成员排行
			return list.size();
		default:
			return 0;
		}
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_ranking_list, null);
		}

		// Single-section layouts use wanka_321; the two-section layout titles section 0 with
		// wanka_322 and section 1 with wanka_323.
		String title = "";
		if(iselfRankIndex == 0){
			title = parent.getContext().getString(R.string.wanka_321);
		}
		else if(iselfRankIndex == 1 && list.size()== 1){
			title = parent.getContext().getString(R.string.wanka_321);
		}
		else{
			switch (section) {
			case 0: // 用户自己排行
				title = parent.getContext().getString(R.string.wanka_322);
				break;
			case 1: // 成员排行
				title = parent.getContext().getString(R.string.wanka_323);
				break;
			default:
				break;
			}
		}
		((TextView) FindView.byId(convertView, R.id.tv)).setText(title);
		return convertView;
	}

	@Override
	public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_activity_member, null);
			holder = new ViewHolder();
			holder.rankImageView = (ImageView) convertView.findViewById(R.id.iv_rank_activityMember);
			holder.touxiangImageView = (ImageView) convertView.findViewById(R.id.iv_userIcon_activityMember);
			holder.sexImageView = (ImageView) convertView.findViewById(R.id.iv_userSex_activityMember);
			holder.medalImageView = (ImageView) convertView.findViewById(R.id.iv_medal_activityMember);
			holder.nickName = (TextView) convertView.findViewById(R.id.tv_userName_activityMember);
			holder.signature = (TextView) convertView.findViewById(R.id.tv_signature_activityMember);
			holder.btn = (Button) convertView.findViewById(R.id.btn_activityMember);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//绑定用户自己的数据
		if (section == 0 && iselfRankIndex != 0 && !(iselfRankIndex == 1 && list.size()== 1)) {
			// iselfRankIndex 从1开始, 图标下标从0开始
			holder.rankImageView.setImageResource(getRankingIco(iselfRankIndex - 1));
			// The self row appears only in section 0 of the two-section layout. Its icon uses
			// iselfRankIndex - 1 because getRankingIco is 0-based, so rank 1 gives the first-place
			// icon.
			holder.nickName.setText(selfUserInfo.getNick());
			holder.sexImageView.setSelected(false);
			// The selected state is cleared first and set only for gender 1, so a recycled row
			// never keeps the previous user's state.
			if(selfUserInfo.getGender() == 1) {
				holder.sexImageView.setSelected(true);
			}
			holder.medalImageView.setBackgroundResource(IntegralRulesUtil.GetGradeDrawableResource(selfUserInfo.getPoints()));
			// Ranks 1 to 3 use format wanka_324 and other ranks use wanka_325; both take the
			// member type and the rank number as arguments.
			if(iselfRankIndex == 1 || iselfRankIndex == 2 ||iselfRankIndex == 3) 
				holder.signature.setText(mContext.getString(R.string.wanka_324, sMemberType, iselfRankIndex));
			else
				holder.signature.setText(mContext.getString(R.string.wanka_325, sMemberType, iselfRankIndex));
			UILUtil.displayUserIco(selfUserInfo.getHeadpath(), holder.touxiangImageView);
			//自己不显示关注按钮
			holder.btn.setVisibility(View.GONE);
		}

		//绑定排行榜数据
		if (iselfRankIndex == 0 || section == 1 || (iselfRankIndex == 1 && list.size()== 1)) {
			// Member rows index the list by row position, which also picks the rank icon:
			// positions 0, 1 and 2 get the top-three icons, and later rows get the dark one.
			final UserInfo entity = list.get(position);
			holder.rankImageView.setImageResource(getRankingIco(position));
			holder.nickName.setText(entity.getNick());
			holder.sexImageView.setSelected(false);
			if(entity.getGender() == 1)
				holder.sexImageView.setSelected(true);
			holder.medalImageView.setBackgroundResource(IntegralRulesUtil.GetGradeDrawableResource(entity.getPoints()));
			holder.signature.setText(entity.getSignature());
			UILUtil.displayUserIco(entity.getHeadpath(), holder.touxiangImageView);
			//自己不显示关注按钮
	        holder.btn.setVisibility((App.getUserId_2().equals(entity.getUser_id())? (View.GONE):(View.VISIBLE)));
	        // Status 0 and status 2 each show a selected button with their own text. Any other
	        // status shows wanka_231 unselected, and only this state is acted on by the click
	        // handler.
	        if (entity.getRelationStatus() == 0) {//已关注
				holder.btn.setText(mContext.getString(R.string.wanka_326));
				holder.btn.setSelected(true);
			}else {
				if (entity.getRelationStatus() == 2) {//已申请
					holder.btn.setText(mContext.getString(R.string.wanka_327));
					holder.btn.setSelected(true);
				}else {
					holder.btn.setText(mContext.getString(R.string.wanka_231));
					holder.btn.setSelected(false);
				}
			}
			// A final copy of the holder lets the click handler update this row's button text and
			// state.
			final ViewHolder clickHolder = holder;
			holder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//未关注和为申请的状态(关注)
					if (entity.getRelationStatus() != 0 && entity.getRelationStatus() != 2) {
						// Without a listener the click does nothing. With one, the row switches to
						// status 2 and wanka_327 before the listener is called, so a second tap is
						// ignored.
						if (mOnBtnClickListener != null) {
							clickHolder.btn.setText(R.string.wanka_327);
							clickHolder.btn.setSelected(true);
							entity.setRelationStatus(2);
							mOnBtnClickListener.onBtnClick(entity);
						}
					}
				}
			});
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView rankImageView;
		ImageView touxiangImageView;
		ImageView sexImageView;
		ImageView medalImageView;
		TextView nickName;
		TextView signature;
		Button btn;
	}
	
	/**
	 * Maps a 0-based rank to a medal drawable: 0, 1 and 2 get the first three ranking icons, and
	 * anything else, negatives included, gets ranking_dark_icon.
	 */
	private int getRankingIco(int rank){
		int resource = R.drawable.ranking_dark_icon;
		switch (rank) {
		case 0:
			resource = R.drawable.ranking_1_icon;
			break;
		case 1:
			resource = R.drawable.ranking_2_icon;
			break;
		case 2:
			resource = R.drawable.ranking_3_icon;
			break;
		default:
			break;
		}
		
		return resource;
		
	}

}
