package com.galvadex.icuberewards.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.galvadex.icuberewards.R;
import com.galvadex.icuberewards.model.Merchant_SocialInfoItem;

import java.util.List;

/**
 * Dialog listing a merchant's web links by name; a tap opens that link in the browser.
 */
public class ListWebDialogFragment extends DialogFragment {
	private static final String TITLE = "title";
	private static final String NAMES = "names";
	private static final String URLS = "urls";

	public static ListWebDialogFragment newInstance(String title, List<Merchant_SocialInfoItem> socialInfo) {
		ListWebDialogFragment frag = new ListWebDialogFragment();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		String[] names = new String[socialInfo.size()];
		String[] urls = new String[socialInfo.size()];
		for (int i = 0; i < socialInfo.size(); i++) {
			names[i] = socialInfo.get(i).getName();
			urls[i] = socialInfo.get(i).getUrl();
		}
		args.putStringArray(NAMES, names);
		args.putStringArray(URLS, urls);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

		adb.setTitle(getArguments().getString(TITLE));

		adb.setItems(getArguments().getStringArray(NAMES), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same as the merchant's website link: a link without a scheme gets http://
				String url = getArguments().getStringArray(URLS)[which];
				if (!url.startsWith("http"))
					url = "http://" + url;

				Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (webIntent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(webIntent);
				} else {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_device_not_support), Toast.LENGTH_SHORT).show();
				}
			}
		});

		return adb.create();
	}
}
