/*
 * Lists bindable device slots, one row per BleDeviceEntity. Each row names the device kind and
 * shows either its address or a not-bound label as the state; setData swaps in a new list and
 * redraws.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.BleDeviceEntity;

import java.util.List;

/**
 * 设备绑定列表：手环(type 1)或体脂秤(type 2)，已绑定时显示地址
 */
public class BoundDeviceAdapter extends BaseAdapter {

    private Context context;
    private List<BleDeviceEntity> list;

    public BoundDeviceAdapter(Context context, List<BleDeviceEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<BleDeviceEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are never asked for a row then.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated once and its ViewHolder kept in the tag, so recycled rows skip the
        // findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bound_device, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BleDeviceEntity entity = list.get(position);
        // Only type 1 is named as the band; any other type, not just 2, is shown as the scale.
        holder.tv_name.setText(entity.getType() == 1 ? R.string.SetDeviceInformationActivity_zhiNengShouHuan : R.string.tizhicheng);
        // An empty or null address means nothing is bound; for example, a band entry with address
        // "" shows the not-bound text.
        if (TextUtils.isEmpty(entity.getAddress())) {
            holder.tv_state.setText(R.string.band_not_bound);
        } else {
            holder.tv_state.setText(entity.getAddress());
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_state;
    }
}
