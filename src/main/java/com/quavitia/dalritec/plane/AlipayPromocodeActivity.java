/*
 * Collects a promotion code and pays the order with it, building on the order-payment screen it
 * extends, whose payButton, order, payWay, progressDialog and openPayConfirm it uses. onCreate
 * sizes the campaign picture to the screen and registers a receiver for finished image downloads.
 * It then reads a JSON array from the analytics library's online parameters and queues the picture
 * address at index 3 for download. When the broadcast carrying this screen's tag arrives, the
 * receiver decodes the saved file, scales it and shows it. The pay button works only with a
 * non-blank code, and pressing it checks the code, stores it on the order and starts payment.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ImageAttachmentList;
import unnamed.ImageDownloadTask;
import unnamed.AppUtils;
import unnamed.LoadingDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

public class AlipayPromocodeActivity extends CommitOrderDetailActivity
{
	private ImageView promoImage;
	private EditText promocodeInput;
	private String imageUrl;
	
	/**
	 * Directory shared by the download task, which saves the picture there, and the receiver,
	 * which decodes it from there.
	 */
	private static final String iconsPath = AppUtils.getIconsPath();
	/**
	 * Marks this screen's download so that the receiver can ignore broadcasts about other images.
	 */
	private static String promocodeTag = "promocode";
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Width in pixels of the shown picture, worked out in onCreate and used by the receiver for
	 * scaling.
	 */
	private int imageWidth = 0;

	private ImageAttachmentList imageList;
	private ImageDownloadReceiver downloadReceiver;

	private RelativeLayout rootLayout;
	
	
	/**
	 * Implemented in the native library loaded below; calling it after a failed load throws
	 * UnsatisfiedLinkError, so it is reached only through isPromocodeAccepted.
	 */
	public native boolean checkPromocode(String promocode);
	
	
	@Override
	protected String getPageName()
	{
		return "H";
	}
	

	/**
	 * Runs once when the class is initialised, before any instance can call checkPromocode. The
	 * library (the app's own .so) is absent from this build: then the code's form alone is checked
	 * here and the server judges it at payment.
	 */
	private static boolean nativeCheck;

	/**
	 * An UnsatisfiedLinkError is caught, so a failed load leaves the pattern check in use instead
	 * of failing class initialisation.
	 */
	static
	{
		try {
			System.loadLibrary("promocode");
			nativeCheck = true;
		} catch (UnsatisfiedLinkError e) {
			nativeCheck = false;
		}
	}

	/** The native check when its library is there, else letters and digits, 4 to 32 of them. */
	boolean isPromocodeAccepted(String promocode) {
		if (nativeCheck) {
			return checkPromocode(promocode);
		}
		// matches needs the whole string to fit: "AB12" and any 32-character code of letters and
		// digits pass, while "AB1" (too short), "AB-12" (hyphen) and null fail.
		return promocode != null && promocode.matches("[A-Za-z0-9]{4,32}");
	}
	

	/**
	 * Static accessors give other classes this instance's fields and the shared constants.
	 */
	public static ImageView getPromoImage(AlipayPromocodeActivity activity)
	{
		return activity.promoImage;
	}
	
	public static int getImageWidth(AlipayPromocodeActivity activity)
	{
		return activity.imageWidth;
	}
	
	public static String getIconsPath()
	{
		return iconsPath;
	}
	
	public static EditText getPromocodeInput(AlipayPromocodeActivity activity)
	{
		return activity.promocodeInput;
	}
	
	public static String getPromocodeTag()
	{
		return promocodeTag;
	}
	
	
	protected View.OnClickListener submitClickListener = new PromocodeSubmitClickListener(this);
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Screen width less 10dp and 26 more pixels: on a 720-pixel screen where dp2px gives 20,
		// the result is 720 - 20 - 26 = 674.
		imageWidth = displayMetrics.widthPixels - AppUtils.dp2px(this, 10.0F) - 26;
		
		
		imageList = new ImageAttachmentList(this);
		
		// Registered before the download is queued further down, so its broadcast cannot arrive
		// before the receiver is in place; it is unregistered in onDestroy.
		downloadReceiver =new ImageDownloadReceiver(this);
		IntentFilter filter = new IntentFilter("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH");
		registerReceiver(downloadReceiver, filter);
		
		// Asks the analytics library to refresh its online parameters; the value read below is
		// whatever the library holds at that moment.
		MobclickAgent.updateOnlineConfig(this);
		
		setContentView(R.layout.alipay_promocode_layout);
		
		Button back = (Button) findViewById(R.id.titlebar_back);
		back.setOnClickListener(new AlipayBackClickListener(this));
		
		rootLayout = (RelativeLayout) findViewById(R.id.promocode_rl);
		
		TextView instruct = (TextView) findViewById(R.id.promocode_instruct);
		String text = "输入你获取到的优惠码，并确认正确后点击立即支付立减<font color=\"#ff7800\">￥15</font>，即可享受直降活动。";
		instruct.setText(Html.fromHtml(text));
		
		promoImage = (ImageView) findViewById(R.id.promocode_image);
		
		promocodeInput = (EditText) findViewById(R.id.promocode_input);
		promocodeInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		// Enables the pay button only while the trimmed text is non-blank.
		promocodeInput.addTextChangedListener(new PromocodeTextWatcher(this));
		
		payButton = (Button) findViewById(R.id.promocode_pay);
		payButton.setOnClickListener(submitClickListener);
		
		// Inherited from the extended screen and run once the layout and payButton are in place.
		updateExpressAndPrice();
		
		String data = MobclickAgent.getConfigParams(this, "alipay_p2p_down_activity");
		try
		{
			JSONArray array = new JSONArray(data);
			// Fewer than four entries means there is no picture address at index 3, so nothing is
			// downloaded.
			if (array != null && array.length() >= 4)
			{
				imageUrl = array.optString(3);
				// Only addresses starting with http are queued; the task is not cached and carries
				// promocodeTag for the receiver to match.
				if (!AppUtils.isEmpty(imageUrl) && imageUrl.startsWith("http"))
				{
					ImageDownloadTask task = new ImageDownloadTask();
					task.cacheable = false;
					task.flag = "AlipayPromocodeImage.Flag";
					task.tag = promocodeTag;
					task.savePath = iconsPath;
					task.url = imageUrl;
					imageList.appendImage(task);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		
		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(downloadReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// Back closes this screen directly and returns true so the key goes no further; every
		// other key goes to the parent's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			ret = true;
		} else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private static class AlipayBackClickListener implements View.OnClickListener {
		private final AlipayPromocodeActivity activity;

		AlipayBackClickListener(AlipayPromocodeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The pay button works once a code is typed. */
	private static class PromocodeTextWatcher implements TextWatcher {
		private final AlipayPromocodeActivity activity;

		PromocodeTextWatcher(AlipayPromocodeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed, so a code made only of spaces keeps the button disabled.
			activity.payButton.setEnabled(s.toString().trim().length() > 0);
		}
	}

	/** A code that checks out is kept with the order, which is then paid through Alipay. */
	private static class PromocodeSubmitClickListener implements View.OnClickListener {
		private final AlipayPromocodeActivity activity;

		PromocodeSubmitClickListener(AlipayPromocodeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Trimmed before checking, so surrounding spaces do not make a valid code fail the
			// letters-and-digits pattern.
			String code = activity.promocodeInput.getText().toString().trim();
			if (!activity.isPromocodeAccepted(code)) {
				Toast.makeText(activity, "优惠码不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			activity.order.setPromocode(code);
			// Sets payWay to 1 for the inherited payment flow before openPayConfirm runs.
			activity.payWay = 1;
			// A dialog that already exists is reused rather than a second one being stacked on it.
			if (activity.progressDialog == null) {
				activity.progressDialog = new LoadingDialog(activity, "正在进行支付验价，请稍候", null);
				activity.progressDialog.show();
			}
			activity.openPayConfirm();
		}
	}

	/** The campaign picture arrived: shown at the screen's width. */
	private static class ImageDownloadReceiver extends BroadcastReceiver {
		private final AlipayPromocodeActivity activity;

		ImageDownloadReceiver(AlipayPromocodeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts whose tag extra differs from promocodeTag are ignored.
			if (!promocodeTag.equals(intent.getStringExtra("tag"))) {
				return;
			}
			// The file name comes with the broadcast and is joined to the shared icons directory.
			Bitmap bitmap = BitmapFactory.decodeFile(iconsPath + "/" + intent.getStringExtra("file_name"));
			// Skips files that failed to decode and any zero width, which would otherwise divide
			// by zero below.
			if (bitmap != null && bitmap.getWidth() > 0) {
				// Keeps the aspect ratio: a 600x300 picture with imageWidth 674 gets a height of
				// 300 * 674 / 600 = 337. Multiplying first keeps integer division from reducing
				// the ratio to 0 or 1.
				int height = bitmap.getHeight() * activity.imageWidth / bitmap.getWidth();
				activity.promoImage.setImageBitmap(Bitmap.createScaledBitmap(bitmap, activity.imageWidth, height, true));
				activity.promoImage.setVisibility(View.VISIBLE);
			}
		}
	}
}
