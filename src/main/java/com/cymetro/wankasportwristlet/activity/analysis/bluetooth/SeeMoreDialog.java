/*
 * Shows the record_detail layout as a full-width, content-height dialog with the more_dialog style
 * and window animation, and closes itself when the ibutton image button is tapped.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;

import com.cymetro.wankasportwristlet.R;

public class SeeMoreDialog extends Dialog implements OnClickListener{
	private ImageButton iButton;
	public SeeMoreDialog(Context context) {
		super(context,R.style.more_dialog);
		// setContentView has to run before findViewById, or the button lookup finds nothing.
		this.setContentView(R.layout.record_detail);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setWindowAnimations(R.style.dialog_window_animation);
		iButton = (ImageButton) findViewById(R.id.ibutton);
		iButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		this.dismiss();
	}
	
}
