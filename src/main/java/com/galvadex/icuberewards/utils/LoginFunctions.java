package com.galvadex.icuberewards.utils;

import android.content.Context;

import com.galvadex.icuberewards.model.Login_UserItem;

import org.json.JSONObject;

/**
 * Sends the login, registration and profile requests to the login API and turns its reply into a
 * Login_UserItem.
 */
public class LoginFunctions {
	private static final String LOGIN_URL = "https://api.example/login_api/index.php";

	public LoginFunctions(Context context){
	}

	/**
	 * Posts the request object as JSON.
	 * Never throws and never returns null: no connection or a reply that is not JSON gives an empty
	 * object, which the callers show as no connection.
	 */
	public JSONObject request(JSONObject req){
		JSONObject jObj = new JSONObject();
		try{
			String result = HttpRequest.getStringHttpResponse_JSONRequest(LOGIN_URL, req);
			if(result.length() > 0){
				jObj = new JSONObject(result);
			}
		}catch(Exception e){
			e.printStackTrace();
			jObj = new JSONObject();
		}
		return jObj;
	}

	/**
	 * Reads the profile from the top level of the reply, under the login table's column names.
	 */
	public Login_UserItem parseJSONObjectToModal(JSONObject resp){
		Login_UserItem userInfo = new Login_UserItem();
		userInfo.setUid(resp.optInt("uid", 0));
		userInfo.setName(getString(resp, "name"));
		userInfo.setGender(getString(resp, "gender"));
		userInfo.setBirthday(getString(resp, "birthday"));
		userInfo.setEmail(getString(resp, "email"));
		userInfo.setFacebookName(getString(resp, "facebook_name"));
		userInfo.setFacebookId(getString(resp, "facebook_id"));
		userInfo.setTokenId(getString(resp, "token_id"));
		userInfo.setPhoneNumber(getString(resp, "phone_number"));
		userInfo.setCreatedAt(getString(resp, "created_at"));
		userInfo.setUpdatedAt(getString(resp, "updated_at"));
		userInfo.setPlatform(getString(resp, "platform"));
		userInfo.setCardNumber(getString(resp, "card_number"));
		userInfo.setExpiryDate(getString(resp, "expiry_date"));
		userInfo.setClassCd(getString(resp, "class_cd"));
		userInfo.setNfcTagId(getString(resp, "nfc_tag_id"));
		userInfo.setAndroidId(getString(resp, "android_id"));
		userInfo.setLocation(getString(resp, "location"));
		userInfo.setConsistOldPass(resp.optBoolean("consist_old_pass", false));
		return userInfo;
	}

	/**
	 * A missing key or a JSON null reads as an empty string.
	 */
	private String getString(JSONObject jObj, String key){
		return jObj.isNull(key) ? "" : jObj.optString(key, "");
	}
}
