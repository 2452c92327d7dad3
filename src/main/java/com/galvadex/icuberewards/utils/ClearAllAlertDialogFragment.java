/*
 * Shows a non-cancelable confirmation dialog and, on OK, clears the app's cached data in a
 * background AsyncTask. The task shows a progress dialog on the UI thread. In the background it
 * calls the delete methods of the branch, promotion GPS and promotion table wrappers, then removes
 * the promotion and outlet file directories, plus the login profile directory when no user is
 * logged in. When it finishes it dismisses the progress dialog and shows a toast.
 */
package com.galvadex.icuberewards.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.galvadex.icuberewards.Activity_Base;
import com.galvadex.icuberewards.R;
import com.galvadex.icuberewards.sqlitedatabase.Deals_BranchList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_PromotionGPSList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_PromotionList;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;

import java.io.File;

public class ClearAllAlertDialogFragment extends DialogFragment {
	
	/**
	 * Static, set by newInstance and again from getActivity() in onCreateDialog, so a dialog
	 * restored by the system without newInstance still has it.
	 */
	private static Context mContext;
	
	/**
	 * Only stores the context and sets no arguments bundle; onCreateDialog replaces the context
	 * with the hosting activity anyway.
	 */
	public static ClearAllAlertDialogFragment newInstance(Context contxt){
		
		ClearAllAlertDialogFragment frag = new ClearAllAlertDialogFragment();
		mContext = contxt;
		return frag;
	}
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mContext = getActivity();
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setMessage(mContext.getResources().getString(R.string.sSetting_app_clear_dialog));
		
		adb.setNegativeButton(mContext.getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// AlertDialog closes itself after a button click, so OK only starts the task, and deletion
		// keeps running after this dialog is gone.
		adb.setPositiveButton(mContext.getResources().getString(R.string.dlg_btn_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DeleteDataTask().execute();
			}
		});
		
		// Back presses and outside touches are ignored, so the dialog closes only through Cancel
		// or OK.
		setCancelable(false);

		return adb.create();
	}
	
	private class DeleteDataTask extends AsyncTask<Void, Void, Void>{

		private ProgressDialogFragment mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mProgressDialog = ProgressDialogFragment.newInstance(null, "Loading...");
			mProgressDialog.show(getActivity().getSupportFragmentManager(), "loading");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Each wrapper gets its database from Activity_Base.getDealDb. No delete method is
			// called on the login wrapper, so the login row is left in place.
			Deals_BranchList branchTable = new Deals_BranchList(Activity_Base.getDealDb(getActivity()));
			branchTable.deleteAllData();
			Deals_PromotionGPSList promotionGPSTable = new Deals_PromotionGPSList(Activity_Base.getDealDb(getActivity()));
			promotionGPSTable.deleteAllPromotionGPS();
			Deals_PromotionList promotionTable = new Deals_PromotionList(Activity_Base.getDealDb(getActivity()));
			promotionTable.deleteAllPromotion();
			Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(getActivity()));
			// Cached login files are kept while a user is logged in
			if(!userLoginTable.isUserLogIn()){
				File login_dir = ImageLoaderSettings.getParentFileDirectory(mContext, ImageLoaderSettings.STORAGE_LOGIN_PROFILE);
				deleteDir(login_dir);				
			}
			
			File promotion_dir = ImageLoaderSettings.getParentFileDirectory(mContext, ImageLoaderSettings.STORAGE_PROMOTION);
			deleteDir(promotion_dir);
			
			File outlet_dir = ImageLoaderSettings.getParentFileDirectory(mContext, ImageLoaderSettings.STORAGE_OUTLET);
			deleteDir(outlet_dir);		
			
			return null;
		}
		

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground returns. The toast uses the static
			// mContext set in onCreateDialog.
			mProgressDialog.dismiss();
			
			Toast.makeText(mContext, "Successfully clear Data", Toast.LENGTH_SHORT).show();
		}
		
		// Recursively deletes a file or directory with all its contents
		private boolean deleteDir(File dir) {
		    // Children are removed depth first, before dir.delete, because File.delete fails on a
		    // non-empty directory; for promotion/a/b.png the order is b.png, then a, then
		    // promotion. A null dir returns false, and the result reflects only the top-level
		    // delete.
		    if (dir != null && dir.isDirectory()) {
		    	String[] children = dir.list();
		        for (int i = 0; i < children.length; i++) {
		            deleteDir(new File(dir, children[i]));
		        }
		    }
		    return dir != null && dir.delete();
		}

	}

}
