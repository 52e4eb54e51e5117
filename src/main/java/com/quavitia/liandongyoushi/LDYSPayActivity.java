/*
 * A credit-card payment form: the launching intent brings an order JSON, a UMPInfo string, the
 * order id, ota text and bank name, and initViews turns these into orderResult and infoUMP and
 * shows them with the amount. Tapping the verification-code button validates card and phone, sends
 * a req_sms_verifycode request through PayUtils and starts a 60-second countdown; a Timer drives
 * the countdown and each tick runs on the UI thread. onPause stops the timer and onResume resumes
 * it from the seconds left in countdownNum. Tapping pay validates every field, encrypts card
 * number, expiry and CVV2 with enCode, sends pay_confirm and shows a loading dialog.
 * PayRequestCallback tells the two answers apart by their label.
 */
package com.quavitia.liandongyoushi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.PayUtils;
import unnamed.RSAUtils;
import unnamed.UMPInfo;
import unnamed.AppUtils;
import unnamed.LoadingDialog;

public class LDYSPayActivity extends Activity {

	/**
	 * Holds five fields from the order JSON; of these only trade_no is read back, and both
	 * requests send it.
	 */
	private Map<String, String> orderResult;
	private EditText cardNumberEditText;
	private Button cardVaildDateButton;
	private EditText cardCVV2EditText;
	private EditText mobileNumberEditText;
	private EditText verifyCodeEditText;
	/**
	 * Gives the merchant id for both requests and the amount that showOrderInfo shows divided by
	 * 100.
	 */
	private UMPInfo infoUMP;
	private LoadingDialog pDialog;
	private PayRequestCallback callback;
	private LDYSPriceView priceView;
	private Timer timer = null;
	/**
	 * Seconds left before the SMS button works again, and 0 when no countdown runs; it survives
	 * onPause so that onResume can continue from the same second.
	 */
	private int countdownNum;
	private int retryNum = 3;
	private TextView statusTextView;
	private TextView orderIdTextView;
	private TextView otaTextView;
	private String orderStatusUrl;
	private TextWatcher cvvTextWatcher = new CvvTextWatcher(this);
	private View.OnClickListener validDateClickListener = new ValidDateClickListener(this);
	private View.OnClickListener clickListener = new PayViewClickListener(this);

	/**
	 * Locks the SMS button, then schedules a tick every 1000 ms with no first delay, so the first
	 * tick shows i at once; onResume cancels any old timer before calling this, since the timer
	 * field is replaced here.
	 */
	private void startCountdown(int i) {
		countdownNum = i;
		timer = new Timer();
		findViewById(R.id.get_verification_code_button).setClickable(false);
		findViewById(R.id.get_verification_code_button).setBackgroundResource(
				R.drawable.payment_verification_code);
		timer.schedule(new CountdownTimerTask(this), 0, 1000);
	}

	/**
	 * Must run after setContentView, as onCreate orders it, because every view is found by id;
	 * orderResult is created before getOrderResultParams fills it, and infoUMP before
	 * showOrderInfo reads its amount.
	 */
	private void initViews() {
		callback = new PayRequestCallback(this);
		orderResult = new HashMap<String, String>();
		getOrderResultParams(getIntent().getStringExtra("orderresult"));
		infoUMP = new UMPInfo(getIntent().getStringExtra("ump"));
		orderStatusUrl = getIntent().getStringExtra("order_status_url");
		TextView bankNameTextView = (TextView) findViewById(R.id.my_toptext);
		bankNameTextView
				.setText(getIntent().getStringExtra("bankname") + "(信用卡)");
		statusTextView = (TextView) findViewById(R.id.status);
		// A status text already set in the layout is kept; only an empty one gets the
		// waiting-for-payment text.
		if (PayUtils.isEmpty(statusTextView.getText()
				.toString())) {
			statusTextView.setText("等待支付");
		}
		orderIdTextView = (TextView) findViewById(R.id.order_id);
		orderIdTextView.setText(getIntent().getStringExtra("orderid"));
		otaTextView = (TextView) findViewById(R.id.order_ota);
		otaTextView.setText(getIntent().getStringExtra("ota"));
		cardNumberEditText = (EditText) findViewById(R.id.card_number);
		addCardNumberWatcher();
		cardVaildDateButton = (Button) findViewById(R.id.card_valid_date);
		cardVaildDateButton.setOnClickListener(validDateClickListener);
		cardCVV2EditText = (EditText) findViewById(R.id.card_cvv2);
		cardCVV2EditText.addTextChangedListener(cvvTextWatcher);
		mobileNumberEditText = (EditText) findViewById(R.id.mobile_number);
		verifyCodeEditText = (EditText) findViewById(R.id.verification_code);
		priceView = (LDYSPriceView) findViewById(R.id.my_price);
		priceView.setColor(Color.WHITE);
		priceView.setPriceSize(20);
		findViewById(R.id.alert_close_btn).setOnClickListener(clickListener);
		findViewById(R.id.get_verification_code_button)
				.setOnClickListener(clickListener);
		findViewById(R.id.my_back).setOnClickListener(clickListener);
		findViewById(R.id.pay_form_mobile_btn).setOnClickListener(
				clickListener);
		findViewById(R.id.pay_btn).setOnClickListener(clickListener);
		findViewById(R.id.help_btn).setOnClickListener(clickListener);
		findViewById(R.id.help_alert_ok_btn).setOnClickListener(
				clickListener);
		showOrderInfo();
	}

	private void addCardNumberWatcher() {
		cardNumberEditText.addTextChangedListener(new CardNumberTextWatcher(this));
	}

	private void showOrderInfo() {
		// Float division with two decimals: an amount of 1999 shows as 19.99, and one of 5 shows
		// as 0.05.
		priceView.setPrice(String.format("%.2f", infoUMP.getAmount() / 100.0f));
	}

	/**
	 * Returns whether card number and phone passed validateCardAndPhone, and the click handler
	 * starts the countdown only on true; the answer comes back later through callback under the
	 * SMS label.
	 */
	private boolean requestSmsCode() {
		boolean canGo = validateCardAndPhone();
		if (canGo && orderResult != null && infoUMP != null) {
			StringBuffer url = new StringBuffer("");
			Map<String, String> params = new HashMap<String, String>();
			params.put("service", "req_sms_verifycode");
			params.put("charset", "UTF-8");
			params.put("version", "4.0");
			params.put(
					"mer_id",
					PayUtils.isEmpty(infoUMP.getMer_id()) ? "YOUR_MER_ID" : infoUMP
							.getMer_id());
			params.put("trade_no", orderResult.get("trade_no"));
			params.put("media_id", mobileNumberEditText.getText().toString());
			params.put("media_type", "MOBILE");
			url.append(PayUtils.getLDYSParmas(params));
			if (PayUtils.DEBUG)
				Log.i("test", "获取验证码 url = " + url.toString());
			PayUtils.init();
			PayUtils.request(url.toString(), "联动优势获取验证码", callback);
		}
		return canGo;
	}

	/**
	 * Checks in order that the card number is not empty, that the phone is not empty, and that the
	 * phone is exactly 11 digits starting with '1'. Only the first failure is reported, in an
	 * alert whose OK puts focus on that field. A 10-digit number, or one starting with '2', fails
	 * the last check.
	 */
	private boolean validateCardAndPhone() {
		boolean isValidate = false;
		if (PayUtils.isEmpty(cardNumberEditText.getText()
				.toString())) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage("请输入信用卡号码");
			dialog.setButton("确定", new CardNumberEmptyDialogListener(this));
			dialog.show();
		} else if (PayUtils.isEmpty(mobileNumberEditText
				.getText().toString())) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage("请输入办理信用卡时的手机号码");
			dialog.setButton("确定", new MobileEmptyDialogListener(this));
			dialog.show();
		} else {
			String number = mobileNumberEditText.getText().toString();
			if (number.length() != 11 || !PayUtils.isAllDigit(number)
					|| number.charAt(0) != '1') {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("请填写正确的手机号码");
				dialog.setButton("确定", new MobileInvalidDialogListener(this));
				dialog.show();
			} else {
				isValidate = true;
			}
		}
		return isValidate;
	}

	/**
	 * Sends pay_confirm only after validatePaymentInputs passes; the loading dialog opened here
	 * stays open until PayRequestCallback cancels it on the payment answer.
	 */
	private void submitPayment() {
		boolean canGo = validatePaymentInputs();
		if (canGo) {
			StringBuffer url = new StringBuffer("");
			if (orderResult != null && infoUMP != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("service", "pay_confirm");
				params.put("charset", "UTF-8");
				params.put("version", "4.0");
				params.put(
						"mer_id",
						PayUtils.isEmpty(infoUMP.getMer_id()) ? "YOUR_MER_ID" : infoUMP
								.getMer_id());
				params.put("trade_no", orderResult.get("trade_no"));
				params.put("media_id", mobileNumberEditText.getText()
						.toString());
				params.put("media_type", "MOBILE");
				params.put("pay_category", "01");
				params.put("verify_code", verifyCodeEditText
						.getText().toString());
				String cardNumber = cardNumberEditText.getText()
						.toString().replaceAll(" ", "");
				String numberOfCardLD = enCode(cardNumber);
				// only the last four digits of the card number are logged
				if (AppUtils.DEBUG)
					Log.i("test",
							"信用卡卡号 ＝ ****"
									+ cardNumber.substring(Math.max(0, cardNumber.length() - 4)));
				params.put("card_id", numberOfCardLD);
				// isValidExpiry has already required two 2-character parts around '/', so both
				// indexes exist; swapping them turns MM/YY into YYMM before encryption.
				String[] splits = cardVaildDateButton.getText()
						.toString().split("/");
				String vaildDateLD = enCode(splits[1] + splits[0]);
				params.put("valid_date", vaildDateLD);
				String cvv2LD = enCode(cardCVV2EditText
						.getText().toString());
				params.put("cvv2", cvv2LD);
				url.append(PayUtils.getLDYSParmas(params));
				if (PayUtils.DEBUG)
					Log.i("test", "联动支付url = " + url);
				// Opened before the request is sent, so the dialog is in pDialog by the time the
				// callback may cancel it.
				this.showProgressDialog();
				PayUtils.init();
				PayUtils.request(url.toString(), "联动优势支付", callback);
				// The MobclickAgent event is recorded only when AppUtils.UMENG_ENABLED is set,
				// after the request has gone out.
				if (AppUtils.UMENG_ENABLED)
					MobclickAgent.onEvent(this, "UMP_pay_click");
			}
		}
	}

	/**
	 * Clearing the field makes timer != null mean that a countdown is running; countdownNum is
	 * left as it is, so onResume can resume from it.
	 */
	private void cancelCountdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Runs validateCardAndPhone first, so alerts about the card and the phone come from there; it
	 * then checks the expiry is present, the expiry shape, the CVV2 and the verification code.
	 * Each failure shows one alert and returns false, and the result is true only when every check
	 * passes.
	 */
	private boolean validatePaymentInputs() {
		boolean isValidate = false;
		if (validateCardAndPhone()) {
			if (PayUtils.isEmpty(cardNumberEditText.getText()
					.toString())) {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("请输入信用卡号码");
				dialog.setButton("确定", new PayCardNumberEmptyDialogListener(this));
				dialog.show();
			} else if (PayUtils.isEmpty(cardVaildDateButton.getText()
					.toString())) {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("请输入信用卡有效期");
				dialog.setButton("确定", new ValidDateEmptyDialogListener(this));
				dialog.show();
			} else if (!isValidExpiry()) {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("请输入正确格式的信用卡有效期");
				dialog.setButton("确定", new ValidDateFormatDialogListener(this));
				dialog.show();
			} else if (PayUtils.isEmpty(cardCVV2EditText
					.getText().toString())) {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("请输入信用卡背面最后三位数字");
				dialog.setButton("确定", new CvvEmptyDialogListener(this));
				dialog.show();
			} else if (PayUtils.isEmpty(mobileNumberEditText
					.getText().toString())) {
				validateCardAndPhone();
			} else if (PayUtils.isEmpty(verifyCodeEditText.getText()
					.toString())) {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("请输入验证码");
				dialog.setButton("确定", new VerifyCodeEmptyDialogListener(this));
				dialog.show();
			} else {
				isValidate = true;
			}
		}
		return isValidate;
	}

	/**
	 * Kept in pDialog so that PayRequestCallback can cancel it once the payment answer arrives.
	 */
	private void showProgressDialog() {
		pDialog = new LoadingDialog(this, "正在支付，请稍候", null);
		pDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_credit_com_form);
		initViews();
	}

	/**
	 * Turns str into GBK bytes and RSA-encrypts them with PayUtils.PUBLIC_KEY; if the GBK charset
	 * is unsupported, the stack trace is printed and null is returned.
	 */
	public String enCode(String str) {
		String code = null;
		try {
			code = RSAUtils.encryptByPublicKey(str.getBytes("GBK"), PayUtils.PUBLIC_KEY);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * optString gives an empty string for a missing key, so a key that is present but empty looks
	 * the same as a missing one. Empty input leaves the map untouched. A parse error in nextValue
	 * is printed before any put runs, so the map stays empty.
	 */
	public void getOrderResultParams(String orderResultInfo) {
		if (!PayUtils.isEmpty(orderResultInfo)) {
			try {
				JSONObject json = (JSONObject) new JSONTokener(orderResultInfo)
						.nextValue();
				orderResult.put("token", json.optString("token"));
				orderResult.put("order_id", json.optString("order_id"));
				orderResult.put("mer_date", json.optString("mer_date"));
				orderResult.put("trade_state", json.optString("trade_state"));
				orderResult.put("trade_no", json.optString("trade_no"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// expects the "MM/YY" format
	private boolean isValidExpiry() {
		// Only the shape is checked: five characters, and two 2-character parts around '/';
		// "1/234" has length 5 but fails because its first part has one character.
		if (cardVaildDateButton.getText().toString().length() != 5) {
			return false;
		}
		String[] spl = cardVaildDateButton.getText().toString().split("/");
		if (spl.length != 2) {
			return false;
		}
		if (spl[0].length() != 2) {
			return false;
		}
		if (spl[1].length() != 2) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the mobile note if it is open, otherwise the help note, and consumes
		// the key; the default back handling runs only when neither is visible.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.alert_from_mobile).getVisibility() == View.VISIBLE) {
				findViewById(R.id.alert_from_mobile).setVisibility(View.GONE);
				return true;
			} else if (findViewById(R.id.alert_help).getVisibility() == View.VISIBLE) {
				findViewById(R.id.alert_help).setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.timer != null) {
			timer.cancel();
		}
		this.timer = null;
		if (countdownNum > 0) {
			startCountdown(countdownNum);
		} else {
			findViewById(R.id.get_verification_code_button).setClickable(true);
			findViewById(R.id.get_verification_code_button).setBackgroundResource(
					R.drawable.payment_bdk_get_verification_code_btn);
			((TextView) findViewById(R.id.get_verification_code_button)).setText("获取验证码");
		}
	}

	@Override
	protected void onPause() {
		// Stops the ticks while the activity is not in front; countdownNum keeps the seconds left.
		super.onPause();
		cancelCountdown();
	}


	/** Answers of the gateway: a failed SMS request is told; a payment ends the wait. */
	private class PayRequestCallback implements PayUtils.ResultListener {
		PayRequestCallback(LDYSPayActivity activity) {
		}

		@Override
		public void onResult(String label, String result) {
			// Success means the result contains ret_code=0000, and a null result counts as
			// failure. The SMS answer returns before the dialog is touched, because only
			// submitPayment opens it.
			boolean paid = result != null && result.contains("ret_code=0000");
			if ("联动优势获取验证码".equals(label)) {
				if (!paid) {
					showMessage("验证码获取失败，请稍后重试");
				}
				return;
			}
			if (pDialog != null) {
				pDialog.cancel();
			}
			if (paid) {
				statusTextView.setText("支付成功");
				// RESULT_OK is set before finish so that the calling activity receives it.
				setResult(RESULT_OK);
				finish();
			} else {
				statusTextView.setText("支付失败");
				showMessage("支付未成功，请核对信息后重试");
			}
		}
	}

	private void showMessage(String message) {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage(message);
		// The cast picks the setButton overload that takes a DialogInterface.OnClickListener; with
		// a null listener, OK just dismisses the dialog.
		dialog.setButton("确定", (DialogInterface.OnClickListener) null);
		dialog.show();
	}

	/** Clicks of the form: close/show the mobile and help notes, get the SMS code, pay, back. */
	private class PayViewClickListener implements View.OnClickListener {
		PayViewClickListener(LDYSPayActivity activity) {
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.get_verification_code_button) {
				// The countdown starts only when validation passed, so a rejected tap leaves the
				// button usable.
				if (requestSmsCode()) {
					startCountdown(60);
				}
			} else if (id == R.id.pay_btn) {
				submitPayment();
			} else if (id == R.id.my_back) {
				finish();
			} else if (id == R.id.pay_form_mobile_btn) {
				findViewById(R.id.alert_from_mobile).setVisibility(View.VISIBLE);
			} else if (id == R.id.alert_close_btn) {
				findViewById(R.id.alert_from_mobile).setVisibility(View.GONE);
			} else if (id == R.id.help_btn) {
				findViewById(R.id.alert_help).setVisibility(View.VISIBLE);
			} else if (id == R.id.help_alert_ok_btn) {
				findViewById(R.id.alert_help).setVisibility(View.GONE);
			}
		}
	}

	/** One second of the SMS countdown; at the end the button can be used again. */
	private class CountdownTimerTask extends TimerTask {
		CountdownTimerTask(LDYSPayActivity activity) {
		}

		@Override
		public void run() {
			// TimerTask runs on the Timer's background thread, so all view changes are posted to
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView button = (TextView) findViewById(R.id.get_verification_code_button);
					// With 60, the ticks show 60 down to 1 and lower the count each time; the 61st
					// tick, about 60 s after the tap, reads 0, stops the timer and makes the
					// button usable again.
					if (countdownNum > 0) {
						button.setText(countdownNum + "秒后重新获取");
						countdownNum--;
					} else {
						cancelCountdown();
						button.setClickable(true);
						button.setBackgroundResource(R.drawable.payment_bdk_get_verification_code_btn);
						button.setText("获取验证码");
					}
				}
			});
		}
	}

	/** Expiry picker: month and year, written as "MM/YY". */
	private class ValidDateClickListener implements View.OnClickListener {
		ValidDateClickListener(LDYSPayActivity activity) {
		}

		@Override
		public void onClick(View v) {
			Calendar now = Calendar.getInstance();
			final PickerNumberView month = new PickerNumberView(LDYSPayActivity.this);
			// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 for the month picker.
			month.setContentMonthInt(now.get(Calendar.MONTH) + 1);
			final PickerNumberView year = new PickerNumberView(LDYSPayActivity.this);
			// setContentYearInt also makes the current year the picker's minimum, so earlier years
			// cannot be chosen.
			year.setContentYearInt(now.get(Calendar.YEAR));
			LinearLayout pickers = new LinearLayout(LDYSPayActivity.this);
			pickers.addView(month);
			pickers.addView(year);
			AlertDialog dialog = new AlertDialog.Builder(LDYSPayActivity.this).create();
			dialog.setTitle("信用卡有效期");
			dialog.setView(pickers);
			dialog.setButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					// Writes the MM/YY shape that isValidExpiry expects: month 3 becomes "03", and
					// the year keeps only its last two digits.
					cardVaildDateButton.setText(String.format("%02d/%02d", month.getContent(), year.getContent() % 100));
				}
			});
			dialog.show();
		}
	}

	/** Keeps the card number in groups of four digits. */
	private class CardNumberTextWatcher implements TextWatcher {
		/**
		 * Set while s.replace runs, because that edit calls afterTextChanged again; the guard
		 * stops the nested call from formatting a second time.
		 */
		private boolean formatting;

		CardNumberTextWatcher(LDYSPayActivity activity) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			if (formatting) {
				return;
			}
			String digits = s.toString().replaceAll(" ", "");
			StringBuilder grouped = new StringBuilder();
			for (int i = 0; i < digits.length(); i++) {
				// Puts a space before the 5th, 9th, 13th digit and so on, so "123456789" becomes
				// "1234 5678 9".
				if (i > 0 && i % 4 == 0) {
					grouped.append(' ');
				}
				grouped.append(digits.charAt(i));
			}
			// Replaces the text only when the grouping differs, so text that is already grouped
			// causes no extra edit.
			if (!grouped.toString().equals(s.toString())) {
				formatting = true;
				s.replace(0, s.length(), grouped);
				formatting = false;
			}
		}
	}

	/** The CVV holds three digits. */
	private class CvvTextWatcher implements TextWatcher {
		CvvTextWatcher(LDYSPayActivity activity) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// Cuts anything past the third character, so pasting "12345" leaves "123"; the delete
			// calls this again, which then sees length 3 and does nothing.
			if (s.length() > 3) {
				s.delete(3, s.length());
			}
		}
	}

	/** OK on a missing or wrong field's note: that field gets the focus. */
	private class FocusDialogListener implements DialogInterface.OnClickListener {
		/**
		 * The view that gets focus on OK; each subclass passes a field of the activity, which
		 * initViews must already have set.
		 */
		private final View field;

		FocusDialogListener(View field) {
			this.field = field;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			field.requestFocus();
		}
	}

	/**
	 * Each named listener from here to the end binds FocusDialogListener to one form field, taken
	 * from the enclosing activity when it is built.
	 */
	private class CardNumberEmptyDialogListener extends FocusDialogListener {
		CardNumberEmptyDialogListener(LDYSPayActivity activity) {
			super(cardNumberEditText);
		}
	}

	private class PayCardNumberEmptyDialogListener extends FocusDialogListener {
		PayCardNumberEmptyDialogListener(LDYSPayActivity activity) {
			super(cardNumberEditText);
		}
	}

	private class MobileEmptyDialogListener extends FocusDialogListener {
		MobileEmptyDialogListener(LDYSPayActivity activity) {
			super(mobileNumberEditText);
		}
	}

	private class MobileInvalidDialogListener extends FocusDialogListener {
		MobileInvalidDialogListener(LDYSPayActivity activity) {
			super(mobileNumberEditText);
		}
	}

	private class ValidDateEmptyDialogListener extends FocusDialogListener {
		ValidDateEmptyDialogListener(LDYSPayActivity activity) {
			super(cardVaildDateButton);
		}
	}

	private class ValidDateFormatDialogListener extends FocusDialogListener {
		ValidDateFormatDialogListener(LDYSPayActivity activity) {
			super(cardVaildDateButton);
		}
	}

	private class CvvEmptyDialogListener extends FocusDialogListener {
		CvvEmptyDialogListener(LDYSPayActivity activity) {
			super(cardCVV2EditText);
		}
	}

	private class VerifyCodeEmptyDialogListener extends FocusDialogListener {
		VerifyCodeEmptyDialogListener(LDYSPayActivity activity) {
			super(verifyCodeEditText);
		}
	}
}
