/*
 * Stores itself as the wrapped view's tag, so the view can hand this holder back.
 */
package com.cymetro.common.View;

import android.view.View;

public class ViewHolder {
	public View itemView;

	public ViewHolder(View view) {
		super();
		this.itemView = view;
		this.itemView.setTag(this);
	}
}
