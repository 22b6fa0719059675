/*
 * Caches the avatar, sex, rank, unread, name, time and signature views of a user row. Constructing
 * it looks each view up once and attaches the holder to the row.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.view.CircleImageView;

class ViewHolder {
    CircleImageView touxiangImageView;
    ImageView sexImageView;
    ImageView rankImageView;
    ImageView iv_noread;
    TextView nickName;
    TextView time;
    TextView signature;


    ViewHolder(View rowView) {
        touxiangImageView = (CircleImageView) rowView
                .findViewById(R.id.user_touxiang_imageView);
        sexImageView = (ImageView) rowView.findViewById(R.id.sex_imageView);
        rankImageView = (ImageView) rowView
                .findViewById(R.id.rank_imageView);
        nickName = (TextView) rowView.findViewById(R.id.user_name_tv);
        time = (TextView) rowView.findViewById(R.id.time_textView);
        signature = (TextView) rowView
                .findViewById(R.id.signature_textView);
        iv_noread = (ImageView)rowView.findViewById(R.id.iv_noread);
        // Storing the holder as the tag lets an adapter get it back from a recycled row with
        // getTag instead of searching for the views again.
        rowView.setTag(this);
    }
}
