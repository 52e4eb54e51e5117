/*
 * Runs the bank-card payment step of a flight order. Card data arrives through ActivityNavigator
 * params, and typed values are mirrored into one shared CardInfo by text watchers. The user must
 * first request an SMS captcha. A successful captcha response stores the transactionId that the
 * later payment request sends. Both requests go through HttpExecutor and answer as EventBus events
 * handled on the main thread. These show a BankCardDialogFragment (price change, cancelled order,
 * failure) or open the success or failure screen, and the dialog's callbacks come back through the
 * listener methods to request a new captcha or search flights again.
 */
package com.quavitia.plane2.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.BankCardPayResult;
import com.quavitia.plane2.bean.CardInfo;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.plane2.bean.SmsResult;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.eventbus.pay.BankCardPayEvent;
import com.quavitia.plane2.eventbus.pay.CashierCardBackEvent;
import com.quavitia.plane2.eventbus.pay.GetSmsCaptchaEvent;
import com.quavitia.plane2.eventbus.pay.PlaneThirdCheckPriceChangeEvent;
import com.quavitia.plane2.ui.activity.dialog.BankCardDialogFragment;
import com.quavitia.plane2.ui.activity.round.PlaneRoundCashierActivity;
import com.quavitia.plane2.ui.activity.round.PlaneRoundFlightListActivity;
import com.quavitia.plane2.utils.ActivityNavigator;
import com.quavitia.plane2.utils.ApiType;
import com.quavitia.plane2.utils.ValidationResult;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;

/**
 * The BankCardDialogFragment shown by the event handlers reports its button choices back through
 * the listener methods implemented here.
 */
public class PlaneOrderCashierCardActivity extends BaseActivity
        implements BankCardDialogFragment.BankCardDialogListener {
    /**
     * The key under which the CardInfo is read from ActivityNavigator params; the class-name
     * prefix keeps it apart from other parameter keys.
     */
    public static final String CARD_INFO_KEY = PlaneOrderCashierCardActivity.class.getName() + ".cardInfo";
    /**
     * The single holder for both the passed-in card data and the user's typed values: the watchers
     * write to it, and the validators and both request builders read from it.
     */
    private CardInfo cardInfo;
    /**
     * The captcha button's original text, captured in fillCardViews before any countdown
     * overwrites it, so onFinish and resetPayControls can put it back.
     */
    private String captchaButtonLabel;
    /**
     * At most one timer is kept; startCaptchaCountdown cancels the previous one before replacing
     * it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Stays null until a GetSmsCaptchaEvent with code 10000 arrives; requestPayment sends whatever
     * value it holds at that moment.
     */
    private String transactionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_order_cashier_card);
        // Registration comes before any request is made, so the captcha and payment events are
        // received.
        EventBus.getDefault().register(this);
        // initCardInfo must run first, because fillCardViews and bindInputWatchers both read the
        // CVV2 and holder flags it sets.
        initCardInfo();
        fillCardViews();
        bindInputWatchers();
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer keeps its ticks from writing to the button after the activity is
        // gone.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * Returns to the round-trip or one-way cashier, chosen from the orderType param, handing back
     * the same activityParam bundle, and posts CashierCardBackEvent before closing this screen.
     */
    public void goBack(View view) {
        ActivityNavigator.startActivity2(TripType.ROUND == getOrderType() ? PlaneRoundCashierActivity.class
                : PlaneOrderCashierActivity.class, getIntent().getExtras().getBundle("activityParam"));
        EventBus.getDefault().post(new CashierCardBackEvent());
        finish();
    }

    public void showCardValidTip(View view) {
        showTipPopup(R.layout.popup_cashier_card_graph_valid);
    }

    public void showCardCvv2Tip(View view) {
        showTipPopup(R.layout.popup_cashier_card_graph_cvv2);
    }

    /**
     * The countdown starts as soon as the request is sent, without waiting for the response, so
     * the captcha button is locked even if the request fails.
     */
    public void getSmsCaptcha(View view) {
        if (validateInputs()) {
            requestSmsCaptcha();
            startCaptchaCountdown();
        }
    }

    /**
     * validateCaptcha re-runs every card check, not only the captcha check; the tapped button is
     * then disabled so repeated taps cannot send a second payment until something re-enables it.
     */
    public void doPay(View view) {
        if (validateCaptcha()) {
            requestPayment();
            view.setEnabled(false);
        }
    }

    // 930007: price changed, 930005: order cancelled, 10000: success
    public void onEventMainThread(GetSmsCaptchaEvent event) {
        // On a price change the old price comes from the realAmount param (0 if absent) and the
        // new price from the response; the shown price is updated and a "type_change" dialog lets
        // the user confirm.
        if (event.getApiCode() == 930007) {
            SmsResult result = event.getData();
            Bundle bundle = new Bundle();
            bundle.putString("type", "type_change");
            bundle.putInt("old_price", ActivityNavigator.getParam("realAmount", Integer.valueOf(0)).intValue());
            bundle.putInt("new_price", result.getOrderAmount());
            EventBus.getDefault().post(new PlaneThirdCheckPriceChangeEvent());
            showPrice(result.getOrderAmount());
            BankCardDialogFragment fragment = new BankCardDialogFragment();
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), null);
        } else if (event.getApiCode() == 930005) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "type_order_cacel");
            BankCardDialogFragment cancelFragment = new BankCardDialogFragment();
            cancelFragment.setArguments(bundle);
            cancelFragment.show(getSupportFragmentManager(), null);
        } else if (event.getApiCode() != 10000) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "type_fail");
            BankCardDialogFragment failFragment = new BankCardDialogFragment();
            failFragment.setArguments(bundle);
            failFragment.show(getSupportFragmentManager(), null);
        } else {
            // Only the success code stores the transaction id; the other branches leave the
            // previous value in place.
            this.transactionId = event.getData().getTransactionId();
        }
    }

    /**
     * Mirrors the captcha handler, but a price change uses the "type_pay_change" dialog and posts
     * no PlaneThirdCheckPriceChangeEvent. In the price-change and cancel branches the pay button
     * stays disabled, and onPriceChangeConfirm re-enables it.
     */
    public void onEventMainThread(BankCardPayEvent event) {
        if (event.getApiCode() == 930007) {
            BankCardPayResult result = event.getData();
            Bundle bundle = new Bundle();
            bundle.putString("type", "type_pay_change");
            bundle.putInt("old_price", ActivityNavigator.getParam("realAmount", Integer.valueOf(0)).intValue());
            bundle.putInt("new_price", result.getOrderAmount());
            showPrice(result.getOrderAmount());
            BankCardDialogFragment fragment = new BankCardDialogFragment();
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), null);
        } else if (event.getApiCode() == 930005) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "type_order_cacel");
            BankCardDialogFragment bankCardDialogFragment = new BankCardDialogFragment();
            bankCardDialogFragment.setArguments(bundle);
            bankCardDialogFragment.show(getSupportFragmentManager(), null);
        } else if (event.getApiCode() == 10000) {
            // Success opens the success screen, and every code not matched above opens the failure
            // screen; both reset the pay and captcha controls afterwards.
            ActivityNavigator.startActivity2(PlanePaySuccActivity.class,
                    getIntent().getExtras().getBundle("activityParam"));
            resetPayControls();
        } else {
            ActivityNavigator.startActivity2(PlanePayFailedActivity.class,
                    getIntent().getExtras().getBundle("activityParam"));
            resetPayControls();
        }
    }

    @Override
    public void onContinuePay(DialogFragment dialog) {
        requestSmsCaptcha();
        startCaptchaCountdown();
    }

    @Override
    public void onResendCode(DialogFragment dialog) {
        requestSmsCaptcha();
        startCaptchaCountdown();
    }

    @Override
    public void onPriceChangeConfirm(DialogFragment dialog) {
        requestSmsCaptcha();
        startCaptchaCountdown();
        findViewById(R.id.pay_button).setEnabled(true);
    }

    @Override
    public void onSearchAgain(DialogFragment dialog) {
        PlaneCity2 origin = new PlaneCity2();
        origin.setNameThenQueryCode(ActivityNavigator.getParam("flightDepartCity", ""));
        PlaneCity2 destination = new PlaneCity2();
        destination.setNameThenQueryCode(ActivityNavigator.getParam("flightArriveCity", ""));
        if (getOrderType() == TripType.ONEWAY) {
            PlaneFlightListActivity.start(this, origin, destination, formatFlightDate("flightDate"));
        } else if (getOrderType() == TripType.ROUND) {
            PlaneRoundFlightListActivity.launch(this, origin, destination, formatFlightDate("flightDate"),
                    formatFlightDate("backFlightDate"));
        }
        resetPayControls();
    }

    /**
     * Reads an epoch-millisecond param. A missing key yields 0, which fails the positive check, so
     * the current date is formatted instead; for example, an absent backFlightDate becomes today's
     * date.
     */
    private String formatFlightDate(String key) {
        long time = ActivityNavigator.getParam(key, Long.valueOf(0)).longValue();
        if (0 < time) {
            return DateUtils.formatDate(new Date(time), DateUtils.DATE_FORMAT);
        }
        return DateUtils.formatDate(new Date(), DateUtils.DATE_FORMAT);
    }

    /**
     * Any value other than the exact string of TripType.ROUND, including the empty default, is
     * treated as ONEWAY.
     */
    private TripType getOrderType() {
        String tripType = ActivityNavigator.getParam("orderType", "");
        if (TripType.ROUND.toString().equals(tripType)) {
            return TripType.ROUND;
        }
        return TripType.ONEWAY;
    }

    /**
     * Falls back to a new CardInfo if no param was passed. A nonzero cvv2 field turns on the CVV2
     * requirement, and a nonzero holdername field turns on the requirement for both the holder
     * name and the ID number.
     */
    private void initCardInfo() {
        this.cardInfo = ActivityNavigator.getParam(CARD_INFO_KEY, new CardInfo());
        if (this.cardInfo.getCvv2() == 0) {
            this.cardInfo.setIsNeedCvv2(false);
        } else {
            this.cardInfo.setIsNeedCvv2(true);
        }
        if (this.cardInfo.getHoldername() == 0) {
            this.cardInfo.setIsNeedHolderIDCardNo(false);
        } else {
            this.cardInfo.setIsNeedHolderIDCardNo(true);
        }
    }

    private void fillCardViews() {
        ((TextView) findViewById(R.id.bank_card_name)).setText(buildCardTitle());
        ((TextView) findViewById(R.id.bank_card_no)).setText(formatCardNumber());
        ((TextView) findViewById(R.id.price_text)).setText(String.valueOf(ActivityNavigator.getParam("realAmount",
                Integer.valueOf(0))));
        // Rows for fields the card does not require are hidden, and bindInputWatchers never binds
        // them, so their CardInfo values are never taken from the screen.
        if (!this.cardInfo.isNeedCvv2()) {
            ((LinearLayout) findViewById(R.id.cvv2_row)).setVisibility(View.GONE);
        }
        if (!this.cardInfo.isNeedHolderIDCardNo()) {
            ((LinearLayout) findViewById(R.id.holder_name_row)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.holder_id_row)).setVisibility(View.GONE);
        }
        // This is read once, here, while the button still shows its original text from the layout.
        this.captchaButtonLabel = ((Button) findViewById(R.id.get_sms_captcha_button)).getText().toString();
    }

    /**
     * For each field in use, the current trimmed text is copied into cardInfo once, and
     * afterTextChanged keeps it in step from then on, so validation and requests never read the
     * views directly.
     */
    private void bindInputWatchers() {
        if (this.cardInfo.isNeedHolderIDCardNo()) {
            EditText etHolderName = (EditText) findViewById(R.id.holder_name);
            this.cardInfo.setHolderNameString(etHolderName.getText().toString().trim());
            etHolderName.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    PlaneOrderCashierCardActivity.this.cardInfo.setHolderNameString(s.toString().trim());
                }
            });
        }
        // The ID field shares the holder-name flag, so name and ID are always bound, validated and
        // sent together.
        if (this.cardInfo.isNeedHolderIDCardNo()) {
            EditText etHolderId = (EditText) findViewById(R.id.holder_id);
            this.cardInfo.setHolderId(etHolderId.getText().toString().trim());
            etHolderId.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    PlaneOrderCashierCardActivity.this.cardInfo.setHolderId(s.toString().trim());
                }
            });
        }
        EditText etValidMonth = (EditText) findViewById(R.id.card_valid_month);
        this.cardInfo.setValidMonth(etValidMonth.getText().toString().trim());
        etValidMonth.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                PlaneOrderCashierCardActivity.this.cardInfo.setValidMonth(s.toString().trim());
            }
        });
        EditText etValidYear = (EditText) findViewById(R.id.card_valid_year);
        this.cardInfo.setValidYear(etValidYear.getText().toString().trim());
        etValidYear.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                PlaneOrderCashierCardActivity.this.cardInfo.setValidYear(s.toString().trim());
            }
        });
        if (this.cardInfo.isNeedCvv2()) {
            EditText etCvv2 = (EditText) findViewById(R.id.card_cvv2);
            this.cardInfo.setCvv2String(etCvv2.getText().toString().trim());
            etCvv2.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    PlaneOrderCashierCardActivity.this.cardInfo.setCvv2String(s.toString().trim());
                }
            });
        }
        EditText etHolderPhone = (EditText) findViewById(R.id.holder_phone);
        this.cardInfo.setHolderPhone(etHolderPhone.getText().toString().trim());
        etHolderPhone.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                PlaneOrderCashierCardActivity.this.cardInfo.setHolderPhone(s.toString().trim());
            }
        });
        EditText etSmsCaptcha = (EditText) findViewById(R.id.sms_captcha);
        this.cardInfo.setSmsCaptcha(etSmsCaptcha.getText().toString().trim());
        etSmsCaptcha.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                PlaneOrderCashierCardActivity.this.cardInfo.setSmsCaptcha(s.toString().trim());
            }
        });
    }

    private String buildCardTitle() {
        // For example, an issuer name X and a card type that cardType2Name maps to Y give "X (Y)".
        return this.cardInfo.getIssuer_name() + " (" + CardInfo.cardType2Name(this.cardInfo.getCardtype()) + ")";
    }

    // Splits the card number into groups of four digits
    private String formatCardNumber() {
        String cardNo = this.cardInfo.getCardNo();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cardNo.length(); i++) {
            sb.append(cardNo.charAt(i));
            // After every fourth character a space is added. "1234567812345678" becomes "1234 5678
            // 1234 5678 " with a trailing space because 16 is a multiple of 4, while "123456"
            // becomes "1234 56".
            if ((i + 1) % 4 == 0) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Checks the fields in screen order and stops at the first failure, showing a toast that joins
     * the field's label with the validator's message and moving focus to that field. It returns
     * true only when every required field passes.
     */
    private boolean validateInputs() {
        ValidationResult r;
        if (this.cardInfo.isNeedHolderIDCardNo()) {
            r = ValidationResult.checkNotEmpty(this.cardInfo.getHolderNameString());
            if (!r.isValid()) {
                showToast("姓名" + r.getMessage());
                findViewById(R.id.holder_name).requestFocus();
                return false;
            }
        }
        if (this.cardInfo.isNeedHolderIDCardNo()) {
            r = ValidationResult.checkIdCard(this.cardInfo.getHolderId(), false);
            if (!r.isValid()) {
                showToast("身份证号" + r.getMessage());
                findViewById(R.id.holder_id).requestFocus();
                return false;
            }
        }
        // The month and year failures do not return directly; they fall through to the final
        // return false.
        r = ValidationResult.checkMonth(this.cardInfo.getValidMonth(), false);
        if (!r.isValid()) {
            showToast("有效期月份" + r.getMessage());
            findViewById(R.id.card_valid_month).requestFocus();
        } else {
            r = ValidationResult.checkTwoDigits(this.cardInfo.getValidYear(), false);
            if (!r.isValid()) {
                showToast("有效期年份" + r.getMessage());
                findViewById(R.id.card_valid_year).requestFocus();
            } else {
                if (this.cardInfo.isNeedCvv2()) {
                    // The CVV2 check runs only for cards that need it; otherwise the card goes
                    // straight on to the phone check.
                    r = ValidationResult.checkThreeDigits(this.cardInfo.getCvv2String(), false);
                    if (!r.isValid()) {
                        showToast("cvv2" + r.getMessage());
                        findViewById(R.id.card_cvv2).requestFocus();
                        return false;
                    }
                }
                r = ValidationResult.checkPhone(this.cardInfo.getHolderPhone(), false);
                if (!r.isValid()) {
                    showToast("预留手机" + r.getMessage());
                    findViewById(R.id.holder_phone).requestFocus();
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Card fields are checked again before the captcha, so edits made after the captcha was
     * requested are still validated; the captcha itself is only checked for being non-empty.
     */
    private boolean validateCaptcha() {
        if (!validateInputs()) {
            return false;
        }
        ValidationResult r = ValidationResult.checkNotEmpty(this.cardInfo.getSmsCaptcha());
        if (r.isValid()) {
            return true;
        }
        showToast("验证码" + r.getMessage());
        findViewById(R.id.sms_captcha).requestFocus();
        return false;
    }

    /**
     * The order id defaults to "0" and the site number to an empty string if absent. The CVV2 and
     * holder fields are added only when the card requires them, and the ApiType entry selects the
     * cashier API; the reply arrives as a GetSmsCaptchaEvent.
     */
    private void requestSmsCaptcha() {
        HashMap params = new HashMap<>();
        params.put("otaid", ActivityNavigator.getParam("siteNo", ""));
        params.put("orderid", ActivityNavigator.getParam("orderId", "0"));
        params.put("cardno", this.cardInfo.getCardNo());
        params.put("validm", this.cardInfo.getValidMonth());
        params.put("validy", this.cardInfo.getValidYear());
        if (this.cardInfo.isNeedCvv2()) {
            params.put("cvv", this.cardInfo.getCvv2String());
        }
        if (this.cardInfo.isNeedHolderIDCardNo()) {
            params.put("holdername", this.cardInfo.getHolderNameString());
            params.put("holderid", this.cardInfo.getHolderId());
        }
        params.put("mobile", this.cardInfo.getHolderPhone());
        params.put(ApiType.class.getName(), ApiType.CASHIER.toString());
        HttpExecutor.getInstance().getRequest(this, "getsmscaptcha", params, GetSmsCaptchaEvent.class, null, this);
    }

    /**
     * Sends the same card fields as the captcha request plus the typed captcha and the stored
     * transactionId; the reply arrives as a BankCardPayEvent.
     */
    private void requestPayment() {
        HashMap params = new HashMap<>();
        params.put("otaid", ActivityNavigator.getParam("siteNo", ""));
        params.put("orderid", ActivityNavigator.getParam("orderId", "0"));
        params.put("cardno", this.cardInfo.getCardNo());
        params.put("validm", this.cardInfo.getValidMonth());
        params.put("validy", this.cardInfo.getValidYear());
        if (this.cardInfo.isNeedCvv2()) {
            params.put("cvv", this.cardInfo.getCvv2String());
        }
        if (this.cardInfo.isNeedHolderIDCardNo()) {
            params.put("holdername", this.cardInfo.getHolderNameString());
            params.put("holderid", this.cardInfo.getHolderId());
        }
        params.put("mobile", this.cardInfo.getHolderPhone());
        params.put("captcha", this.cardInfo.getSmsCaptcha());
        params.put("transactionId", this.transactionId);
        params.put(ApiType.class.getName(), ApiType.CASHIER.toString());
        HttpExecutor.getInstance().getRequest(this, "payorder", params, BankCardPayEvent.class, null, this);
    }

    /**
     * Cancelling first keeps two timers from writing to the same button when the captcha is
     * requested again from a dialog.
     */
    private void startCaptchaCountdown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        final Button btnCaptcha = (Button) findViewById(R.id.get_sms_captcha_button);
        btnCaptcha.setEnabled(false);
        // 200000 ms total with 1000 ms ticks; each tick shows the whole seconds left, so 57400 ms
        // remaining displays 57.
        this.countDownTimer = new CountDownTimer(200000, 1000) {
            public void onTick(long millisUntilFinished) {
                btnCaptcha.setText((millisUntilFinished / 1000) + "秒后重试");
            }

            public void onFinish() {
                // Restores the label captured in fillCardViews and unlocks the button once the
                // wait is over.
                btnCaptcha.setText(PlaneOrderCashierCardActivity.this.captchaButtonLabel);
                btnCaptcha.setEnabled(true);
                cancel();
            }
        }.start();
    }

    /**
     * Only the label changes; the realAmount param keeps its value, so later price-change dialogs
     * still report it as old_price.
     */
    private void showPrice(int price) {
        ((TextView) findViewById(R.id.price_text)).setText(String.valueOf(price));
    }

    /**
     * Returns both buttons to their starting state and stops the countdown; it runs after a
     * payment result opens another screen and after a new search is started.
     */
    private void resetPayControls() {
        findViewById(R.id.pay_button).setEnabled(true);
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        Button btnCaptcha = (Button) findViewById(R.id.get_sms_captcha_button);
        btnCaptcha.setEnabled(true);
        btnCaptcha.setText(this.captchaButtonLabel);
    }

    /**
     * A new popup is built on each call. Being outside-touchable and focusable lets a tap outside
     * close it, and the grey background is drawn behind the inflated tip layout.
     */
    private void showTipPopup(int layoutId) {
        View contentView = LayoutInflater.from(this).inflate(layoutId, null);
        PopupWindow popupWindow = new PopupWindow(this);
        // WRAP_CONTENT sizes the popup to the inflated tip layout.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cccccc")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(contentView);
        // Gravity.CENTER centres the popup over the root view.
        popupWindow.showAtLocation((View) findViewById(R.id.cashier_card_root), Gravity.CENTER, 0, 0);
    }

    /**
     * The validators use this to report which field failed and why.
     */
    private void showToast(String msg) {
        // A long toast, centred on screen.
        Toast t = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
}
