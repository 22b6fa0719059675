/*
 * Callback for row buttons; NewFriendsAdapter passes the row's UserInfo.
 */
package com.cymetro.wankasportwristlet.adapter;

public interface OnAdapterBtnClickListener {
    public void onBtnClick(Object... params);
}
