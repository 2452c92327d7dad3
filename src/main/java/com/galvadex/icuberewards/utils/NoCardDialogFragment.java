package com.galvadex.icuberewards.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.galvadex.icuberewards.Fragment_Login;
import com.galvadex.icuberewards.Fragment_LoginRegister;
import com.galvadex.icuberewards.R;
import com.galvadex.icuberewards.Viewpager_Profile;

/**
 * Tells a signed-in user without a loyalty card that none is linked, and offers to register one.
 */
public class NoCardDialogFragment extends DialogFragment {

	/**
	 * Static, set by newInstance and used for the string resources and the fragment manager. The
	 * argument bundle is always empty.
	 */
	private static FragmentActivity mActivity;

	public static NoCardDialogFragment newInstance(FragmentActivity activity){

		NoCardDialogFragment frag = new NoCardDialogFragment();
		Bundle args = new Bundle();
		mActivity = activity;
		frag.setArguments(args);
		return frag;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setMessage(mActivity.getResources().getString(R.string.dlg_msg_no_card));

		adb.setNegativeButton(mActivity.getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		adb.setPositiveButton(mActivity.getResources().getString(R.string.btn_register), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The profile is hidden, not replaced, so back returns to it; the register screen
				// updates the signed-in profile, pops this step (named as the login steps it pops)
				// and then shows the profile again.
				mActivity.getSupportFragmentManager().beginTransaction()
						.hide(Viewpager_Profile.getFragment())
						.addToBackStack(Fragment_Login.FRAGMENT_NAME)
						.add(R.id.container,
								Fragment_LoginRegister.newInstance(Fragment_LoginRegister.FRAGMENT_NAME),
								Fragment_LoginRegister.FRAGMENT_NAME)
						.commit();
			}
		});

		return adb.create();
	}

}
