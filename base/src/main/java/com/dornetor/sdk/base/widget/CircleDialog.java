package com.dornetor.sdk.base.widget;

import static com.dornetor.sdk.base.widget.utils.IconUtil.changePixelToDp;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornetor.sdk.base.GameConsts;
import com.dornetor.sdk.base.R;
import com.dornetor.sdk.base.toolbar.DornetorWidgetService;
import com.dornetor.sdk.base.widget.utils.IconUtil;
import com.dornetor.sdk.base.widget.utils.IconUtil.ImageData;
import com.dornetor.sdk.base.widget.view.DotsPageIndicator;
import com.dornetor.sdk.pgbase.utils.ApiException;
import com.dornetor.sdk.pgbase.utils.BaseApiAsyncTask;
import com.dornetor.sdk.pgbase.utils.ConvertUtils;
import com.dornetor.sdk.pgbase.utils.LogUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDialog extends Dialog {

	private static final String TAG = CircleDialog.class.getSimpleName();
	public static final String TASK_SECRET = "pubsecret";
	public static final String TASK_CLIENT = "dornetor";

	private ViewPager mViewPager;
	private LinearLayout mContent;
	/**
	 * Set by Action case 2 and dismissed by the banner's WebViewClient once the first page fully
	 * loads; it stays null until a case-2 tile is tapped.
	 */
	private ProgressDialog mProgress;
	/**
	 * Replaced on every showDialogWebView call, and the WebViewClient there hides and shows
	 * whichever dialog this field holds when its callback runs.
	 */
	private Dialog mBanner;

	private ListView mList;
	private static View mItemView;
	private String mNewsUrl;
	private Context mContext;
	/**
	 * Filled by handleRes from the toolbar response; CustomPagerAdapter and every Action read it,
	 * so the pager must not be built before the response is handled.
	 */
	private WidgetAdapter mAdapter;
	CustomPagerAdapter mCustomPagerAdapter;
	/**
	 * Taken from DornetorWidgetService.lib in onCreate and may be null, so both click hooks are
	 * skipped when no library is registered.
	 */
	private LibraryInterface mLib;

	/**
	 * Only the first drawable is measured, and its size sets the pager and marquee widths as if
	 * four such icons sat side by side.
	 */
	int[] mResources = { R.drawable.event, R.drawable.message, R.drawable.service, R.drawable.vip };

	public CircleDialog(Context context) {
		super(context);
		mContext = context;
	}

	public CircleDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	private void initUI() {

		Window window = getWindow();
		// The transparent background leaves only the inflated layout visible; this runs before
		// setContentView.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		setContentView(R.layout.dornetor_widget);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		LayoutParams p = mViewPager.getLayoutParams();

		// *4 for strech to full
		ImageData imgData = IconUtil.getResourceConfig(mContext, mResources[0]);
		Log.d(TAG, "width: " + imgData.width + " height: " + imgData.height);
		// The width is changePixelToDp of 110 plus four icon widths, so a 60-pixel-wide event icon
		// gives changePixelToDp(110) + 240, and the height is one converted icon height.
		p.width = ((int) changePixelToDp(mContext, 110) + (imgData.width * 4));
		p.height = (int) changePixelToDp(mContext, imgData.height);
		// The list gets the pager width but is kept hidden.
		addListView(p.width).setVisibility(View.GONE);

		// The marquee is only configured here; addMarqueeWebView loads a URL later, once the
		// response supplies one.
		initMarqueeWebView().requestLayout();

		new QueryToolbarTask(mContext).execute();
		Log.d("DEX", "execute");
		mLib = DornetorWidgetService.lib;

	}

	/**
	 * A width of 0 leaves the layout's own width in place. The list shows two fixed entries
	 * through ActivityAdapter.
	 */
	public ListView addListView(int width) {

		ListView list = (ListView) findViewById(R.id.list);

		LayoutParams p = list.getLayoutParams();
		if (width != 0)
			p.width = width;

		ArrayList<String> array = new ArrayList<String>();

		array.add("飛飛明星大亂鬥預熱活動開跑");
		array.add("LINE分享好有抽大獎");

		ActivityAdapter adapter = new ActivityAdapter(mContext, array);
		list.setAdapter(adapter);

		return list;
	}

	/**
	 * Binds the indicator to the pager with snapping; onSuccess calls it after the pager has its
	 * adapter.
	 */
	public DotsPageIndicator addDotsPageIndicator(ViewPager pager) {

		DotsPageIndicator indicator = (DotsPageIndicator) findViewById(R.id.indicator);

		indicator.setViewPager(pager);
		indicator.setSnap(true);

		return indicator;

	}

	/**
	 * Installs one tile's click handler, which runs the LibraryInterface hooks around the Action
	 * stored in the view's tag, so that tag must be set for a click to work.
	 */
	public void addScaleAnimation(TextView scaleButton, final String url, final int action) {

		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.05f);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.05f);
		// Scales to 1.05 over 75 ms, then one reverse repeat returns it to the starting scale,
		// giving a 150 ms pulse.
		final ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(scaleButton, pvhX, pvhY);
		scaleAnimation.setDuration(75);
		scaleAnimation.setRepeatCount(1);
		scaleAnimation.setRepeatMode(ValueAnimator.REVERSE);
		scaleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mLib != null) {
					mLib.beforeOnclick(v, mContext);
				}

				// instantiateItem shows unread badges only while SDKUtils.getIsShowWidget is true,
				// and this click clears the flag, so pages instantiated afterwards get no badges.
				SDKUtils.saveIsShowWidget(mContext, false);
				scaleAnimation.start();

				// The tag is the Action that instantiateItem created for this tile's absolute item
				// index.
				final CustomPagerAdapter.Action act = (CustomPagerAdapter.Action)v.getTag();
				act.execute();
				if (mLib != null) {
					mLib.afterOnclick(v, mContext);
				}
			}
		});
	}

	/**
	 * Loads the news URL into the marquee, repeats the width rule from onCreate and records the
	 * URL as a widget_marquee event.
	 */
	public WebView addMarqueeWebView(final String url) {

		final WebView myWebView = (WebView) findViewById(R.id.web);
		myWebView.setBackgroundColor(Color.parseColor("#313133"));

		LayoutParams p = myWebView.getLayoutParams();
		ImageData imgData = IconUtil.getResourceConfig(mContext, mResources[0]);
		p.width = ((int) changePixelToDp(mContext, 110) + (imgData.width * 4));
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl(url);
		GameConsts.recordEvent("widget_marquee", "url", url);
		return myWebView;
	}

	/**
	 * Wraps a new WebView in a hidden banner dialog. The banner first appears when the first
	 * non-redirected page finishes, which is also when mProgress is dismissed.
	 */
	public void showDialogWebView(final String url, final ProgressDialog progress) {

		WebView myWebView = new WebView(mContext);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.loadUrl(url);
		// Tracks redirects so the banner appears once, for the final page, not for each hop. When
		// A redirects to B, the redirect to B during A's load sets mRedirect, a finish reported
		// while it is set only clears it, and the next finish shows the banner.
		class MyWebViewClient extends WebViewClient {
			private Boolean mLoadingFinished = true;
			private Boolean mRedirect = false;
			/**
			 * Becomes true after the first full load, and later page starts then leave the banner
			 * visible.
			 */
			private Boolean mSuccessive=false;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				if (!mLoadingFinished) {
					mRedirect = true;
				}

				mLoadingFinished = false;
				// Returning true after loading the URL itself keeps navigation inside this WebView
				// instead of passing it to another app.
				view.loadUrl(urlNewString);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				mLoadingFinished = false;
				 // Until the first full load, each page start hides the banner so a partly loaded
				 // page is not shown.
				 if(!mSuccessive)
				  mBanner.hide();

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!mRedirect) {
					mLoadingFinished = true;
				}

				if (mLoadingFinished && !mRedirect) {
					
					
					mSuccessive  = true;
					
					if (mProgress!=null) {
						mProgress.dismiss();
					}
					mBanner.show();
				} else {
					mRedirect = false;
				}
			}
		}
		myWebView.setWebViewClient(new MyWebViewClient());

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		mBanner = new Dialog(mContext);
		// The banner copies this dialog's window type so it sits on the same window layer; the
		// progress dialog in Action does the same.
		mBanner.getWindow().setType(getWindow().getAttributes().type);
		mBanner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mBanner.addContentView(myWebView, params);

	}

	/**
	 * Applies the same width rule as the pager and enables JavaScript, but loads no URL.
	 */
	private WebView initMarqueeWebView() {

		final WebView myWebView = (WebView) findViewById(R.id.web);
		myWebView.setBackgroundColor(Color.parseColor("#313133"));

		LayoutParams p = myWebView.getLayoutParams();
		ImageData imgData = IconUtil.getResourceConfig(mContext, mResources[0]);
		p.width = ((int) changePixelToDp(mContext, 110) + (imgData.width * 4));
		myWebView.getSettings().setJavaScriptEnabled(true);
		return myWebView;
	}

	/**
	 * Reads code and, only when it is 1, takes the data array and the news URL. Otherwise the
	 * array stays null and mNewsUrl keeps its earlier value. A JSON parse error is printed and
	 * swallowed, and a new WidgetAdapter replaces mAdapter in every case.
	 */
	private WidgetAdapter handleRes(String responseStr) {

		JSONObject jObject = null;
		JSONArray jArray = null;
		try {
			jObject = new JSONObject(responseStr);
			int code = jObject.getInt("code");
			Log.d("response", String.valueOf(code));

			if (code == 1) {

				jArray = jObject.getJSONArray("data");
				mNewsUrl = jObject.getString("news");
				Log.d("response", jArray.toString());
				Log.d("response", mNewsUrl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mAdapter = new WidgetAdapter(mContext, jArray);
		Log.d(TAG, "test" + mAdapter.getItem(0).getDescription());
		return mAdapter;
	}

	/**
	 * Requests the toolbar for this game. onResponse has to store mAdapter before onSuccess builds
	 * the pager from it.
	 */
	private class QueryToolbarTask extends BaseApiAsyncTask {

		Context mContext;

		public QueryToolbarTask(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected List<Pair<String, String>> getParameters() {

			String gameCode = GameConsts.GC;
			String client = "pgmobile";
			String SK = "494745524844484693448690394082843980303628763475";

			// Stores "0" when no internal ID is saved, then reads the ID again for the request.
			if (SDKUtils.getInternalID(mContext) == null) {
				SDKUtils.saveInternalID(mContext, "0");
			}

			String internalId = SDKUtils.getInternalID(mContext);

			// Signs client, gameCode and internalId together with SK after ConvertUtils.doReverse;
			// the parameters below must carry the same values that were signed.
			String sig = toSIG(client, gameCode, internalId, ConvertUtils.doReverse(SK));

			List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
			result.add(Pair.create("client", client));
			result.add(Pair.create("gameCode", gameCode));
			result.add(Pair.create("internalId", internalId));
			result.add(Pair.create("sig", sig));

			return result;
		}

		@Override
		protected String getApiURL() {
			// The endpoint is the configured API base, then v2/tb/, the game code and a .do
			// suffix.
			return SDKUtils.getApiURL(getContext()) + "v2/tb/" + GameConsts.GC + ".do";
		}

		@Override
		protected void onResponse(String responseString) throws Exception {

			LogUtils.d(TAG, responseString);

			handleRes(responseString);

		}

		@Override
		protected void onSuccess() {
			mCustomPagerAdapter = new CustomPagerAdapter(mContext);
			mViewPager.setAdapter(mCustomPagerAdapter);

			// Dots appear only for more than one page; INVISIBLE still keeps the indicator's space
			// in the layout.
			if (mCustomPagerAdapter.getCount() > 1) {

				addDotsPageIndicator(mViewPager).setVisibility(View.VISIBLE);
			} else {
				addDotsPageIndicator(mViewPager).setVisibility(View.INVISIBLE);
			}

			// The marquee stays blank when no news URL was received.
			if (mNewsUrl != null)
				addMarqueeWebView(mNewsUrl).requestLayout();
		}

		@Override
		protected void onFailure(ApiException e) {
			LogUtils.d("TAG", "(" + e.getErrorCode() + ") " + e.getErrorText());
		}
	}

	class CustomPagerAdapter extends PagerAdapter {

		Context mContext;
		LayoutInflater mLayoutInflater;
		Drawable msgDrawable;

		public CustomPagerAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Each page holds four items, rounded up: 9 items give 9/4 = 2 plus one for the
			// remainder, so 3 pages, while 8 items give exactly 2.
			int numPage = mAdapter.getCount() / 4;
			if (mAdapter.getCount() % 4 != 0) {
				numPage++;
			}
			return numPage;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page itself as the key, so an identity check
			// matches a page to its key.
			return view == ((LinearLayout) object);
		}

		/**
		 * Pairs an adapter with an absolute item index; execute reads the item at tap time and
		 * dispatches on its action value.
		 */
		class Action
		{

			int mPosition;	
			WidgetAdapter mAdapter;
			
			public Action(WidgetAdapter adapter, int position){
				mAdapter = adapter;
				mPosition = position;
			}
			
			void execute() {
				switch (mAdapter.getItem(mPosition).getAction()) {
				case 1:
					// Action 1 opens the item URL through an ACTION_VIEW intent, replacing
					// #accessKey# with the stored access key when one exists.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					String browserUrl = mAdapter.getItem(mPosition).getUrl();
					if (SDKUtils.getAccessKey(mContext) != null) {
						browserUrl = browserUrl.replace("#accessKey#", SDKUtils.getAccessKey(mContext));
					}

					browserIntent.setData(Uri.parse(browserUrl));
					mContext.startActivity(browserIntent);
					GameConsts.recordEvent("widget_", "url", browserUrl);
					break;
				case 2:

					// Action 2 shows a non-cancelable progress dialog and then loads the URL into
					// the banner, whose WebViewClient dismisses this progress when the page
					// finishes.
					mProgress = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_DARK);
					mProgress.getWindow().setType(getWindow().getAttributes().type);
					mProgress.setMessage("網頁處理中...");
					mProgress.setCancelable(false);
					mProgress.show();

					String url = mAdapter.getItem(mPosition).getUrl();

					if (SDKUtils.getAccessKey(mContext) != null) {
						showDialogWebView(url.replace("#accessKey#", SDKUtils.getAccessKey(mContext)), mProgress);
					} else {
						showDialogWebView(url, mProgress);
					}
					// Unlike case 1, this records the URL as it was before #accessKey# is
					// replaced.
					GameConsts.recordEvent("widget_", "url", url);
					break;
				default:
					final Uri uri = Uri.parse("fb://page/" + mAdapter.getItem(mPosition).getAppId());


					Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);

					PackageManager packageManager = mContext.getPackageManager();
					List<ResolveInfo> activities = packageManager.queryIntentActivities(mapIntent, 0);
					// The link starts only if at least one installed activity resolves it;
					// otherwise the tap does nothing beyond the hooks.
					boolean isIntentSafe = activities.size() > 0;
					if(isIntentSafe){
						mContext.startActivity(mapIntent);
						GameConsts.recordEvent("widget_", "deeplink", "fb://page/" + mAdapter.getItem(mPosition).getAppId());
					}
					break;
				}
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
			Log.d(TAG, "count: " + mAdapter.getCount());

			// each page shows up to four items
			position = position * 4;

			// position is now the absolute index of the page's first item, so page 2 uses items 8
			// to 11. Each slot is filled only if its index is below the item count, which can
			// leave slots empty on the last page.
			if (mAdapter.getCount() > position) {

				TextView activity = (TextView) itemView.findViewById(R.id.activity);

				// A tile whose description contains 訊息 gets an unread badge while the show-widget
				// flag is still set.
				if (mAdapter.getItem(position).getDescription().contains("訊息") && SDKUtils.getIsShowWidget(mContext)) {
					ImageView circle = (ImageView) itemView.findViewById(R.id.unread0);
					circle.setVisibility(View.VISIBLE);
				}
				IconUtil.getBitmapFromURL(mContext, activity, mAdapter.getItem(position).getIcon());
				// The Action keeps the absolute index, so a tap runs the item at position and not
				// the slot number.
				activity.setTag(new Action(mAdapter,position));				
				activity.setText(mAdapter.getItem(position).getDescription());
				addScaleAnimation(activity, mAdapter.getItem(position).getUrl(), mAdapter.getItem(position).getAction());

			}

			// Slots 1 to 3 repeat these steps with the message, vip and service views and the
			// unread1 to unread3 badges.
			if (mAdapter.getCount() > position + 1) {

				TextView message = (TextView) itemView.findViewById(R.id.message);

				LogUtils.e(TAG, String.valueOf(SDKUtils.getIsShowWidget(mContext)));
				
				if (mAdapter.getItem(position + 1).getDescription().contains("訊息") && SDKUtils.getIsShowWidget(mContext)) {
					ImageView circle = (ImageView) itemView.findViewById(R.id.unread1);
					circle.setVisibility(View.VISIBLE);

				}
				IconUtil.getBitmapFromURL(mContext, message, mAdapter.getItem(position + 1).getIcon());

				message.setTag(new Action(mAdapter,position+1));				
				message.setText(mAdapter.getItem(position + 1).getDescription());
				addScaleAnimation(message, mAdapter.getItem(position + 1).getUrl(), mAdapter.getItem(position + 1).getAction());
			}

			if (mAdapter.getCount() > position + 2) {

				TextView vip = (TextView) itemView.findViewById(R.id.vip);

				if (mAdapter.getItem(position + 2).getDescription().contains("訊息") && SDKUtils.getIsShowWidget(mContext)) {
					ImageView circle = (ImageView) itemView.findViewById(R.id.unread2);
					circle.setVisibility(View.VISIBLE);
				}
				IconUtil.getBitmapFromURL(mContext, vip, mAdapter.getItem(position + 2).getIcon());
				

				vip.setTag(new Action(mAdapter,position+2));				
				vip.setText(mAdapter.getItem(position + 2).getDescription());
				addScaleAnimation(vip, mAdapter.getItem(position + 2).getUrl(), mAdapter.getItem(position + 2).getAction());
			}

			if (mAdapter.getCount() > position + 3) {

				TextView service = (TextView) itemView.findViewById(R.id.service);

				if (mAdapter.getItem(position + 3).getDescription().contains("訊息") && SDKUtils.getIsShowWidget(mContext)) {
					ImageView circle = (ImageView) itemView.findViewById(R.id.unread3);
					circle.setVisibility(View.VISIBLE);
				}

				IconUtil.getBitmapFromURL(mContext, service, mAdapter.getItem(position + 3).getIcon());

				service.setTag(new Action(mAdapter,position+3));				
				service.setText(mAdapter.getItem(position + 3).getDescription());
				addScaleAnimation(service, mAdapter.getItem(position + 3).getUrl(), mAdapter.getItem(position + 3).getAction());

			}

			container.addView(itemView);

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page added by instantiateItem, because object is the same view that
			// method returned.
			container.removeView((LinearLayout) object);
		}

	}

}
