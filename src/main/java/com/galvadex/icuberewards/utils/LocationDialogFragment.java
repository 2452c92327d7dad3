/*
 * Keeps the app's list of countries and their locations, and shows the dialogs that pick them. The
 * list is a JSON object held through AppSettings. setCountriesFirstTme seeds it from the built-in
 * JSON when nothing is stored, and execHostReq starts a background request that replaces it when
 * the server answers with code 100. Each dialog and lookup parses the stored object again through
 * processJSONData into Countries entries, each holding [code, text] location pairs, and reads the
 * chosen country and location index from AppSettings. A location index is a position in that
 * parsed list, which starts with a near-by entry only for the country the device was last located
 * in, so the same index can name different places.
 */
package com.galvadex.icuberewards.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;

import com.galvadex.icuberewards.R;
import com.galvadex.icuberewards.Viewpager_Menu;
import com.galvadex.icuberewards.model.Countries;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDialogFragment {
	private static AlertDialog mAlertDialog;
	private static Context mContext;
    private static final String TITLE = "title";
    static int cntry_checked;
    /**
     * Built-in country list in the same shape as the server reply, used only when no list is
     * stored yet; the first loc_list entry of each country repeats the country itself.
     */
    static String Contries_JSON = "{" +
                "'code':'100'," +
                "'msg':'Success'," +
                "'countries':[" +
                    "{'code':'MY','text':'Malaysia','loc_list':[" +
                        "{'code':'MY','text':'Malaysia'},{'code':'MY_KLV','text':'Klang Valley'}," +
                        "{'code':'MY_PNG','text':'Pulau Pinang'},{'code':'MY_IPH','text':'Ipoh'}," +
                        "{'code':'MY_PHG','text':'Pahang'},{'code':'MY_LKW','text':'Langkawi'}," +
                        "{'code':'MY_NSN','text':'Negeri Sembilan'},{'code':'MY_SWK','text':'Sarawak'}," +
                        "{'code':'MY_JHB','text':'Johor Bahru'},{'code':'MY_SIB','text':'Sibu'}" +
                    "]}," +
                    "{'code':'SG','text':'Singapore','loc_list':[" +
                        "{'code':'SG','text':'Singapore'}" +
                    "]}" +
                "]," +
                "'android_latest_version':'1.2.4.1'," +
                "'android_min_version':'1.0.0'," +
                "'ios_latest_version':'1.2.3.4'," +
                "'ios_min_version':'1.0.0'}";

    /**
     * Returns at once; the fetched list is saved on the main thread after the request ends, so
     * code that reads the countries right after this call still sees the old list.
     */
    public static void execHostReq(Context context) {
        LoadSettingTask mLoadDataTask = new LoadSettingTask(context);
        mLoadDataTask.execute();
    }

    /**
     * Writes the built-in list only when AppSettings holds none, otherwise stores the existing
     * object again; a parse error is printed and leaves the settings as they were.
     */
    public static void setCountriesFirstTme (Context context) {
        String data=Contries_JSON;
        JSONObject jobj = AppSettings.getCountries(context);
        try {
            if (jobj == null) {
                jobj = new JSONObject(data);
            }
            AppSettings.setContries(context, jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the location names of the stored country and saves the index the user taps.
     */
    public static void getLocationDialog(Context context) {
        ArrayList<Countries> cntry_List = processJSONData(context, AppSettings.getCountries(context));
        String cur_cntry = AppSettings.getContry(context);
        ArrayList<String[]> loc_List = null;
        // Finds the Countries entry whose code equals the stored country; loc_List stays null when
        // none matches.
        for(int i=0;i<cntry_List.size();i++){
            if(cntry_List.get(i).getCntry_code().equals(cur_cntry)) {
                loc_List = cntry_List.get(i).getLoc_list();
                break;
            }
        }
        String[] loc = new String[loc_List.size()];
        // Element 1 of each pair is the display text; element 0, the code, is looked up later by
        // the same index through getLocationCodeByIdx.
        for(int j=0;j<loc_List.size();j++) {
            loc[j] = loc_List.get(j)[1];
        }
        // The stored index preselects the row, so it must be a position in this same list, near-by
        // entry included.
        int cur = AppSettings.getLocationSelection(context);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.lbl_sel_loc));
        builder.setSingleChoiceItems(loc, cur, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
                AppSettings.setLocationSelection(context, item);
                // The fragment returned by Viewpager_Menu is resumed so it reloads with the new
                // selection; mAlertDialog is shared by both dialogs and holds the one created
                // last.
                Viewpager_Menu.getFragment().onResume();
                mAlertDialog.dismiss();
            }
        });
        builder.setCancelable(true);

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Within the stored country, returns element 0 of the pair at indx when type is "code" and
     * element 1 for any other type, or "" when that country is not in the list. With the device
     * located in MY and MY stored, index 0 gives NBY, 1 gives MY and 2 gives MY_KLV; with the
     * device located elsewhere, index 0 gives MY.
     */
    public static String getLocationCodeByIdx(Context context, String type, int indx) {
        ArrayList<Countries> cntry_List = processJSONData(context, AppSettings.getCountries(context));
        String cur_cntry = AppSettings.getContry(context);
        String result ="";
        for(int i=0;i<cntry_List.size();i++){
            if(cntry_List.get(i).getCntry_code().equals(cur_cntry)) {
                if(type.equals("code"))
                    result = cntry_List.get(i).getLoc_list().get(indx)[0];
                else
                    result = cntry_List.get(i).getLoc_list().get(indx)[1];
            }
        }
        return result;
    }
    /**
     * Returns the name of the last country whose code equals code, or "" if none does.
     */
    public static String getCountyByCode(Context context, String code){
        ArrayList<Countries> cntry_List = processJSONData(context, AppSettings.getCountries(context));
        String result ="";
        for(int i=0;i<cntry_List.size();i++){
            if(code.equals(cntry_List.get(i).getCntry_code())) {
                result = cntry_List.get(i).getCntry_name();
            }
        }
        return result;
    }

    /**
     * Shows the country names with the stored one preselected; a tap stores the new country,
     * resets the location index and refreshes the given views, where tvState may be null.
     */
    public static void getCountriesDialog(final Context context, final TextView tvCountry , final TextView tvState) {

        String code = AppSettings.getContry(context);
        // -1 leaves no row checked when the stored country is unset or not in the list.
        int cur =-1;
        final ArrayList<Countries> cntry_List = processJSONData(context, AppSettings.getCountries(context));
        String[] contry = new String[cntry_List.size()];
        for(int i=0;i<cntry_List.size();i++){
            if((code!=null)&&(code.equals(cntry_List.get(i).getCntry_code())))
                cur = i;
            contry[i] = cntry_List.get(i).getCntry_name();
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.lbl_sel_country));
        builder.setSingleChoiceItems(contry, cur, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                AppSettings.setContry(context, cntry_List.get(item).getCntry_code());
                // Both branches land on the first loc_list entry: index 1 skips the near-by entry
                // that processJSONData adds when the chosen country is the device's located
                // country, and index 0 is that entry when none is added. For MY this selects
                // Malaysia either way.
                if(LocationProviderFunctions.getLocCountry(context).equals(cntry_List.get(item).getCntry_code()))
                    AppSettings.setLocationSelection(context, 1);
                else
                    AppSettings.setLocationSelection(context, 0);
                tvCountry.setText(getCountyByCode(context, cntry_List.get(item).getCntry_code()));
                if(tvState!=null)
                    tvState.setText(LocationDialogFragment.getLocationCodeByIdx(context,"name", AppSettings.getLocationSelection(context)));
                mAlertDialog.dismiss();
            }
        });
        builder.setCancelable(true);

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Turns the stored object into Countries entries; a null object or a missing key stops
     * parsing, and the entries finished before that are returned, which is an empty list for a
     * null object.
     */
    private static ArrayList<Countries> processJSONData(Context context, JSONObject jobj) {
        ArrayList<Countries> cntry_List = new ArrayList<Countries>();

        try {
            JSONArray jArray = jobj.getJSONArray("countries");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                Countries countries = new Countries();
                countries.setCntry_code(json_data.getString("code"));
                countries.setCntry_name(json_data.getString("text"));

                JSONArray jLocArray = json_data.getJSONArray("loc_list");
                ArrayList<String[]> loc_list = new ArrayList<String[]>();

                // The "near by" entry comes first when the device is located in this country
                String[] temp = {"NBY",context.getResources().getString(R.string.lbl_near_by)};
                // Compared with the country code that LocationIntentService saved; before any fix
                // that code is "", which matches none of the built-in codes, so no near-by entry
                // is added.
                if (LocationProviderFunctions.getLocCountry(context).equals(json_data.getString("code")))
                    loc_list.add(temp);

                for (int j = 0; j < jLocArray.length(); j++) {
                    String[] arrLoc = new String[2];
                    JSONObject json_loc_data = jLocArray.getJSONObject(j);
                    arrLoc[0] = json_loc_data.getString("code");
                    arrLoc[1] = json_loc_data.getString("text");
                    loc_list.add(arrLoc);
                }
                countries.setLoc_list(loc_list);
                cntry_List.add(countries);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cntry_List;
    }

    /**
     * Downloads the country settings off the main thread and saves them only when the reply
     * carries code 100.
     */
    private static class LoadSettingTask extends AsyncTask<Void, Void, Integer> {
        private final int FAILED_NO_CONNECTION = 0;
        private final int SUCCESS_GET_DATA = 1;
        MCrypt mcrypt = new MCrypt();
        private Context mContext;
        JSONObject jObj;

        public LoadSettingTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String link = "https://rewards.example/app_settings.php";
            int returnCode = -1;
            try{
                String result= HttpRequest.getStringHttpResponse(link, null, HttpRequest.HTTP_GET);
                jObj = new JSONObject(result);
                // An empty object counts as no connection; a reply with any code other than 100
                // leaves returnCode at -1, which onPostExecute ignores.
                if (jObj.length()==0) {
                    returnCode = FAILED_NO_CONNECTION;
                } else {
                    int code = jObj.getInt("code");
                    if(code==100)
                        returnCode = SUCCESS_GET_DATA;
                }
            }
            catch(Exception e){
                e.printStackTrace();
                returnCode = FAILED_NO_CONNECTION;
            }
            return returnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
                case SUCCESS_GET_DATA:
                    // jObj was set in doInBackground, which AsyncTask runs before this main-thread
                    // callback; the whole reply is saved, version fields included.
                    AppSettings.setContries(mContext,jObj);
                    break;
                case FAILED_NO_CONNECTION:
                    break;
                default:
                    break;
            }
        }
    }
}
