package com.galvadex.icuberewards.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galvadex.icuberewards.R;

/**
 * Message dialog with a title and one OK button that dismisses it.
 */
public class AlertDialogFragment extends DialogFragment {
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";

	public static AlertDialogFragment newInstance(String title, String message) {
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(MESSAGE, message);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

		adb.setTitle(getArguments().getString(TITLE));
		adb.setMessage(getArguments().getString(MESSAGE));

		adb.setPositiveButton(getActivity().getResources().getString(R.string.dlg_btn_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		return adb.create();
	}
}
