package com.galvadex.icuberewards.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Indeterminate progress dialog shown while a background task runs; the task dismisses it, so
 * the user cannot cancel it. One restored after the screen was recreated closes itself, as its
 * task ends with the old screen.
 */
public class ProgressDialogFragment extends DialogFragment {
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";

	public static ProgressDialogFragment newInstance(String title, String message) {
		ProgressDialogFragment frag = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(MESSAGE, message);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			dismissAllowingStateLoss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());

		if (getArguments().get(TITLE) != null) {
			dialog.setTitle(getArguments().getString(TITLE));
		}
		dialog.setMessage(getArguments().getString(MESSAGE));
		dialog.setIndeterminate(true);

		setCancelable(false);

		return dialog;
	}
}
