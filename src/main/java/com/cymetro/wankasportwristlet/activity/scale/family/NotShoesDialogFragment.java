/*
 * Shows a cancelable dialog with the activity_not_shose layout that closes when next_one_time is
 * tapped or by itself 10000 ms after its view is created. show() either restarts the timer of an
 * instance already added under the "NotShoesDialogFragment" tag or adds a new one. postDismiss()
 * reuses one DismissRunnable posted on the root view, and onDestroyView removes it so it cannot
 * fire after the view is gone.
 */
package com.cymetro.wankasportwristlet.activity.scale.family;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.L;

public class NotShoesDialogFragment extends DialogFragment {
    private View mView;

    public static void show(FragmentManager fm) {
        NotShoesDialogFragment fragment = (NotShoesDialogFragment) fm.findFragmentByTag("NotShoesDialogFragment");
        // Calling show again while the dialog is present restarts its countdown instead of adding
        // a second copy.
        if (fragment != null && fragment.isAdded()) {
            fragment.postDismiss();
        } else {
            fragment = new NotShoesDialogFragment();
            fragment.setCancelable(true);
            // commitAllowingStateLoss lets the add go through even after the activity's state has
            // been saved.
            fm.beginTransaction().add(fragment, "NotShoesDialogFragment").commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_not_shose, container, false);
        mView.findViewById(R.id.next_one_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        postDismiss();
        return mView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the app's dialog theme and a zoom window animation.
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.getWindow().setWindowAnimations(R.style.windowAnimation_Zoom);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView.removeCallbacks(mDismissRunnable);
    }

    private void postDismiss() {
        if (mDismissRunnable == null)
            mDismissRunnable = new DismissRunnable();
        // Removing before posting keeps only one pending dismissal, so each call pushes the
        // deadline back by the full 10000 ms.
        mView.removeCallbacks(mDismissRunnable);
        mView.postDelayed(mDismissRunnable, 10000l);
    }

    private DismissRunnable mDismissRunnable;

    private class DismissRunnable implements Runnable {

        @Override
        public void run() {
            L.p("8秒后关闭");
            dismissAllowingStateLoss();
        }
    }
}
