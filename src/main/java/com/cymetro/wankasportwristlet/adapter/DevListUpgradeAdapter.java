/*
 * Lists the devices offered for firmware upgrade from DevInfo items. Each row shows the name,
 * whether the device is bound now, and a new mark when its Dev_Info_Struct reports newer firmware;
 * setData replaces the list and redraws.
 */
package com.cymetro.wankasportwristlet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.setting.DevListUpgradeActivity.DevInfo;
import com.cymetro.wankasportwristlet.entity.Dev_Info_Struct;

import java.util.List;

/**
 * 可升级设备列表：设备名、绑定状态，有新固件时显示 "new" 标记
 */
public class DevListUpgradeAdapter extends BaseAdapter {

    private Context context;
    private List<DevInfo> list;

    public DevListUpgradeAdapter(Context context, List<DevInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<DevInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is ever requested from it.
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
        // A fresh row is inflated and its three views cached in a ViewHolder; a recycled row takes
        // them from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dev_list_upgrade, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            holder.tv_new = (TextView) convertView.findViewById(R.id.tv_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DevInfo devInfo = list.get(position);
        holder.tv_name.setText(devInfo.getName());
        holder.tv_state.setText(devInfo.isNowIsBound() ? R.string.band_bound : R.string.band_not_bound);
        Dev_Info_Struct struct = devInfo.getStruct();
        // The mark needs all three: a struct, a known new version and the upgrade flag. A device
        // with a new version but the flag false stays unmarked. Setting GONE in every other case
        // also clears a mark left on a recycled row.
        holder.tv_new.setVisibility(struct != null && struct.getNewDeviceVersion() != null && struct.isDeviceNeedUpgrade() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
        TextView tv_state;
        TextView tv_new;
    }
}
