/*
 * Runs one in-app purchase inside a fragment and reports the outcome to the hosting
 * DornetorSdkActivity. Control moves through chained callbacks: helper setup; an inventory query
 * that consumes a leftover purchase; a server call that issues an order number; the purchase flow,
 * which carries that number as developer payload; consumption of the bought item; and a second
 * server call that reports it. Both server calls send one parameter, ejp, which holds URL-encoded
 * TripleDes-encrypted JSON with a sig field. The host must forward activity results through the
 * four-argument onActivityResult, because that call both feeds the helper and supplies mActivity
 * for the final report.
 */
package com.dornetor.sdk.base.fragment.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornetor.sdk.base.Consts;
import com.dornetor.sdk.base.GameConsts;
import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.pgbase.crypto.TripleDes;
import com.dornetor.sdk.pgbase.data.GooglePostOrderResultVO;
import com.dornetor.sdk.pgbase.data.GooglePreOrderResultVO;
import com.dornetor.sdk.pgbase.data.payment.PurchaseInfo;
import com.dornetor.sdk.pgbase.google.util.IabHelper;
import com.dornetor.sdk.pgbase.google.util.IabResult;
import com.dornetor.sdk.pgbase.google.util.Inventory;
import com.dornetor.sdk.pgbase.google.util.Purchase;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTask;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePaymentFragment extends BasePaymentFragment {

	private static final String TAG = GooglePaymentFragment.class
			.getSimpleName();

	/**
	 * This request code is passed to launchPurchaseFlow, so that handleActivityResult can
	 * recognise the purchase result.
	 */
	private static final int RC_REQUEST = 10001;

	private boolean mIsRunning = false;
	/**
	 * Set when the purchase flow reports failure. onResume then pops this fragment off the back
	 * stack.
	 */
	private boolean mIsCancel = false;

	private View mProgressLayout;
	private TextView mAlert;

	private IabHelper mHelper;

	/**
	 * Set only by onActivityResult. While it is null, myFinish reports nothing to the host.
	 */
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and view ids are looked up by name in the host package, so the host app must
		// ship resources with these names.
		View view = inflater.inflate(getResources().getIdentifier(
				"dornetor_payment_google", "layout",
				getActivity().getPackageName()), container, false);

		String base64EncodedPublicKey = SDKUtils
				.getGoogleInAppId(getActivity());

		mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

		// Setup completes asynchronously, and the rest of the flow starts from
		// IabSetupFinishedListener.
		mHelper.startSetup(new IabSetupFinishedListener());

		mProgressLayout = view.findViewById(getResources().getIdentifier(
				"dornetor_payment_google_progress_layout", "id",
				getActivity().getPackageName()));
		mProgressLayout.setVisibility(View.VISIBLE);
		mAlert = (TextView) view.findViewById(getResources().getIdentifier(
				"dornetor_payment_google_alert", "id",
				getActivity().getPackageName()));
		mAlert.setVisibility(View.GONE);

		return view;
	}

	private void showProgress() {
		mProgressLayout.setVisibility(View.VISIBLE);
		mAlert.setVisibility(View.GONE);
	}

	private void showAlert(String alert) {
		mProgressLayout.setVisibility(View.GONE);
		mAlert.setVisibility(View.VISIBLE);
		mAlert.setText(alert);
	}

	/**
	 * This is not an override of Fragment's three-argument callback. The host has to call it so
	 * that the helper receives the purchase result and mActivity gets set.
	 */
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		mHelper.handleActivityResult(requestCode, resultCode, data);

		mActivity = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// After a failed purchase flow, the fragment removes itself once it is back in the
		// foreground.
		if (mIsCancel) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHelper.dispose();
	}

	private class IabSetupFinishedListener implements
			IabHelper.OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result) {

			// A setup failure stops the flow here and shows the result text; no order is
			// requested.
			if (!result.isSuccess()) {
				showAlert(result.toString());
				return;
			}

			mHelper.queryInventoryAsync(new QueryInventoryListener());
		}
	}

	private class QueryInventoryListener implements
			IabHelper.QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// A failed query does not block payment; the order request goes ahead without
			// consuming anything.
			if (result.isFailure()) {
				new PrePurchaseTask(getActivity()).execute();
				return;
			}

			// consume only the first non-null pending purchase; the order is made once billing is free
			List<Purchase> purchases = inv.getAllPurchases();
			for (Purchase tmpPurchase : purchases) {
				if (tmpPurchase != null) {
					mHelper.consumeAsync(tmpPurchase,
							new ConsumeFinishedListener());
					return;
				}
			}
			// Reached when the inventory holds no non-null purchase.
			new PrePurchaseTask(getActivity()).execute();
		}
	}

	private class ConsumeFinishedListener implements
			IabHelper.OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// a purchase left from an earlier payment goes to the server under its own order
			new PostPurchaseTask(getActivity(), purchase, result.isSuccess()).execute();
			// The new order request starts right after the leftover report is started, without
			// waiting for that report's result.
			new PrePurchaseTask(getActivity()).execute();
		}
	}

	private class PurchaseFinishedListener implements
			IabHelper.OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// On failure nothing is reported to the server, and onResume closes the fragment.
			if (result.isFailure()) {
				mIsCancel = true;
				return;
			}

			// The bought item is consumed before reporting, and the consume result travels to the
			// server as isSuccess.
			mHelper.consumeAsync(purchase, new PurchaseConsumeFinishedListener());
		}
	}

	private class PurchaseConsumeFinishedListener implements
			IabHelper.OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Both branches report the purchase; only the flag differs, and it later decides
			// whether the host sees Success or Failure.
			if (result.isSuccess()) {
				// consume success
				new PostPurchaseTask(mActivity, purchase, true).execute();
			} else {
				// fail
				new PostPurchaseTask(mActivity, purchase, false).execute();
			}
		}
	}

	/**
	 * Maps the flag to Consts.State and hands the host the shared PurchaseInfo, which carries the
	 * order number if PrePurchaseTask stored one.
	 */
	private void myFinish(boolean isSuccess, Purchase purchase) {
		PurchaseInfo info = getPurchaseInfo();

		Consts.State state = null;
		if (isSuccess) {
			state = Consts.State.Success;
		} else {
			state = Consts.State.Failure;
		}

		if (mActivity != null) {
			((DornetorSdkActivity) mActivity).myFinish(state, info);
		}
	}

	private class PrePurchaseTask extends BaseApiAsyncTask {

		/**
		 * Kept from onResponse so that onSuccess can pass the order number to the purchase flow.
		 */
		private GooglePreOrderResultVO grVo;

		private PrePurchaseTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected List<Pair<String, String>> getParameters() {
			PurchaseInfo info = getPurchaseInfo();

			String client = "pgmobile";
			String internalId = SDKUtils.getInternalID(getContext());
			String gameServerCode = SDKUtils.getGsId(getContext());
			String itemcode = info.getItemCode();
			String phone = info.getPhone();
			String gender = info.getGender();

			// toSIG covers the client, internal id, server code, item code and a reversed secret,
			// in this fixed order. Phone, gender and extraInfo are not part of the signature.
			String SIG = toSIG(new String[] {
					"pgmobile",
					internalId,
					gameServerCode,
					itemcode,
					ConvertUtils.doReverse("SIG_SECRET_PLACEHOLDER"), });

			String extraInfo = SDKUtils.getExtraInfo(getContext());

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("client", client);
				jsonObject.put("internalId", internalId);
				jsonObject.put("gameServerCode", gameServerCode);
				jsonObject.put("itemCode", itemcode);
				jsonObject.put("phone", phone);
				jsonObject.put("gender", gender);
				jsonObject.put("sig", SIG);
				jsonObject.put("extraInfo", extraInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			TripleDes mDes = new TripleDes();
			String btx = "";
			// If encryption or encoding throws, ejp is sent as an empty string.
			try {
				btx = URLEncoder.encode(TripleDes.encode(jsonObject.toString(),
						ConvertUtils.doReverse(GameConsts.KEY)), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
			result.add(Pair.create("ejp", btx));

			return result;
		}

		@Override
		protected String getApiURL() {
			// Built from the configured base URL, the gpcoe/ path and GameConsts.GC, ending in
			// .do.
			return SDKUtils.getApiURL(getContext()) + "gpcoe/"
					+ GameConsts.GC + ".do";
		}

		@Override
		protected void onResponse(String response) throws Exception {
			// A non-success response is thrown as ApiException carrying the server code and
			// message. On success, the order number is stored on the shared PurchaseInfo so that
			// myFinish can report it.
			grVo = GooglePreOrderResultVO.fromJson_2(response);

			if (grVo.isSuccess()) {
				LogUtils.d(TAG, "OrderNo: %s", grVo.getOrderNo());

				getPurchaseInfo().setOrderNo(grVo.getOrderNo());
			} else {
				throw new ApiException(grVo.getCode(), grVo.getMessage());
			}
		}

		@Override
		protected void onSuccess() {
			PurchaseInfo mInfo = getPurchaseInfo();
			// The order number goes in as developer payload, and PostPurchaseTask reads it back as
			// both orderNo and developerPayload.
			mHelper.launchPurchaseFlow(getActivity(), mInfo.getItemCode(),
					RC_REQUEST, new PurchaseFinishedListener(),
					grVo.getOrderNo());
		}

		@Override
		protected void onFailure(ApiException e) {
			// Shows the error and leaves the fragment open; no purchase flow is started.
			showAlert(e.getErrorCode() + ":" + e.getErrorText());
		}
	}

	private class PostPurchaseTask extends BaseApiAsyncTask {

		private final Purchase mPurchase;
		private final boolean mIsSuccess;

		private PostPurchaseTask(Activity activity, Purchase purchase,
				final boolean isSuccess) {
			super(activity);
			mPurchase = purchase;
			this.mIsSuccess = isSuccess;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected List<Pair<String, String>> getParameters() {
			ConvertUtils cv = new ConvertUtils();
			String secretKey = cv.doReverse(GameConsts.KEY);
			String client = "pgmobile";
			// The order number is recovered from the developer payload set by PrePurchaseTask,
			// which also ties a leftover purchase to the order it was made under.
			String orderNo = mPurchase.getDeveloperPayload();
			String orderId = mPurchase.getOrderId();
			String packageName = mPurchase.getPackageName();
			String productId = mPurchase.getSku();
			long purchaseTime = mPurchase.getPurchaseTime();
			int purchaseState = mPurchase.getPurchaseState();
			String developerPayload = mPurchase.getDeveloperPayload();
			String purchaseToken = mPurchase.getToken();
			// The consume outcome is sent as two characters: true gives "01" and false gives "00".
			String isSuccess = (mIsSuccess) ? "01" : "00";

			// The signed fields, in order, are: client, orderNo, orderId, package, product, time
			// as decimal text (1500 becomes "1500"), state, payload, token and secret. isSuccess
			// is not signed.
			String SIG = toSIG(new String[] { "pgmobile", orderNo, orderId,
					packageName, productId, Long.toString(purchaseTime),
					Integer.toString(purchaseState), developerPayload,
					purchaseToken, cv.doReverse("SIG_SECRET_PLACEHOLDER") });

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("client", client);
				jsonObject.put("orderNo", orderNo);
				jsonObject.put("orderId", orderId);
				jsonObject.put("packageName", packageName);
				jsonObject.put("productId", productId);
				jsonObject.put("purchaseTime", purchaseTime);
				jsonObject.put("purchaseState", purchaseState);
				jsonObject.put("developerPayload", developerPayload);
				jsonObject.put("purchaseToken", purchaseToken);
				jsonObject.put("sig", SIG);
				jsonObject.put("isSuccess", isSuccess);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			TripleDes mDes = new TripleDes();
			String btx = "";
			try {
				btx = URLEncoder.encode(mDes.encode(jsonObject.toString(),
						secretKey), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
			result.add(Pair.create("ejp", btx));

			return result;
		}

		@Override
		protected String getApiURL() {
			// Same base URL and GameConsts.GC as the order request, but with the gppde/ path.
			return SDKUtils.getApiURL(getContext()) + "gppde/"
					+ GameConsts.GC + ".do";
		}

		@Override
		protected void onResponse(String response) throws Exception {
			GooglePostOrderResultVO grVo = GooglePostOrderResultVO
					.fromJson_2(response);

			if (grVo.isSuccess()) {
				LogUtils.d(TAG, "Message: %s", grVo.getMessage());
			} else {
				throw new ApiException(grVo.getCode(), grVo.getMessage());
			}
		}

		@Override
		protected void onSuccess() {
			// The server accepted the report. The host sees Success only when the item was also
			// consumed.
			if (mIsSuccess) {
				myFinish(true, mPurchase);
			} else {
				myFinish(false, null);
			}
		}

		@Override
		protected void onFailure(ApiException e) {
			// A rejected report shows the error code and text with a retry message, and still
			// reports Failure to the host.
			showAlert("(" + e.getErrorCode() + ":" + e.getErrorText()
					+ ") 購買發生錯誤, 請重新再試");

			myFinish(false, null);
		}
	}

}
