/*
 * Shows a non-cancelable dialog asking whether to leave. Stay only dismisses it, and Exit
 * dismisses it and finishes the activity given to newInstance. That activity is kept in a static
 * field and used for both the dialog strings and finish, so newInstance must run before the dialog
 * is shown.
 */
package com.galvadex.icuberewards.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galvadex.icuberewards.R;

public class ExitAlertDialogFragment extends DialogFragment {
	
	private static Activity mActivity;
	
	public static ExitAlertDialogFragment newInstance(Activity activity){
		
		ExitAlertDialogFragment frag = new ExitAlertDialogFragment();
		// The arguments bundle stays empty; the activity reaches onCreateDialog only through the
		// static field.
		Bundle args = new Bundle();
		mActivity = activity;
		frag.setArguments(args);
		return frag;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setMessage(mActivity.getResources().getString(R.string.exit_dialog));
		
		adb.setNegativeButton(mActivity.getResources().getString(R.string.btnStay), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		adb.setPositiveButton(mActivity.getResources().getString(R.string.btnExit), new DialogInterface.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				mActivity.finish();
				
			}
		});
		
		setCancelable(false);

		return adb.create();
	}

}
