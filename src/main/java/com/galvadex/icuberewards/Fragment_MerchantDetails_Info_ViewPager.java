/*
 * Builds one merchant outlet's detail page for a pager. create stores the merchant in the fragment
 * arguments, and onCreateView reads it back, so the fragment must be built through create.
 * onCreateView shows the outlet image from a local file if one exists; otherwise it downloads the
 * image with progress and saves the result to that same file. It then fills icons, rows and text
 * from the JSON extra-info string, which parseExtraInfo and parseSocialInfo read. Click handlers
 * open the dialer, mail, browser, an in-app map fragment, a directions URL, a social-link dialog
 * and the gallery activity.
 */
package com.galvadex.icuberewards;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import galvadex.custom.imageview.Width2_Height1;
import galvadex.custom.roundprogressbar.ProgressPieView;

import com.galvadex.icuberewards.model.GPSInfoArea_Item;
import com.galvadex.icuberewards.model.Merchant_ExtraInfoItem;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.model.Merchant_SocialInfoItem;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;
import com.galvadex.icuberewards.utils.ListWebDialogFragment;
import com.galvadex.icuberewards.utils.LocationProviderFunctions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_MerchantDetails_Info_ViewPager extends Fragment {

	@SuppressWarnings("unused")
	public final String TAG = this.getClass().toString();
	/**
	 * Set in onCreateView from the arguments and read later by the click listeners, which all run
	 * after that assignment.
	 */
	private Merchant_Item mMerchantItem;
	/**
	 * Argument key shared by create, which writes the merchant, and onCreateView, which reads it.
	 */
	private static final String MERCHANT_ITEM = "merchant_item";

	/**
	 * Progress pie over the outlet image, updated from the image loader's callbacks through the
	 * anonymous listeners below.
	 */
	ProgressPieView imgProgress;

	// Creates the fragment; the merchant is kept in its arguments
	public static Fragment create(Merchant_Item merchantItem) {
		Fragment fragment = new Fragment_MerchantDetails_Info_ViewPager();
		 Bundle args = new Bundle();
		 // putSerializable takes a Serializable, so Merchant_Item must implement it; the whole
		 // merchant travels in the arguments bundle.
		 args.putSerializable(MERCHANT_ITEM, merchantItem);
		 fragment.setArguments(args);
		 
		 return fragment;
	}
	

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reading from the arguments rather than a constructor field lets the merchant survive
		// fragment recreation, because the framework restores a fragment's arguments.
		mMerchantItem = (Merchant_Item) getArguments().getSerializable(MERCHANT_ITEM);
		
		imgProgress = new ProgressPieView(getActivity());

		View rootView = inflater.inflate(R.layout.fragment_merchant_details_info, container, false);
		Width2_Height1 merchantImage = (Width2_Height1) rootView.findViewById(R.id.merchant_details_info_image);
		imgProgress = (ProgressPieView) rootView.findViewById(R.id.merchantInfo_img_progress);
		
		// The fill animation runs until the first real progress or start callback calls
		// stopAnimating.
		imgProgress.animateProgressFill();
		
		// A trimmed empty image string takes the else branch, which shows the failure drawable
		// instead of loading anything.
		final String strImageUrl = mMerchantItem.getImage().trim();

		
		if (strImageUrl.length() > 0) {
			// The cache name comes from the last path segment; for ".../img/shop.jpg" split gives
			// "shop.jpg", which is then passed through removeFileExtension.
			String[] strImgSplit= strImageUrl.split ("/");
			String strImgFilename = ImageLoaderSettings.removeFileExtension(strImgSplit[strImgSplit.length - 1]);

			// The same file path is used both to test for a cached copy here and as the target of
			// saveFile after a download, so a later opening of this outlet finds the file and
			// skips the network.
			final  File file_directory = ImageLoaderSettings.getFileDirectory(inflater.getContext(), 
					ImageLoaderSettings.STORAGE_OUTLET,
					mMerchantItem.getBid(), 
					"outlet",
					strImgFilename );
			
			if (file_directory.exists()) // file present
			{
				Activity_Base
				.getImageLoader(inflater.getContext())
				.displayImage("file://" + file_directory.getPath(), merchantImage);
				imgProgress.setVisibility(View.GONE);
			}
			else {
				Activity_Base
						.getImageLoader(inflater.getContext())
						.displayImage(
								strImageUrl,
								merchantImage,
								ImageLoaderSettings.setupDisplayImageOptions(),
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										// Shows the pie when the download starts and stops the
										// indeterminate fill animation.
										imgProgress.setVisibility(View.VISIBLE);
										imgProgress.stopAnimating();
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										imgProgress.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										// Progress is forced to 100 before the file is saved and
										// the pie hidden.
										imgProgress.setProgress(100);
										
										// Writes the downloaded bitmap to the cache path computed
										// above, so the next opening takes the file branch.
										ImageLoaderSettings.saveFile (file_directory, loadedImage);
										
										imgProgress.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										imgProgress.setVisibility(View.GONE);
									}
								}, new ImageLoadingProgressListener() {

									@Override
									public void onProgressUpdate(String imageUri,
											View view, int current, int total) {
								
										// The float factor stops integer division from truncating
										// to zero; with 512 of 2048 bytes, 100.0f * 512 / 2048 =
										// 25.0, which rounds to 25.
										imgProgress.setProgress(Math.round(100.0f * current / total));								
										imgProgress.stopAnimating();
									}

								});
			}
		} else {
			// No image URL, so the failure drawable from ImageLoaderSettings is shown and the pie
			// hidden.
			merchantImage.setImageResource(ImageLoaderSettings
					.get_ImageLoadingFail());
			imgProgress.setVisibility(View.GONE);
		}

		Activity_Base.getImageLoader(inflater.getContext()).clearDiscCache();
		Activity_Base.getImageLoader(inflater.getContext()).clearMemoryCache();
		
		ImageView merchantFeatureImageView = (ImageView) rootView.findViewById(R.id.merchant_details_info_image_feature);
		// The feature badge is shown only when isFeature_cd is true.
		merchantFeatureImageView.setVisibility(mMerchantItem.isFeature_cd() ? View.VISIBLE : View.GONE);
		
		// The description is put into %s as raw HTML inside a justified body.
		final String html = "<html><body style=\"text-align:justify\"> %s </body></Html>";
		WebView merchantDescription = (WebView) rootView.findViewById(R.id.merchant_details_info_description);
		merchantDescription.getSettings().setDefaultTextEncodingName("utf-8");

		// Passed as plain UTF-8 text, not a data URL, so '#', '%' and non-ASCII text in the
		// description come through as written.
		merchantDescription.loadDataWithBaseURL(null, String.format(html, mMerchantItem.getDescs()),"text/html", "UTF-8", null);

		// Parsed once; every icon, row and text below reads from this single object.
		final Merchant_ExtraInfoItem mExtraInfo = parseExtraInfo(mMerchantItem);
		
		TableRow tableRowCategory = (TableRow) rootView.findViewById(R.id.merchant_details_info_category);
		// A substring test, so a tag of "RT001" or "XRT00" also shows the category row.
		tableRowCategory.setVisibility(mMerchantItem.getTag().contains("RT00")
				? View.VISIBLE : View.GONE);
		
		// The food type is matched case-insensitively to one of five drawables; any other value,
		// including the empty string a missing key produces, hides the icon and its divider.
		if (mExtraInfo.getTypeOfFood().equalsIgnoreCase("western")) {
			ImageView typeOfFood = (ImageView) rootView.findViewById(R.id.merchant_details_info_foodtype);
			typeOfFood.setImageResource(R.drawable.merchant_details_info_foodtype_western);
		} else if (mExtraInfo.getTypeOfFood().equalsIgnoreCase("malay")) {
			ImageView typeOfFood = (ImageView) rootView.findViewById(R.id.merchant_details_info_foodtype);
			typeOfFood.setImageResource(R.drawable.merchant_details_info_foodtype_malay);
		} else if (mExtraInfo.getTypeOfFood().equalsIgnoreCase("chinese")) {
			ImageView typeOfFood = (ImageView) rootView.findViewById(R.id.merchant_details_info_foodtype);
			typeOfFood.setImageResource(R.drawable.merchant_details_info_foodtype_chinese);
		} else if (mExtraInfo.getTypeOfFood().equalsIgnoreCase("indian")) {
			ImageView typeOfFood = (ImageView) rootView.findViewById(R.id.merchant_details_info_foodtype);
			typeOfFood.setImageResource(R.drawable.merchant_details_info_foodtype_indian);
		} 
		else if (mExtraInfo.getTypeOfFood().equalsIgnoreCase("others")) {
			ImageView typeOfFood = (ImageView) rootView.findViewById(R.id.merchant_details_info_foodtype);
			typeOfFood.setImageResource(R.drawable.merchant_details_info_foodtype_others);
		}else {
			ImageView typeOfFood = (ImageView) rootView.findViewById(R.id.merchant_details_info_foodtype);
			typeOfFood.setVisibility(View.GONE);
			rootView.findViewById(R.id.merchant_details_info_foodtype_divider).setVisibility(View.GONE); // remove divider
		}

		// Only "halal", in any letter case, shows a certificate icon; any other value hides it.
		if (mExtraInfo.getCertification().equalsIgnoreCase("halal")) {
			ImageView certification = (ImageView) rootView.findViewById(R.id.merchant_details_info_certification);
			certification.setImageResource(R.drawable.merchant_details_info_certificates_halal);
		} else {
			ImageView certification = (ImageView) rootView.findViewById(R.id.merchant_details_info_certification);
			certification.setVisibility(View.GONE);
			rootView.findViewById(R.id.merchant_details_info_foodtype_divider).setVisibility(View.GONE); // remove divider
		}

		// Maps cheap, medium and expensive to the low, medium and high price icons; any other
		// value hides the price icon and the certification divider.
		if (mExtraInfo.getAffordability().equalsIgnoreCase("cheap")) {
			ImageView price = (ImageView) rootView.findViewById(R.id.merchant_details_info_price);
			price.setImageResource(R.drawable.merchant_details_info_price_low);
		} else if (mExtraInfo.getAffordability().equalsIgnoreCase("medium")) {
			ImageView price = (ImageView) rootView.findViewById(R.id.merchant_details_info_price);
			price.setImageResource(R.drawable.merchant_details_info_price_medium);
		} else if (mExtraInfo.getAffordability().equalsIgnoreCase("expensive")) {
			ImageView price = (ImageView) rootView.findViewById(R.id.merchant_details_info_price);
			price.setImageResource(R.drawable.merchant_details_info_price_high);
		} else {
			ImageView price = (ImageView) rootView.findViewById(R.id.merchant_details_info_price);
			price.setVisibility(View.GONE);
			rootView.findViewById(R.id.merchant_details_info_certification_divider).setVisibility(View.GONE); // remove divider
		}

		TableRow extraInfoLocationTableRow = (TableRow) rootView.findViewById(R.id.merchant_details_info_extraInfo_location);
		// Each contact row is shown only when its value is non-empty; equalsIgnoreCase("") is
		// simply an emptiness test.
		extraInfoLocationTableRow.setVisibility(mExtraInfo.getAddress().equalsIgnoreCase("")
				? View.GONE : View.VISIBLE);
		TableRow extraInfoPhoneTableRow = (TableRow) rootView.findViewById(R.id.merchant_details_info_extraInfo_phone);
		extraInfoPhoneTableRow.setVisibility(mExtraInfo.getTelephone().equalsIgnoreCase("")
				? View.GONE : View.VISIBLE);
		TableRow extraInfoEmailTableRow = (TableRow) rootView.findViewById(R.id.merchant_details_info_extraInfo_email);
		extraInfoEmailTableRow.setVisibility(mExtraInfo.getEmail().equalsIgnoreCase("")
				? View.GONE : View.VISIBLE);
		TableRow extraInfoWebTableRow = (TableRow) rootView.findViewById(R.id.merchant_details_info_extraInfo_web);
		extraInfoWebTableRow.setVisibility(mExtraInfo.getWebsite().equalsIgnoreCase("")
				? View.GONE : View.VISIBLE);

		TextView extraInfoLocationTextView = (TextView) rootView.findViewById(R.id.merchant_details_info_extraInfo_location_text);
		extraInfoLocationTextView.setText(mExtraInfo.getAddress());

		TextView points = (TextView) rootView.findViewById(R.id.merchant_details_info_points);
		// Shown as the resource label, then " : ", then the raw Points string, which is empty when
		// the key is absent.
		points.setText(getActivity().getResources().getString(R.string.lbl_points) + " : " + mExtraInfo.getPoints());

		TextView workinghr = (TextView) rootView.findViewById(R.id.merchant_details_info_working_hour);
		workinghr.setText(getActivity().getResources().getString(R.string.lbl_workinghr) + " : " + mExtraInfo.getWorkingHours().trim());

		final TextView extraInfoPhoneTextView = (TextView) rootView.findViewById(R.id.merchant_details_info_extraInfo_phone_text);
		final TextView extraInfoEmailTextView = (TextView) rootView.findViewById(R.id.merchant_details_info_extraInfo_email_text);
		final TextView extraInfoWebTextView = (TextView) rootView.findViewById(R.id.merchant_details_info_extraInfo_web_text);

		// The click handlers below read the text back from these views, so what is displayed is
		// exactly what is dialed, mailed or opened.
		extraInfoPhoneTextView.setText(mExtraInfo.getTelephone());
		extraInfoEmailTextView.setText(mExtraInfo.getEmail());
		extraInfoWebTextView.setText(mExtraInfo.getWebsite());

		extraInfoPhoneTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + ((TextView) v).getText().toString()));
				// Checking resolveActivity first avoids the exception startActivity throws when no
				// installed app handles the intent; the toast covers that case.
				if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(callIntent);
				} else {
					Toast.makeText(getActivity(), getStrResource(R.string.toast_device_not_support), Toast.LENGTH_SHORT).show();
				}
			}
		});

		extraInfoEmailTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_SENDTO);
				callIntent.setData(Uri.parse("mailto:"));// only email apps should handle this
				// The recipient goes in EXTRA_EMAIL as a one-element array, while the mailto: URI
				// stays bare.
				callIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { ((TextView) v).getText().toString() });
				callIntent.putExtra(Intent.EXTRA_SUBJECT, "Inqury From iCubeRewards");
				if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(callIntent);
				} else {
					Toast.makeText(getActivity(), getStrResource(R.string.toast_device_not_support), Toast.LENGTH_SHORT).show();
				}
			}
		});

		extraInfoWebTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = ((TextView) v).getText().toString();
				if (!url.startsWith("http"))
					url = "http://" + url;

				Uri webpage = Uri.parse(url);
				Intent callIntent = new Intent(Intent.ACTION_VIEW, webpage);
				if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(callIntent);
				} else {
					Toast.makeText(getActivity(), getStrResource(R.string.toast_device_not_support), Toast.LENGTH_SHORT).show();
				}
			}
		});

		ImageView map = (ImageView) rootView.findViewById(R.id.merchant_details_info_map);
		map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Fragment_Map takes a list of points, so the single outlet is wrapped in a
				// one-item list, with the merchant bid as its id.
				List<GPSInfoArea_Item> gpsInfoList = new ArrayList<GPSInfoArea_Item>();

				GPSInfoArea_Item gpsItem = new GPSInfoArea_Item();
				gpsItem.setId(mMerchantItem.getBid());
				gpsItem.setName(mMerchantItem.getName());
				gpsItem.setLatitude(mMerchantItem.getLatitude());
				gpsItem.setLongitude(mMerchantItem.getLongitude());
				gpsInfoList.add(gpsItem);

				// Hides the outlet detail rather than replacing it, and puts the map on the
				// back stack so that Back removes the map and shows the detail again.
				getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.hide(getParentFragment())
						.addToBackStack("Merchant Details")
						.add(R.id.container, Fragment_Map.newInstance(mMerchantItem.getName(), gpsInfoList, false), "Google Map")
						.commit();
			}
		});

		ImageView direction = (ImageView) rootView.findViewById(R.id.merchant_details_info_direction);
		direction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a driving-directions URL from the device's current location to the
				// merchant, e.g. saddr=3.1,101.6&daddr=3.2,101.7&mode=driving.
				Intent callIntent = new Intent(android.content.Intent.ACTION_VIEW);

				StringBuilder builder = new StringBuilder();

				builder.append("http://maps.google.com/maps?saddr=");
				builder.append(LocationProviderFunctions.getLatitude(getActivity()));
				builder.append("," + LocationProviderFunctions.getLongitude(getActivity()));
				builder.append("&daddr=" + mMerchantItem.getLatitude());
				builder.append("," + mMerchantItem.getLongitude());
				builder.append("&mode=driving");

				callIntent.setData(Uri.parse(builder.toString()));

				if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(callIntent);
				} else {
					Toast.makeText(getActivity(), getStrResource(R.string.toast_device_not_support), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The list holds only the networks whose values are non-empty, so the social icon is
		// hidden when none are configured.
		final List<Merchant_SocialInfoItem> mSocialInfo = parseSocialInfo(mMerchantItem);
		final ImageView merchantSocial = (ImageView) rootView.findViewById(R.id.merchant_details_info_social);
		merchantSocial.setVisibility(mSocialInfo.size() > 0 ? View.VISIBLE : View.GONE);
		merchantSocial.setOnClickListener(new View.OnClickListener() {
			@ Override
			public void onClick(View v) { 
				// The dialog receives the same final list that decided the icon's visibility.
				ListWebDialogFragment listWebDialogFragment = ListWebDialogFragment.newInstance("Visit ...", mSocialInfo);
				listWebDialogFragment.show(getActivity().getSupportFragmentManager(), "view...");
			}
		});

		merchantImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The gallery gets parallel one-element arrays for URL, id and 360 flag, and
				// starts at index 0, which is that single image.
				Intent i = new Intent(getActivity(), Activity_Gallery.class);

				i.putExtra("mode", Activity_Gallery.MODE_MERCHANT_DETAILS_INFO_IMAGE);
				i.putExtra("position", 0);
				i.putExtra("title", mMerchantItem.getName().trim());

				// image URL
				i.putExtra("image_url", new String[] { mMerchantItem.getImage().trim() });
				i.putExtra("image_id", new String[] { mMerchantItem.getBid() });
				i.putExtra("image_360", new boolean[] { false });

				startActivity(i);
			}
		});

		return rootView;
	}

	

	/**
	 * Uses getActivity, so it only works while the fragment is attached, as it is when the click
	 * handlers run.
	 */
	public String getStrResource(int strResourceID) {
		return getActivity().getResources().getString(strResourceID);
	}

	/**
	 * Keys missing from the JSON become "", while telephone and address come from merchant fields,
	 * not the JSON. On a JSONException the trace is printed and the item is returned as filled so
	 * far; if construction of the JSONObject fails, no setter has run.
	 */
	private Merchant_ExtraInfoItem parseExtraInfo(Merchant_Item merchantObject) {
		Merchant_ExtraInfoItem mExtraInfo = new Merchant_ExtraInfoItem();

		try {
			final JSONObject jsonObject = new JSONObject(merchantObject.getExtrainfo());
			mExtraInfo.setAffordability(jsonObject.has("Affordability")
					? jsonObject.getString("Affordability")
					: "");
			mExtraInfo.setCertification(jsonObject.has("Certifiction") ? jsonObject.getString("Certifiction") : "");
			mExtraInfo.setTypeOfFood(jsonObject.has("Type of food") ? jsonObject.getString("Type of food") : "");
			mExtraInfo.setPoints(jsonObject.has("Points") ? jsonObject.getString("Points") : "");
			mExtraInfo.setWorkingHours(jsonObject.has("Business Hours") ? jsonObject.getString("Business Hours") : "");
			mExtraInfo.setEmail(jsonObject.has("Email") ? jsonObject.getString("Email") : "");
			mExtraInfo.setWebsite(jsonObject.has("Website") ? jsonObject.getString("Website") : "");
			mExtraInfo.setTelephone(merchantObject.getTelephone());
			mExtraInfo.setAddress(merchantObject.getL1());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mExtraInfo;
	}

	/**
	 * Reparses the same extra-info JSON and checks Facebook, Twitter, Instagram and Youtube in
	 * that order, adding each one only when its key is present and non-empty. For
	 * {"Facebook":"fb.com/x","Twitter":""} the result is a single Facebook item; malformed JSON
	 * yields an empty list.
	 */
	private List<Merchant_SocialInfoItem> parseSocialInfo(Merchant_Item merchantObject) {
		List<Merchant_SocialInfoItem> mSocialInfoList = new ArrayList<Merchant_SocialInfoItem>();
		try {

			final JSONObject jsonObject = new JSONObject(merchantObject.getExtrainfo());

			if ((jsonObject.has("Facebook")) && (!jsonObject.getString("Facebook").equalsIgnoreCase(""))) {
				Merchant_SocialInfoItem mSocialInfoItem = new Merchant_SocialInfoItem();
				mSocialInfoItem.setName("Facebook");
				mSocialInfoItem.setUrl(jsonObject.getString("Facebook"));
				mSocialInfoList.add(mSocialInfoItem);
			}
			if ((jsonObject.has("Twitter")) && (!jsonObject.getString("Twitter").equalsIgnoreCase(""))) {
				Merchant_SocialInfoItem mSocialInfoItem = new Merchant_SocialInfoItem();
				mSocialInfoItem.setName("Twitter");
				mSocialInfoItem.setUrl(jsonObject.getString("Twitter"));
				mSocialInfoList.add(mSocialInfoItem);
			}

			if ((jsonObject.has("Instagram")) && (!jsonObject.getString("Instagram").equalsIgnoreCase(""))) {
				Merchant_SocialInfoItem mSocialInfoItem = new Merchant_SocialInfoItem();
				mSocialInfoItem.setName("Instagram");
				mSocialInfoItem.setUrl(jsonObject.getString("Instagram"));
				mSocialInfoList.add(mSocialInfoItem);
			}

			if ((jsonObject.has("Youtube")) && (!jsonObject.getString("Youtube").equalsIgnoreCase(""))) {
				Merchant_SocialInfoItem mSocialInfoItem = new Merchant_SocialInfoItem();
				mSocialInfoItem.setName("Youtube");
				mSocialInfoItem.setUrl(jsonObject.getString("Youtube"));
				mSocialInfoList.add(mSocialInfoItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mSocialInfoList;
	}
}
