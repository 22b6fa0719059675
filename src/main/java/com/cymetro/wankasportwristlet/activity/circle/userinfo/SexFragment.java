/*
 * Shows a panel over the whole activity window and reports a choice of 0 or 1 back to the host
 * activity through GetSexInterface. The static show method gives the window's decor view a known
 * id so the fragment can be added straight into it, and records the transaction under a named
 * back-stack entry. close pops that same entry inclusively, so taps on either choice, the
 * background or the cancel view all remove the panel the same way. The inner container slides in
 * when the view is created and slides out when it is destroyed.
 */
package com.cymetro.wankasportwristlet.activity.circle.userinfo;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cymetro.wankasportwristlet.R;

@SuppressLint("NewApi")
public class SexFragment extends Fragment implements View.OnClickListener {
	/**
	 * Back-stack name shared by show and close, which pops up to and including the entry with this
	 * name.
	 */
	private static final String BACK_STACK_NAME = "GetImgFragment";
	private ProgressBar mProgressBar;
	private View container;

	public static void show(Activity activity,boolean needCrop){
		// Giving the decor view this id lets the add call below put the fragment at the window
		// root, above all of the activity's content.
		activity.getWindow().getDecorView().setId(R.id.decor_view);

		Bundle argument = new Bundle();
		argument.putBoolean("needCrop",needCrop);
		activity.getFragmentManager().beginTransaction()
		.setCustomAnimations(R.animator.from_the_bottom_up, R.animator.from_top_to_bottom, R.animator.from_the_bottom_up, R.animator.from_top_to_bottom)
		.add(R.id.decor_view,Fragment.instantiate(activity, SexFragment.class.getName(), argument))
		.addToBackStack(BACK_STACK_NAME)
		.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_get_sex, container, false);


		rootView.findViewById(R.id.camera_img).setOnClickListener(this);
		rootView.findViewById(R.id.camera_img);
		rootView.findViewById(R.id.select_img).setOnClickListener(this);
		rootView.findViewById(R.id.cance11l).setOnClickListener(this);
		rootView.findViewById(R.id.root_view).setOnClickListener(this);

		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);

		this.container = rootView.findViewById(R.id.container);

		// Slides the container up from 200 pixels below its laid-out position to 0 over 500 ms.
		ObjectAnimator.ofFloat(this.container, "translationY", 200,0).setDuration(500).start();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Moves the container down by its own height; this is the field set in onCreateView, not
		// the inflate parameter.
		ObjectAnimator.ofFloat(container, "translationY",0 ,  container.getHeight()).setDuration(500).start();
	}

	public interface GetSexInterface{
		void onGetSex(int sex);
	}

	@Override
	public void onClick(View v) {
		// The first choice reports 0 and the second reports 1; the background and the cancel view
		// only close.
		if(v.getId()==R.id.camera_img){
			callbackActivity(0);
		}else if(v.getId()==R.id.select_img){
			callbackActivity(1);
		}else if(v.getId()==R.id.root_view){
			close();
		}else if(v.getId()==R.id.cance11l){
			close();
		}
	}

	private void callbackActivity(int msg) {
		// If the host activity does not implement GetSexInterface, the choice is dropped and the
		// panel stays open, because close only runs inside this branch.
		if(getActivity() instanceof GetSexInterface) {
			((GetSexInterface)getActivity()).onGetSex(msg);
			close();
		}

	}

	private void close() {
		getFragmentManager().popBackStack(BACK_STACK_NAME,FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
