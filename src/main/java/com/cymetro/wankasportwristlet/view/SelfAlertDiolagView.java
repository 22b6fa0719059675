/*
 * A LinearLayout that inflates a given layout resource into itself. Once it has been given an
 * AlertDialog, it cancels that dialog if the dialog is still showing when this view leaves its
 * window.
 */
package com.cymetro.wankasportwristlet.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class SelfAlertDiolagView extends LinearLayout {
	private AlertDialog alterDialog = null;
	private View contenView = null;
	 
    public SelfAlertDiolagView(Context context, AttributeSet attrs, int id) {
        super(context, attrs);
        // With attachToRoot true, inflate returns the root, so GetContentView hands back this
        // layout itself.
        contenView = LayoutInflater.from(getContext()).inflate(id, this, true);       
    }
 
    public SelfAlertDiolagView(Context context, int id) {
    	this(context,null,id);
    }

   
    public void SetAlterDialog(AlertDialog dialog){
    	 this.alterDialog = dialog;
    }
  
    public View GetContentView(){
    	return this.contenView;
    }
    
    @Override
	protected void onDetachedFromWindow() {
		if(this.alterDialog!=null&&this.alterDialog.isShowing()){
			this.alterDialog.cancel();
		}
		super.onDetachedFromWindow();
	} 
}
