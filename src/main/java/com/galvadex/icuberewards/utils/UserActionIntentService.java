package com.galvadex.icuberewards.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.galvadex.icuberewards.model.UserAction_Item;
import com.galvadex.icuberewards.sqlitedatabase.Deals_Singeleton;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserActions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the logged user actions in one batch and deletes them once the server answers OK.
 */
public class UserActionIntentService extends IntentService {
    private static final String TAG = "UserActionIntentService";

    public UserActionIntentService() {
        super("UserActionIntentService");
    }

    /**
     * Every row is stamped with one batch value first, so actions logged during the upload keep
     * their own value and stay for the next run. A failed upload keeps the batch; the next run
     * stamps it again with its own value.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Deals_UserActions userActionTable = new Deals_UserActions(Deals_Singeleton.getInstance(this));

        //refno
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss", Locale.ENGLISH);
        String batchTimeStamp = sdf.format(new Date());
        userActionTable.updateAllUserActionsBatchTimeStamp(batchTimeStamp);
        List<UserAction_Item> userActionList = userActionTable.getAllUserActionsBatchTimeStamp(batchTimeStamp);
        if (userActionList.size() == 0) {
            return;
        }

        try {
            JSONArray dataJArray = new JSONArray();
            for (int i = 0; i < userActionList.size(); i++) {
                UserAction_Item userAction = userActionList.get(i);
                JSONObject actionJObj = new JSONObject();
                actionJObj.put("user_id", userAction.getUserId());
                actionJObj.put("action_cd", userAction.getTagName());
                actionJObj.put("item_id", userAction.getItemId());
                actionJObj.put("cnt", Integer.parseInt(userAction.getCount()));
                dataJArray.put(actionJObj);
            }

            JSONObject jObj = new JSONObject();
            jObj.put("refno", batchTimeStamp);
            jObj.put("data", dataJArray);

            String result = HttpRequest.getStringHttpResponse_JSONRequest("http://app.example/users_action.php", jObj);
            if (result.length() == 0) {
                Log.d(TAG, "no connection, actions kept");
                return;
            }

            JSONObject serverResponse = new JSONObject(result);
            if (serverResponse.has("response") && serverResponse.getString("response").equalsIgnoreCase("OK")) {
                userActionTable.removeUserActionsByBatchTimeStamp(batchTimeStamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
