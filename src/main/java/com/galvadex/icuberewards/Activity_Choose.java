/*
 * Collects a country and a language before the home screen opens, and passes any push-notification
 * extras on to Activity_Base. The country is chosen in a dialog that is given the country
 * TextView, and onResume refills that view from the saved country code. The language is chosen in
 * a single-choice dialog that changes the app language, saves the label and shows it. The continue
 * button needs both views to be non-empty, then starts Activity_Base with the three push extras
 * and finishes.
 */
package com.galvadex.icuberewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galvadex.icuberewards.utils.AppSettings;
import com.galvadex.icuberewards.utils.LocationDialogFragment;

/**
 * This activity is displayed before users can access <code>Activity_Base</code>.
 * This is where they will choose their country and language
 * of preference.
 *
 */
@SuppressLint("NewApi")
public class Activity_Choose extends Activity
{
	/**
	 * Extra keys shared with Activity_Base. From its text and item id, Activity_Base shows a
	 * dialog with a Show button, a plain OK dialog, or nothing; the feed id is passed along but
	 * Activity_Base does not read it.
	 */
	public static final String
			PUSH_NOTIFICATION_TEXT = "push_text",
			PUSH_NOTIFICATION_ITEM_ID = "push_item_id",
			PUSH_NOTIFICATION_FEED_ID = "push_feed_id";

    /**
     * Kept so the single-choice listener can close the dialog it belongs to; each showLangDialog
     * call replaces it.
     */
    static AlertDialog mAlertDialog;
    private static Context mContext;
    static String result = "";

    TextView
			txvCountry,
			txvLang;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_option);

        mContext = this;

        txvCountry = (TextView) findViewById(R.id.txv_choose_country);
        txvLang = (TextView) findViewById(R.id.txv_choose_lang);
        Button
				btnCont = (Button) findViewById(R.id.btn_continue);


        txvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
				/* Call to LocationDialogFragment to show all Countries*/
				LocationDialogFragment.getCountriesDialog(Activity_Choose.this, txvCountry, null);
            }
        });

        txvLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLangDialog();
            }
        });

        btnCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                /* Check whether Country & Language are selected.
                 * If not notify user and cancel operation */
                if (txvCountry.getText().equals("")) {
                    Toast.makeText(getApplicationContext(),
                            "Please select your preffered country to continue.",
                            Toast.LENGTH_SHORT).show();
                } else if(txvLang.getText().equals("")) {
                    Toast.makeText(getApplicationContext(),
                            "Please select your preffered language to continue.",
                            Toast.LENGTH_SHORT).show();
                } else {	/* Go to Activity_Base - Home Screen */

					// A missing push extra becomes an empty string, which Activity_Base's length
					// checks treat as absent. For example, text "Sale" with no item id gives the
					// OK-only dialog.
					Intent i = new Intent(Activity_Choose.this, Activity_Base.class);
					// Pass push notifications data to Activity_Base
					i.putExtra(PUSH_NOTIFICATION_TEXT, getIntent().hasExtra(PUSH_NOTIFICATION_TEXT) ? getIntent().getStringExtra(PUSH_NOTIFICATION_TEXT) : "");
					i.putExtra(PUSH_NOTIFICATION_ITEM_ID, getIntent().hasExtra(PUSH_NOTIFICATION_ITEM_ID) ? getIntent().getStringExtra(PUSH_NOTIFICATION_ITEM_ID) : "");
					i.putExtra(PUSH_NOTIFICATION_FEED_ID, getIntent().hasExtra(PUSH_NOTIFICATION_FEED_ID) ? getIntent().getStringExtra(PUSH_NOTIFICATION_FEED_ID) : "");

                    // With CLEAR_TOP and SINGLE_TOP, an Activity_Base already in the task is
                    // brought to the top and gets the intent in onNewIntent, which shows the push
                    // dialog there, instead of a second instance being created.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							|	Intent.FLAG_ACTIVITY_SINGLE_TOP
							|	Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(i);
    // Finishing removes this screen from the stack, so pressing back on the home screen does not
    // come back to the chooser.
    finish();
                }
            }
        });

    }

    @Override
    protected void onResume()
    {
        // Runs on every resume, so a saved country code is turned back into its display name; a
        // null code leaves the view unchanged.
        String code = AppSettings.getContry(this);
        if (code != null)
        {
            txvCountry.setText(LocationDialogFragment.getCountyByCode(this, code));
        }
        super.onResume();
    }


    /** Language Dialog --------------------------------------------------------------------------------------------------------- */
    public void showLangDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.sSetting_lang_select));
        final String[] items = mContext.getResources().getStringArray(R.array.languages);
        // The row checked when the dialog opens comes from getCurSelection, matched by index
        // against R.array.languages.
        builder.setSingleChoiceItems(items, getCurSelection(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Any label other than English or Bahasa Malaysia falls through to zh.
                if (items[item].toString().equalsIgnoreCase("English")) {
                    ((App) mContext.getApplicationContext()).changeLang("en");
                } else if (items[item].toString().equalsIgnoreCase("Bahasa Malaysia")) {
                    ((App) mContext.getApplicationContext()).changeLang("ms");
                } else {
                    ((App) mContext.getApplicationContext()).changeLang("zh");
                }

                // The chosen label itself is saved here, while changeLang above receives only the
                // short code.
                AppSettings.setAppLanguage(mContext, items[item].toString());

                txvLang.setText(items[item]);
                // Tapping a row applies the choice and closes the dialog at once; there is no
                // confirm button.
                mAlertDialog.dismiss();
            }
        });
        builder.setCancelable(true);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }
    /**
     * To change current selected item according to language
     */
    private int getCurSelection()
    {
        // The index order here is en, zh, ms; any other language returns -1, which
        // setSingleChoiceItems shows with no row checked.
        int result = -1;
        String cur_lang = ((App) mContext.getApplicationContext()).getLang();
        if (cur_lang.equals("en")) {
            result = 0;
        } else if (cur_lang.equals("zh")) {
            result = 1;
        } else if (cur_lang.equals("ms")) {
            result = 2;
        }
        return result;
    }
}
