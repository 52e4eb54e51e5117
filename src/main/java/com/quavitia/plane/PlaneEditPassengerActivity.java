/*
 * Android screen for adding a new flight passenger, or editing one passed in as a parcelable
 * extra, that collects name, passenger type, document type and number, sex, birthday and, in
 * commit mode, an insurance choice. Text watchers and the selection listeners write changes
 * straight into the shared passenger object. updateViews switches between two input modes:
 * document type 0 uses a custom keypad and reads the birthday from the 18-character number, while
 * other types use the system keyboard and show the sex and birthday rows. Bottom panels open with
 * an enter animation and close through hidePanel, which also re-syncs their check marks from the
 * passenger. Confirm runs a fixed chain of checks ending in validatePassenger, then calls
 * PlanePassengerModel's add or edit method, and the model callbacks return the passenger to the
 * caller and finish on code 10000.
 */
package com.quavitia.plane;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.apps.StringUtils;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.BaseActivity;
import com.quavitia.model.IdCardValidator;
import com.quavitia.model.plane.PlanePassengerModel;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.plane.view.PlaneEditText;
import com.quavitia.plane.view.PlaneInputMethodView;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane2.module.verify.NameVerifier;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.dalritec.plane.R;
import com.umeng.analytics.MobclickAgent;

public class PlaneEditPassengerActivity extends BaseActivity implements PlanePassengerModel.PassengerCallback {
	/**
	 * Supplies the model that BaseActivity holds; onCreate and the confirm handler later cast
	 * getModel() back to PlanePassengerModel, so the type created here must stay
	 * PlanePassengerModel.
	 */
	@Override
	protected KxActModel createModel() {
		return new PlanePassengerModel(application);
	}

	@Override
	public void setDownloadListener(KxActModel model)
	{
		super.setDownloadListener(model);
	}

	protected KxTitleView titleView;
	protected String departTime;
    /**
     * Compared with each newly chosen type so that the number field is cleared only when the type
     * really changes; seeded from the passenger in onCreate.
     */
    protected int lastCardType = 0;        //存储上次的证件类型
    /**
     * Pending choice from the insurance dialog: set when a row is tapped, and copied into the
     * passenger only when the dialog's confirm button is pressed.
     */
    private int insuranceChoice = 0;    // 保险选择
    /**
     * The four prices arrive as int extras and are turned into strings so they can be spliced into
     * the insurance dialog text; a missing extra shows as "0".
     */
    private String childPrice;  // 儿童票价
    private String childNoPackagePrice; // 儿童票无套餐价
    private String noPackagePrice; // 无套餐价
    private String price;   // 票价
    /**
     * Replaced by an empty string in onCreate when the extra is absent, so the text replacements
     * that use it never see null.
     */
    private String insuranceLimit; // 每份保险最高赔付额
    /**
     * Defaults to 0 when the launching intent does not carry it; only used to fill the "@" token
     * of the insurance tips text.
     */
    private int insuranceAmount;// 保险金额
    protected boolean isCommitMode;     // 提交订单模式，显示保险信息
    protected int insuranceType;   //	 -1 : 无保险 , 0 : 不可选择 , 其他 : 弹出选择框，可选择
    /**
     * True exactly when the launching intent carried a passenger; it decides the title, whether
     * fields are prefilled, and whether confirm calls editPassenger or addPassenger.
     */
    protected boolean isEditMode;   // 是否编辑已有乘机人
    protected EditText nameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // All launch parameters come from intent extras; commit mode defaults to false and the
	    // insurance type to -1 when absent.
	    isCommitMode = getIntent().getBooleanExtra("commit", false);
        insuranceType = getIntent().getIntExtra("COMMIT_InsuranceType", -1);
		passenger = (PlanePassenger)getIntent().getParcelableExtra("passenger_params");
		// Edit mode is decided before a missing passenger is replaced, so a fresh PlanePassenger
		// always means add mode.
		isEditMode = passenger != null;
		if (passenger == null) {
			passenger = new PlanePassenger();
		}
		departTime = getIntent().getStringExtra("flight_depart_time_params");
		// A missing or empty departure time falls back to a fixed date string, so getAgeOn in
		// validatePassenger never receives null in commit mode.
		departTime = StringUtils.isEmpty(departTime) ? "1900-1-1" : departTime;
		// Seeds the change detection used by the card-type handlers with the type of the passenger
		// being edited.
		lastCardType = passenger.getCardType();
		// The layout must be inflated here, before any findViewById call below.
		setContentView(R.layout.activity_plane_edit_passenger);
        insuranceLimit = getIntent().getStringExtra("COMMIT_InsuranceLimit");
        if (insuranceLimit == null) {
            insuranceLimit = "";
        }
        insuranceAmount = getIntent().getIntExtra("COMMIT_InsuranceAmount", 0);
        childPrice = String.valueOf(getIntent().getIntExtra("COMMIT_CHILDPRICE", 0));
        childNoPackagePrice = String.valueOf(getIntent().getIntExtra("COMMIT_CHILDNOPAKEAGEPRICE", 0));
        noPackagePrice = String.valueOf(getIntent().getIntExtra("COMMIT_NOPAKEAGEPRICE", 0));
        price = String.valueOf(getIntent().getIntExtra("COMMIT_PRICE", 0));
		titleView = (KxTitleView) findViewById(R.id.mTileRoot);
	    titleView.setLeftButtonBackgroundResource(R.drawable.bg_btn_back_selector);
		titleView.setBottomLineColor(getResources().getColor(R.color.plane_title_bg));
		titleView.setTitleTextColor(Color.WHITE);
		titleView.setLeftButtonOnClickListener(cancelClickListener);

		// The second right title button is the confirm action; it runs confirmClickListener's
		// validation chain.
		titleView.setRightButton2Text("  确认  ");
		titleView.setRightButton2TextSize(15);
		titleView.setRightButton2TextColor(Color.WHITE);
		titleView.setRightButton2BackgroundResource(R.drawable.btn_select);
		titleView.setRightButton2OnClickListener(confirmClickListener);
		
		insurancePanel = findViewById(R.id.insurance);
		insuranceLayout = insurancePanel.findViewById(R.id.insurance_ll);

		String title = getIntent().getStringExtra("title");
		// Sets the default add or edit title first, so that a non-empty "title" extra, applied
		// afterwards, takes precedence.
		titleView.setTitle(isEditMode ? "编辑乘机人" : "新增乘机人");
		if (!isEditMode) {
			MobclickAgent.onEvent(this, "booking_passengername_count");
            if (isCommitMode) {
                MobclickAgent.onEvent(this, "booking_editcontact_access");
            }
		}
		if (!StringUtils.isEmpty(title)) {
			titleView.setTitle(title);
		}


        ((Button) findViewById(R.id.name_help)).setOnClickListener(nameHelpListener);
        ((Button) findViewById(R.id.number_delete)).setOnClickListener(clearNumberListener);

		// The base class is initialised only after the title and the first views are bound; the
		// model is fetched from getModel() only after this call.
		super.onCreate(savedInstanceState);

		PlanePassengerModel model = (PlanePassengerModel) getModel();
		// Add and edit results come back through onPassengerResult and onPassengerEdited.
		model.setDownloadListener(this);
		
		passengerTypeButton = (Button)findViewById(R.id.passenger_type);
		passengerTypeButton.setOnClickListener(openPanelListener);
		passengerTypePanel = findViewById(R.id.type);
		passengerTypeLayout = passengerTypePanel.findViewById(R.id.type_ll);
		
		cardTypeButton = (Button) findViewById(R.id.passenger_card_type);
		cardTypeButton.setOnClickListener(openPanelListener);
		cardTypePanel = findViewById(R.id.cardType);
		cardTypeLayout = cardTypePanel.findViewById(R.id.cardType_ll);
		
		nameEdit = (EditText) findViewById(R.id.passenger_name);
		cardNumberEdit = (PlaneEditText) findViewById(R.id.passenger_card_number);
		
		// The watchers are attached before the edit-mode prefill below, so the prefilled text
		// flows into the passenger the same way typed text does.
		nameEdit.addTextChangedListener(nameWatcher);
		cardNumberEdit.addTextChangedListener(numberWatcher);
		
		nameEdit.requestFocus();
		// Hands the card-number field the runnables that show and hide the custom keypad, so the
		// field can open and close it itself.
		cardNumberEdit.setShowCustomInputMethod(showInputTask);
		cardNumberEdit.setHideCustomInputMethod(hideInputTask);
		
		customInputMethod = (PlaneInputMethodView) findViewById(R.id.custom_input_method);
		customInputMethod.setInputListener(keyInputListener);
		// The keypad starts INVISIBLE rather than GONE, because showCustomInput and
		// hideCustomInput compare against VISIBLE and INVISIBLE.
		customInputMethod.setVisibility(View.INVISIBLE);
		
		sexRootView = findViewById(R.id.passenger_sex_root);
		sexButton = (Button) findViewById(R.id.passenger_sex);
		sexButton.setOnClickListener(openPanelListener);
		sexPanel = findViewById(R.id.sex);
		sexLayout = sexPanel.findViewById(R.id.sex_ll);
		
		birthdayRootView = findViewById(R.id.passenger_birthday_root);
		birthdayButton = (Button) findViewById(R.id.passenger_birthday);
		birthdayButton.setOnClickListener(birthdayClickListener);

        insuranceRootView = findViewById(R.id.passenger_insurance_root);
        // The insurance row appears only in commit mode; outside it the insurance settings below
        // still run but stay hidden.
        insuranceRootView.setVisibility(isCommitMode ? View.VISIBLE : View.GONE);
        insuranceButton = (Button) findViewById(R.id.passenger_insurance);

        // Insurance type -1 hides the arrow and disables taps, 0 disables taps but leaves the
        // arrow's visibility as the layout set it, and any other value makes the row open the
        // insurance panel.
        if (insuranceType == -1) {
            findViewById(R.id.passenger_insurance_arrow).setVisibility(View.INVISIBLE);
            insuranceButton.setBackgroundColor(Color.TRANSPARENT);
            insuranceButton.setOnClickListener(null);
            insuranceButton.setText(passenger.getInsuranceText());
        } else if (insuranceType == 0) {
            insuranceButton.setBackgroundColor(Color.TRANSPARENT);
            insuranceButton.setOnClickListener(null);
            insuranceButton.setText(passenger.getInsuranceText());
        } else {
            findViewById(R.id.passenger_insurance_arrow).setVisibility(View.VISIBLE);
            insuranceButton.setBackgroundResource(R.drawable.list_selector);
            insuranceButton.setOnClickListener(openPanelListener);
            insuranceButton.setText(passenger.getInsuranceText());
        }
		
		// Runs once every view it touches is bound; it sets the type labels, picks the keypad mode
		// and shows or hides the sex and birthday rows for the current document type.
		updateViews();
		
		// setText on the two fields fires nameWatcher and numberWatcher, so an 18-character type-0
		// number recomputes the birthday and runs validatePassenger, which can show a dialog as
		// soon as the screen opens.
		if (isEditMode) {
			nameEdit.setText(passenger.getPassengerName());
			nameEdit.setSelection(nameEdit.getText().length());
			passengerTypeButton.setText(passenger.getAgeTypeName());
			cardTypeButton.setText(passenger.getCardTypeName());
			cardNumberEdit.setText(passenger.getCardNo());
			cardNumberEdit.setSelection(cardNumberEdit.getText().length());
			birthdayButton.setText(passenger.getBirthday());
			if (passenger.getSex() == 1) {
				sexButton.setText("男");
			}
			else if (passenger.getSex() == 2) {
				sexButton.setText("女");
			}
			else {
				sexButton.setText("");
			}
		}
		// When the activity is being recreated from saved state it closes itself instead of
		// restoring the half-edited form.
		if (savedInstanceState != null) {
			finish();
		}

        // Fills the tips template: every "#" becomes the insurance limit and every "@" the
        // insurance amount, e.g. a limit of "X" and an amount of 20 turn "# / @" into "X / 20".
        insuranceTipsView = (TextView) insurancePanel.findViewById(R.id.insurance_tips);
        String template = (String) insuranceTipsView.getText();
        insuranceTipsView.setText(template.replace("#", insuranceLimit).replace("@", "" + insuranceAmount));

        // Binds the four bottom panels and sets their check marks from the passenger; hidePanel
        // calls the same methods again after each close.
        setupInsuranceView();
        setupSexView();
        setupPassengerTypeView();
        setupCardTypeView();

        if (isCommitMode) {
            MobclickAgent.onEvent(this, "booking_editpassenger_access");
        }
    }

    /**
     * Check index comes from getInsuranceTotal: 0 ticks the first row, 1 ticks the second, and any
     * other value leaves both unticked.
     */
    private void setupInsuranceView() {
        Button insuranceNoButton = (Button) insuranceLayout.findViewById(R.id.male_button);
        Button insuranceYesButton = (Button) insuranceLayout.findViewById(R.id.famale_button);
        insuranceInfoView = insuranceLayout.findViewById(R.id.insuranceInfo);
        Button btn = (Button) insuranceLayout.findViewById(R.id.insuranceInfo_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // GONE and INVISIBLE both count as hidden, so the info block toggles correctly
                // whichever of them it is in.
                if (insuranceInfoView.getVisibility() == View.GONE || insuranceInfoView.getVisibility() == View.INVISIBLE) {
                    insuranceInfoView.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(PlaneEditPassengerActivity.this, "booking_insurance_help");
                } else {
                    insuranceInfoView.setVisibility(View.GONE);
                }
            }
        });
        ImageView insuranceNoCheck = (ImageView) insuranceLayout.findViewById(R.id.male_check);
        ImageView insuranceYesCheck = (ImageView) insuranceLayout.findViewById(R.id.famale_check);
        int checkIndex = passenger.getInsuranceTotal();
        insuranceNoCheck.setBackgroundResource(checkIndex == 0 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
        insuranceYesCheck.setBackgroundResource(checkIndex == 1 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
        insuranceNoButton.setOnClickListener(insuranceClickListener);
        insuranceYesButton.setOnClickListener(insuranceClickListener);
    }

    /**
     * Tapping either row does not change the passenger yet; it records insuranceChoice and builds
     * a price message, and only the dialog's confirm button applies it.
     */
    private View.OnClickListener insuranceClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String content = null;
            switch (v.getId()) {
                case R.id.male_button:    //无保险
                        MobclickAgent.onEvent(PlaneEditPassengerActivity.this, "booking_noinsurance_prompt");
                        // The "1@" token is replaced before "2@", so the two tokens do not
                        // interfere; e.g. an adult with price "800" and no-package price "900"
                        // gets a message saying the fare returns from ￥800 to ￥900.
                        content = passenger.isAdult() ? "买保险享优惠套餐价，选择0份保险将无法享受优惠了，机票价格由￥1@恢复为￥2@"
                        .replace("1@", price).replace("2@", noPackagePrice) :
                        "买保险享优惠套餐价，选择0份保险将无法享受优惠了，机票价格由￥1@恢复为￥2@"
                                .replace("1@", childPrice).replace("2@", childNoPackagePrice);
                    insuranceChoice = 0;
                    break;
                case R.id.famale_button:    //有保险
                    // The reverse direction: the message runs from the no-package price to the
                    // package price, e.g. a child with "600" and "500" reads from ￥600 to ￥500,
                    // and "3@" becomes the per-policy limit.
                    content = (passenger.isAdult() ? "买保险享优惠套餐价，机票价格由￥1@优惠至￥2@。每份保险最高赔付3@元": "买保险享优惠套餐价，机票价格由￥1@优惠至￥2@。每份保险最高赔付3@元")
                            .replace("1@",passenger.isAdult() ? noPackagePrice : childNoPackagePrice)
                            .replace("2@",passenger.isAdult() ? price : childPrice);
                    content = content.replace("3@", insuranceLimit + "");
                    insuranceChoice = 1;
                    break;
            }
            // Confirm ticks the chosen row, writes the choice into the passenger and closes the
            // panel; cancel leaves the passenger and the ticks unchanged.
            AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
            dialog.setMessage(content);
            dialog.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ImageView insuranceNoCheck = (ImageView) insuranceLayout.findViewById(R.id.male_check);
                    ImageView insuranceYesCheck = (ImageView) insuranceLayout.findViewById(R.id.famale_check);
                    if (insuranceChoice == 0) {
                        insuranceNoCheck.setBackgroundResource(R.drawable.plane_btn_check_on);
                        insuranceYesCheck.setBackgroundResource(R.drawable.plane_btn_check_off);
                        MobclickAgent.onEvent(PlaneEditPassengerActivity.this, "booking_noinsurance_confirm");
                    } else {
                        insuranceNoCheck.setBackgroundResource(R.drawable.plane_btn_check_off);
                        insuranceYesCheck.setBackgroundResource(R.drawable.plane_btn_check_on);
                    }
                    // The row text is refreshed from the passenger after the count changes, so the
                    // button always shows the stored value rather than the tapped one.
                    passenger.setInsuranceCount(insuranceChoice);
                    insuranceButton.setText(passenger.getInsuranceText());
                    hidePanel(insurancePanel, insuranceLayout);
                }
            });
            dialog.setButton2("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Entry and exit are tracked with the same page key in onStart and onStop, so each visible
		// period is recorded as a pair.
		AnalystManager.validatePageEntry(this, "ucenter.addpassenger");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AnalystManager.validatePageExit(this, "ucenter.addpassenger");
		super.onStop();
	}
	
	protected PlanePassenger passenger;
	
	/**
	 * Back closes only the first open layer, checked in this order: insurance, sex, passenger type
	 * and card type panels, then the custom keypad; the event is consumed, and the activity's
	 * default back handling runs only when none of them is visible.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
           case KeyEvent.KEYCODE_BACK:
        	   if (insurancePanel.getVisibility() == View.VISIBLE) {
                   close(insurancePanel);
               }
               else if (sexPanel.getVisibility() == View.VISIBLE) {
                   close(sexPanel);
               }
               else if (passengerTypePanel.getVisibility() == View.VISIBLE) {
                   close(passengerTypePanel);
               }
               else if (cardTypePanel.getVisibility() == View.VISIBLE) {
                   close(cardTypePanel);
               }
        	   else if (customInputMethod.getVisibility() == View.VISIBLE) {
				   hideCustomInput();
			   }
        	   else {
        		   return super.onKeyDown(keyCode, event);
        	   }
               return true;
           default:
             return super.onKeyDown(keyCode, event);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch needs RESULT_OK and non-null data; request 40869 comes from
		// passengerTypeClickListener, 40868 from cardTypeClickListener and 500001 from
		// startSexSelect.
		if (requestCode == 40869 && resultCode == RESULT_OK && data != null) {
			int selectedType = data.getIntExtra("selected_type", 0);
			passenger.setPassengerType(selectedType);
			updateViews();
			showNumberInput();
		}
		else if (requestCode == 40868 && resultCode == RESULT_OK && data != null) {
			int selectedType = data.getIntExtra("selected_type", 0);
			passenger.setCardType(selectedType);
			// Clearing the text fires numberWatcher with the new type already set, so the stored
			// number is reset to match.
			if (lastCardType != passenger.getCardType()) {
				cardNumberEdit.setText("");
			}
			lastCardType = passenger.getCardType();
			updateViews();
			showNumberInput();
		}
		else if (requestCode == 500001 && resultCode == RESULT_OK && data != null) {
			int selectedSex = data.getIntExtra("selected_sex", 0);
			passenger.setSex(selectedSex);
			// Sex 1 and 2 show their labels; any other value clears the button text but stays
			// stored in the passenger.
			if (passenger.getSex() == 1) {
				sexButton.setText("男");
				passenger.setSex(1);
			}
			else if (passenger.getSex() == 2) {
				sexButton.setText("女");
				passenger.setSex(2);
			}
			else {
				sexButton.setText("");
			}
		}
        else if (requestCode == 500002 && resultCode == RESULT_OK && data != null) {
            // Unlike the other branches, a missing insurance extra defaults to 1, not 0.
            int selectedIndex = data.getIntExtra("selected_Insurance", 1);
            passenger.setInsuranceCount(selectedIndex);
            insuranceButton.setText(passenger.getInsuranceText());
        }
	}

    /**
     * Type 0 turns on the custom keypad and hides the birthday and sex rows, because numberWatcher
     * derives the birthday from the number and confirm asks for sex and birthday only for other
     * types; any other type hides the keypad.
     */
    protected void updateViews() {
		passengerTypeButton.setText(passenger.getAgeTypeName());
		cardTypeButton.setText(passenger.getCardTypeName());

		cardNumberEdit.setUseCustomInputMethod(passenger.getCardType() == 0);
		if (passenger.getCardType() != 0) {
			hideCustomInput();
		}
		
		birthdayRootView.setVisibility(passenger.getCardType() == 0 ? View.GONE : View.VISIBLE);
		sexRootView.setVisibility(passenger.getCardType() == 0 ? View.GONE : View.VISIBLE);
		((Button) findViewById(R.id.number_delete)).setVisibility(StringUtils.isEmpty(passenger.getCardNo()) ? View.INVISIBLE : View.VISIBLE);
	}

    /**
     * Focuses the number field, then opens the keypad that matches the document type: the custom
     * keypad for type 0, the system soft keyboard for the rest.
     */
    protected void showNumberInput() {
		cardNumberEdit.requestFocus();
        if (passenger.getCardType() == 0) {
            showCustomInput();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// SHOW_IMPLICIT with HIDE_NOT_ALWAYS toggles the system keyboard, so calling this
			// while it is already showing can close it.
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected View createLoadView() {
		return new PlaneLoadView(this, "正在操作乘机人");
	}
	
	/**
	 * The loading view brackets every model query, shown on start and hidden on result, after the
	 * base class has handled each event.
	 */
	@Override
	public void onQueryStart(String s) {
		super.onQueryStart(s);
		showLoadView();
	}
	
	@Override
	public void onQueryResult(QueryResponse response) {
		super.onQueryResult(response);
		hideLoadView();
	}
	
	/**
	 * The current sex is passed in so the selection screen can mark it; the choice returns under
	 * request 500001.
	 */
	protected void startSexSelect() {
		Intent intent = new Intent(PlaneEditPassengerActivity.this, PlaneSelectPassengerSexActivity.class);
		intent.putExtra("selected_sex", passenger.getSex());
		startActivityForResult(intent, 500001);
	}
	
	/**
	 * Finishes without setting a result, so the caller sees the default cancelled result; the
	 * back-from-new event is logged only in add mode.
	 */
	protected View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			AnalystManager.trackPage("ucenter.addpassenger", "click_cancle");
            if(!isEditMode){
                MobclickAgent.onEvent(PlaneEditPassengerActivity.this, "booking_newpassenger_back");
            }
        }
	};
	/**
	 * 姓名填写帮助
	 */
	protected View.OnClickListener nameHelpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PlaneEditPassengerActivity.this, PlanePassengerNameTipActivity.class);
			startActivity(intent);
            MobclickAgent.onEvent(PlaneEditPassengerActivity.this, "booking_passengername_help");
		}
	};
	
	protected View.OnClickListener clearNumberListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cardNumberEdit.setText("");
		}
	};
	
	/**
	 * Checks run in a fixed order and stop at the first failure: name, empty number, invalid
	 * type-0 number, other-type number format, missing type-0 birthday, missing sex or birthday
	 * for other types, then validatePassenger. Only when all of them pass is the passenger sent to
	 * the model.
	 */
	protected View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

            MobclickAgent.onEvent(PlaneEditPassengerActivity.this, "booking_newpassenger_complete");
            if(isCommitMode){
                MobclickAgent.onEvent(PlaneEditPassengerActivity.this, "booking_editcontact_savesuccess");
            }
            AnalystManager.trackPage("ucenter.addpassenger", "click_ok");


			// Both keyboards are closed first, so any dialog below is not covered by a keypad.
			hideCustomInput();
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nameEdit.getWindowToken(),0);

            // The ID check runs for every document type, but its result is used only when the type
            // is 0.
            IdCardValidator validator = new IdCardValidator();
            boolean isIdentity = validator.isValid(passenger.getCardNo());
            NameVerifier verifier = new NameVerifier();
            if (!verifier.validateName(passenger.getPassengerName())) {
                ToastUtils.makeToast(verifier.getMessage()).show();
            } else if (StringUtils.isEmpty(passenger.getCardNo())) {
				AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
                String cardType = passenger.getCardTypeName();
                // When the type name is the "other" label, the prompt uses the generic word for a
                // document instead of that label.
                cardType = "其它".equals(cardType) ? "证件" : cardType;
				dialog.setMessage("请填写" + cardType + "号码");
				dialog.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showNumberInput();
						dialog.cancel();
					}
				});
				dialog.show();
			}
            // 证件类型的身份证
            else if (passenger.getCardType() == 0 && !isIdentity) {   //身份证不合法
                AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
                dialog.setMessage("请填写正确的18位身份证号码");
                dialog.setButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showNumberInput();
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
            // 证件类型是身份证，或者其他证件号码合法
            else if (passenger.getCardType() == 0 || validateCardNumber(passenger.getCardNo())) {
				// The birthday is set only when the number field reaches exactly 18 characters, so
				// a type-0 passenger without one gets the same prompt as for an invalid number.
				if (passenger.getCardType() == 0 && StringUtils.isEmpty(passenger.getBirthday())) {	//身份证的生日
					AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
                    dialog.setMessage("请填写正确的18位身份证号码");
					dialog.setButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showNumberInput();
							dialog.cancel();
						}
					});
					dialog.show();
				}
				else if (passenger.getCardType() != 0 && passenger.getSex() == 0) {  //不是身份证的证件选择性别
					AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
					dialog.setMessage("请选择乘机人性别");
					dialog.setButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startSexSelect();
						}
					});
					dialog.show();
				}
				else if (passenger.getCardType() != 0 && StringUtils.isEmpty(passenger.getBirthday())) {    //不是身份证的证件选择生日
					AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
					dialog.setMessage("请选择生日");
					dialog.setButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showBirthdayPicker();
							dialog.cancel();
						}
					});
					dialog.show();
				}
				else if (validatePassenger()) {
					PlanePassengerModel model = (PlanePassengerModel) getModel();
					// The outcome arrives in onPassengerEdited or onPassengerResult, which
					// close the screen on success.
					if (isEditMode) {
						model.editPassenger(passenger);
                        if(isCommitMode){
                            MobclickAgent.onEvent(PlaneEditPassengerActivity.this, "booking_editpassenger_savesuccess");
                        }
                        MobclickAgent.onEvent(PlaneEditPassengerActivity.this, "click_x_button_success");
					} else {
                        MobclickAgent.onEvent(PlaneEditPassengerActivity.this, "click_c_button_success");
                        model.addPassenger(passenger);
					}
					
				}
			}
		}
	};



	/**
	 * 乘机人选择
	 */
	protected Button passengerTypeButton;
	/**
	 * Opens the separate passenger-type screen with the current type preselected; the answer comes
	 * back in onActivityResult under 40869.
	 */
	protected View.OnClickListener passengerTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PlaneEditPassengerActivity.this, PlaneSelectPassengerTypeActivity.class);
			intent.putExtra("selected_type", passenger.getPassengerType());
			startActivityForResult(intent, 40869);
		}
	};
	
	private View passengerTypePanel;

	/**
	 * 证件类型选择
	 */
	protected Button cardTypeButton;
	/**
	 * Opens the separate card-type screen with the current type preselected; the answer comes back
	 * under 40868 and clears the number if the type changed.
	 */
	protected View.OnClickListener cardTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PlaneEditPassengerActivity.this, PlaneSelectPassengerCardTypeActivity.class);
			intent.putExtra("selected_type", passenger.getCardType());
			startActivityForResult(intent, 40868);
		}
	};

	private View cardTypePanel;
	
	/**
	 * 证件号码
	 */
	protected PlaneEditText cardNumberEdit;
	
	/**
	 * 自定义键盘
	 */
	protected PlaneInputMethodView customInputMethod;
	
	/**
	 * 生日
	 */
	protected View birthdayRootView;
	protected Button birthdayButton;
	protected View.OnClickListener birthdayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showBirthdayPicker();
		}
	};
	
	/**
	 * 性别
	 */
	protected View sexRootView;
	protected Button sexButton;
	protected View.OnClickListener sexClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startSexSelect();
		}
	};
	
	/**
	 * Maps the tapped row to its outer panel and inner layout, makes the panel visible and
	 * attaches the enter animation to the inner layout; an unknown id opens nothing.
	 */
	protected View.OnClickListener openPanelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View panel = null;
			View innerLayout = null;
			switch (v.getId()) {
			case R.id.passenger_card_type:
				panel = cardTypePanel;
				innerLayout = cardTypeLayout;
				break;

			case R.id.passenger_sex:
				panel = sexPanel;
				innerLayout = sexLayout;
				break;
			case R.id.passenger_type:
				panel = passengerTypePanel;
				innerLayout = passengerTypeLayout;
				break;
				case R.id.passenger_insurance:
					panel = insurancePanel;
					innerLayout = insuranceLayout;
                    MobclickAgent.onEvent(PlaneEditPassengerActivity.this, "booking_insurance_click");
                    break;
			}

			if (panel != null && innerLayout != null) {
				panel.setVisibility(View.VISIBLE);
				new AnimationUtils();
				innerLayout.setAnimation(AnimationUtils.loadAnimation(PlaneEditPassengerActivity.this, R.anim.plane_input_activity_open_enter));
				
			}
			
		}
	};
	
	private View insurancePanel;
	private View insuranceLayout;
    protected Button insuranceButton;
    protected View insuranceRootView;
	
	/**
	 * Set when a close animation actually starts and cleared when it ends; while it is true,
	 * hidePanel ignores further requests.
	 */
	private boolean isAnimating = false;    //关闭面板的动画进行中
	
	/**
	 * Plays the exit animation on the inner layout and sets the outer panel to GONE only when the
	 * animation ends, so the panel stays visible while it slides out.
	 */
	private void hidePanel(final View panel, View innerLayout) {

		if (!isAnimating) {
			new AnimationUtils();
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.plane_input_activity_close_exit);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// 关闭面板的动画进行中
					isAnimating = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					panel.setVisibility(View.GONE);
					isAnimating = false;
				}

			});
			innerLayout.startAnimation(anim);

            // Rebuilds the check marks of all four panels from the passenger, so whatever was just
            // chosen is reflected the next time any panel opens.
            setupInsuranceView();
            setupCardTypeView();
            setupSexView();
            setupPassengerTypeView();
            // Collapses the insurance info block, so the insurance panel always reopens with it
            // hidden.
            insuranceInfoView.setVisibility(View.GONE);
		}
	}

    private View insuranceInfoView;
    /**
     * Button ids map to indices 0 to 6, the same order in which setupCardTypeView ticks its check
     * images; an unmatched id leaves -1 and changes nothing.
     */
    private View.OnClickListener cardTypeSelectListener = new View.OnClickListener() {
        public void onClick(View v) {
            int selectIndex = -1;

            switch (v.getId()) {
                case R.id.card_type_ident:
                    selectIndex = 0;
                    break;
                case R.id.card_type_passport:
                    selectIndex = 1;
                    break;
                case R.id.card_type_hkamp:
                    selectIndex = 2;
                    break;
                case R.id.card_type_mtps:
                    selectIndex = 3;
                    break;
                case R.id.card_type_hvps:
                    selectIndex = 4;
                    break;
                case R.id.card_type_militaryid:
                    selectIndex = 5;
                    break;
                case R.id.card_type_other:
                    selectIndex = 6;
                    break;
            }

            // Order matters: set the type, clear the number on a real change, update lastCardType,
            // then updateViews switches keypad mode before showNumberInput opens the right
            // keyboard.
            if (selectIndex != -1) {
                passenger.setCardType(selectIndex);
                if (lastCardType != passenger.getCardType()) {
                    cardNumberEdit.setText("");
                }
                lastCardType = passenger.getCardType();
                updateViews();
                showNumberInput();
                hidePanel(cardTypePanel, cardTypeLayout);
            }
        }
    };
    private ImageView maleCheckImage;
    private ImageView femaleCheckImage;

    /**
     * Prefills the picker from the stored birthday when it splits into exactly three "-" parts;
     * otherwise it keeps the defaults.
     */
    protected void showBirthdayPicker() {
		if (passenger != null) {
			String birthDateList[] = passenger.getBirthday().split("-");
			// DatePickerDialog months are zero-based, so these defaults open on 1 May 1986.
			int defaultYear = 1986;
			int defaultMonth = 4;
			int defaultDay = 1;
			if (birthDateList.length == 3) {
				defaultYear = StringUtils.parseIntSafe(birthDateList[0]);
				// The stored month is one-based, so one is subtracted for the picker; e.g.
				// "2005-1-2" opens at year 2005, month index 0, day 2.
				defaultMonth = StringUtils.parseIntSafe(birthDateList[1]) - 1;
				defaultDay = StringUtils.parseIntSafe(birthDateList[2]);
			}
			// Reset before each dialog, so each dialog applies at most one date even if its
			// callback fires more than once.
			isDateSet = false;
			new DatePickerDialog(PlaneEditPassengerActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					if (!isDateSet) {
						isDateSet = true;
						// The month is turned back to one-based and nothing is zero-padded; e.g.
						// year 2005, monthOfYear 0, day 2 is stored as "2005-1-2".
						passenger.setBirthday(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						onBirthdayChanged();
					}
					
				}
			}, defaultYear, defaultMonth, defaultDay).show();
		}
	}
	
	/**
	 * Runs for picked dates and for birthdays parsed from a full ID number; the validation result
	 * is ignored, so its only effect here is the warning dialog.
	 */
	protected void onBirthdayChanged() {
		birthdayButton.setText(passenger.getBirthday());
		validatePassenger();
	}
	
	/**
	 * Returns true only when the age fits the ticket type; each rejection shows its own dialog.
	 * E.g. an adult ticket for a passenger aged 5 fails the third check, and a child ticket for a
	 * passenger aged 12 fails the last one.
	 */
	protected boolean validatePassenger() {
        String name = passenger.getPassengerName();

		// Commit mode measures the age on the departure date; otherwise it uses the passenger's
		// own age group.
		int ageGroup = isCommitMode ? passenger.getAgeOn(departTime) : passenger.getAgeGroup();
		// A negative age is treated as bad input: type 0 points back to the ID number, other types
		// ask for a correct birthday.
		if (ageGroup < 0) {
			if (passenger.getCardType() == 0) {
				AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
                dialog.setMessage("请填写正确的18位身份证号码");
				dialog.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showNumberInput();
					}
				});
				dialog.show();
			}
			else {
				AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
				dialog.setMessage("请输入正确的生日");
				dialog.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			}
			return false;
		}

        else if (ageGroup >=0 && ageGroup < 2) {

            AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
            dialog.setMessage(isCommitMode ?
                    name + "的年龄小于2周岁，示例手机客户端不支持婴儿票购买" :
                    "示例手机客户端不支持婴儿票购买");
            dialog.setButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
            return false;
        }

		else if (passenger.isAdult() && (ageGroup < 12 && ageGroup>=2)) {
			AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
			dialog.setMessage(isCommitMode ?
                    name + "的年龄在12周岁以下，请您为他购买儿童票"
					: "为避免给您乘机带来麻烦，12周岁以下请您购买儿童票");
			dialog.setButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
			return false;
		}
		else if (passenger.isChild() && ageGroup >= 12) {
			AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
			dialog.setMessage(isCommitMode ?
                    name + "的年龄大于12周岁，请您为他购买成人票"
					:"为避免给您乘机带来麻烦，大于12周岁乘客请您购买成人票");
			dialog.setButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
			return false;
		}
		return true;
	}
	
	private View sexPanel;
	private View sexLayout;

    private View cardTypeLayout;
    private View passengerTypeLayout;

	protected boolean isDateSet = false;    // 防止日期选择回调重复处理

    private TextView insuranceTipsView;

    /**
     * Maps the id of a panel's root view to its panel and inner-layout pair and closes it through
     * hidePanel; an unrecognised id does nothing.
     */
    public void close(View view) {
        View panel = null;
        View innerLayout = null;
        switch (view.getId()) {
            case R.id.sex:
                panel = sexPanel;
                innerLayout = sexLayout;
                break;
            case R.id.cardType:
                panel = cardTypePanel;
                innerLayout = cardTypeLayout;
                break;
            case R.id.type:
                panel = passengerTypePanel;
                innerLayout = passengerTypeLayout;
                break;
            case R.id.insurance:
                panel = insurancePanel;
                innerLayout = insuranceLayout;
                break;
        }

        if (panel != null && innerLayout != null) {
            hidePanel(panel, innerLayout);
        }
    }

    /**
     * Sex 0 leaves both check images as they were, so an unset sex shows no change in the ticks.
     */
    private void setupSexView() {
        Button maleButton = (Button) sexLayout.findViewById(R.id.male_button);
        Button femaleButton = (Button) sexLayout.findViewById(R.id.famale_button);
        maleCheckImage = (ImageView) sexLayout.findViewById(R.id.male_check);
        femaleCheckImage = (ImageView) sexLayout.findViewById(R.id.famale_check);
        int checkIndex = passenger.getSex();
        if (checkIndex != 0) { //初始化显示
            maleCheckImage.setBackgroundResource(checkIndex == 1 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
            femaleCheckImage.setBackgroundResource(checkIndex == 2 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
        }
        maleButton.setOnClickListener(sexSelectListener);
        femaleButton.setOnClickListener(sexSelectListener);
    }

    /**
     * Ticks the tapped row at once, stores 1 or 2 in the passenger, updates the row label and
     * closes the panel; unlike the insurance panel, no confirmation dialog is shown.
     */
    private View.OnClickListener sexSelectListener = new View.OnClickListener() {
        public void onClick(View v) {
            int selectedSex = 0;
            switch (v.getId()) {
                case R.id.male_button: {
                    maleCheckImage.setBackgroundResource(R.drawable.plane_btn_check_on);
                    femaleCheckImage.setBackgroundResource(R.drawable.plane_btn_check_off);
                    selectedSex = 1;
                    break;
                }
                case R.id.famale_button: {
                    maleCheckImage.setBackgroundResource(R.drawable.plane_btn_check_off);
                    femaleCheckImage.setBackgroundResource(R.drawable.plane_btn_check_on);
                    selectedSex = 2;
                    break;
                }
            }

            passenger.setSex(selectedSex);

            if (passenger.getSex() == 1) {
                sexButton.setText("男");
                passenger.setSex(1);
            } else if (passenger.getSex() == 2) {
                sexButton.setText("女");
                passenger.setSex(2);
            } else {
                sexButton.setText("");
            }
            hidePanel(sexPanel, sexLayout);
        }
    };

    /**
     * Labels the two rows with their age ranges and ticks index 0 for adult and 1 for child, which
     * are the values passengerTypeSelectListener stores.
     */
    private void setupPassengerTypeView() {
        Button adultPassengerButton = (Button) findViewById(R.id.type_adult);
        Button childPassengerButton = (Button) findViewById(R.id.type_child);
        adultPassengerButton.setText("成人（>=12岁）");
        childPassengerButton.setText("儿童（2-12岁）");
        adultPassengerButton.setOnClickListener(passengerTypeSelectListener);
        childPassengerButton.setOnClickListener(passengerTypeSelectListener);

        ImageView adultImage = (ImageView) findViewById(R.id.type_adult_check);
        ImageView childImage = (ImageView) findViewById(R.id.type_child_check);
        int checkIndex = passenger.getPassengerType();
        adultImage.setBackgroundResource(checkIndex == 0 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
        childImage.setBackgroundResource(checkIndex == 1 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
    }

    private View.OnClickListener passengerTypeSelectListener = new View.OnClickListener() {
        public void onClick(View v) {
            int selectedType = -1;
            switch (v.getId()) {
                case R.id.type_adult: {
                    selectedType = 0;
                    break;
                }
                case R.id.type_child:
                    selectedType = 1;
                    break;
            }
            // Stored before updateViews, so the type button label is refreshed from the new value.
            passenger.setPassengerType(selectedType);
            updateViews();
            showNumberInput();
            hidePanel(passengerTypePanel, passengerTypeLayout);
        }
    };

    /**
     * Sets the seven document-type labels in code rather than relying on the layout, binds them
     * all to cardTypeSelectListener and ticks only the image whose index equals the stored type.
     */
    private void setupCardTypeView() {
        Button identButton = (Button) findViewById(R.id.card_type_ident);
        Button passportButton = (Button) findViewById(R.id.card_type_passport);
        Button hkampButton = (Button) findViewById(R.id.card_type_hkamp);
        Button mtpsButton = (Button) findViewById(R.id.card_type_mtps);
        Button hvpsButton = (Button) findViewById(R.id.card_type_hvps);
        Button militaryButton = (Button) findViewById(R.id.card_type_militaryid);
        Button otherButton = (Button) findViewById(R.id.card_type_other);

        identButton.setText("身份证");
        passportButton.setText("护照");
        hkampButton.setText("港澳通行证");
        mtpsButton.setText("台胞证");
        hvpsButton.setText("回乡证");
        militaryButton.setText("军人证");
        otherButton.setText("其它");

        identButton.setOnClickListener(cardTypeSelectListener);
        passportButton.setOnClickListener(cardTypeSelectListener);
        hkampButton.setOnClickListener(cardTypeSelectListener);
        mtpsButton.setOnClickListener(cardTypeSelectListener);
        hvpsButton.setOnClickListener(cardTypeSelectListener);
        militaryButton.setOnClickListener(cardTypeSelectListener);
        otherButton.setOnClickListener(cardTypeSelectListener);
        
        ImageView identImage = (ImageView) findViewById(R.id.card_type_ident_check);
		ImageView passportImage = (ImageView) findViewById(R.id.card_type_passport_check);
		ImageView hkampImage = (ImageView) findViewById(R.id.card_type_hkamp_check);
		ImageView mtpsImage = (ImageView) findViewById(R.id.card_type_mtps_check);
		ImageView hvpsImage = (ImageView) findViewById(R.id.card_type_hvps_check);
		ImageView militaryImage = (ImageView) findViewById(R.id.card_type_militaryid_check);
		ImageView otherImage = (ImageView) findViewById(R.id.card_type_other_check);
		
		int checkIndex = passenger.getCardType();
		identImage.setBackgroundResource(checkIndex == 0 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		passportImage.setBackgroundResource(checkIndex == 1 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		hkampImage.setBackgroundResource(checkIndex == 2 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		mtpsImage.setBackgroundResource(checkIndex == 3 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		hvpsImage.setBackgroundResource(checkIndex == 4 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		militaryImage.setBackgroundResource(checkIndex == 5 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		otherImage.setBackgroundResource(checkIndex == 6 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
    }

    /**
     * Only non-ID types are checked here, and ID numbers always pass. Non-ID numbers allow at most
     * 20 characters, only Latin letters and digits. The first failure shows a dialog and returns
     * false. An empty number passes.
     */
    protected boolean validateCardNumber(String number) {
        if (passenger.getCardType() != 0) {
			if (number.length() > 20) {
				AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
				dialog.setMessage(passenger.getCardTypeName() + "号码长度不得大于20");
				dialog.setButton("确定", new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
				return false;
			}
			// Only the ASCII ranges are accepted, so e.g. "E1234567" passes while "E-1234" fails
			// at the hyphen, and full-width digits fail too.
			for (int i = 0; i < number.length(); i++) {
				char ch = number.charAt(i);
				if ((ch >= 'A' && ch <= 'Z')
						|| (ch >= 'a' && ch <= 'z')
						|| (ch >= '0' && ch <= '9')) {
					continue;
				}
				else {
					AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
					dialog.setMessage(passenger.getCardTypeName() + "号码只能是字母和数字");
					dialog.setButton("确定", new DialogInterface.OnClickListener() {
                        @Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();
					return false;
				}
			}

			return true;
		}
		else {
			return true;
		}
	}
	
	/**
	 * 自定义键盘相关
	 */
	protected Runnable showInputTask = new Runnable() {
		@Override
		public void run() {
			showCustomInput();
		}
	};
	
	protected Runnable hideInputTask = new Runnable() {
		@Override
		public void run() {
			hideCustomInput();
		}
	};
	
	/**
	 * Any running keypad animation is cancelled first; the keypad becomes VISIBLE only when the
	 * show animation ends, so a second call during the animation restarts it.
	 */
	protected void showCustomInput() {
		customInputMethod.clearAnimation();
		if (customInputMethod.getVisibility() != View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.plane_show_custom_input_method);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					customInputMethod.setVisibility(View.VISIBLE);
				}
			});
			customInputMethod.startAnimation(animation);
		}
	}
	
	protected void hideCustomInput() {
		customInputMethod.clearAnimation();
		// The keypad is marked INVISIBLE as soon as the hide animation starts, so a repeated call
		// while it is sliding away does nothing.
		if (customInputMethod.getVisibility() != View.INVISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.plane_hide_custom_input_method);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					customInputMethod.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			customInputMethod.startAnimation(animation);
		}
	}
	
	/**
	 * Keys from the custom keypad: empty keys are ignored, "<" deletes the last character, and
	 * other keys are appended only for type 0 and only while the number is shorter than 18.
	 */
	protected PlaneInputMethodView.KeyInputListener keyInputListener = new PlaneInputMethodView.KeyInputListener() {
		@Override
		public void onKeyInput(String key) {
			if (StringUtils.isEmpty(key)) {
				return;
			}
			
			if ("<".equals(key)) {
				cardNumberEdit.deleteLast();
			}
			else {
				if (passenger.getCardType() == 0) {
					if (passenger.getCardNo().length() < 18) {
                        String newCardNo = passenger.getCardNo() + key;
                        // The 18th character is accepted only when the whole number then passes
                        // IdCardValidator; otherwise a toast is shown and the key is dropped,
                        // leaving 17 characters.
                        if (newCardNo.length() == 18) {//输入完成了，验证身份证
                            IdCardValidator validator = new IdCardValidator();
                            if (validator.isValid(newCardNo)) {   //新输入的是最后一位
                                cardNumberEdit.input(key);
                            } else {
                                Toast.makeText(PlaneEditPassengerActivity.this, "请输入正确的18位身份证号码", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            cardNumberEdit.input(key);
                        }
					}
				}
			}
		}
	};
	
	/**
	 * Only the copy stored in the passenger is cleaned; the field itself keeps what was typed.
	 */
	protected TextWatcher nameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			//去空格
			passenger.setPassengerName(s.toString().trim().replace(" ", ""));
		}
	};
	
	/**
	 * Keeps the stored number in step with the field, derives the birthday for type 0 and checks
	 * the format for other types on every change.
	 */
	protected TextWatcher numberWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString().trim();
			//自动解析生日和输入合法性验证
			if (passenger.getCardType() == 0) {
				// More than 18 characters returns before setCardNo, so the passenger keeps its
				// previous number.
				if (content.length() > 18) {
					return;
				}
				// setShowX gets true once the trimmed number exceeds 16 characters, i.e. at 17 and
				// 18.
				customInputMethod.setShowX(content.length() > 16);
				
				// Characters 6 to 13 give the birthday, keeping any zero-padding; e.g.
				// "123456200501020000" yields "2005-01-02", which then runs through
				// validatePassenger.
				if (content.length() == 18) {
					String birthday = content.substring(6, 10);
						birthday += "-" + content.substring(10, 12);
						birthday += "-" + content.substring(12, 14);
					passenger.setBirthday(birthday);
					onBirthdayChanged();
				}
			}
			else {
				// Other types are checked on every change, so a bad character shows a dialog while
				// typing; the number is still stored below.
				validateCardNumber(content);
			}
			passenger.setCardNo(content);
			((Button) findViewById(R.id.number_delete)).setVisibility(StringUtils.isEmpty(passenger.getCardNo()) ? View.INVISIBLE : View.VISIBLE);
		}
	};
	
	/**
	 * Code 10000 returns the passenger under extra "P" with RESULT_OK and finishes; 90004 shows
	 * the session timeout dialog; 10006 shows the returned text when it is non-empty; any other
	 * code leaves the screen unchanged.
	 */
	@Override
	public void onPassengerResult(String data, String code) {
		if ("10000".equals(code)) {
			Intent intent = new Intent();
			intent.putExtra("P", passenger);
			setResult(RESULT_OK, intent);
            finish();
		}
        else if ("90004".equals(code)) {
            showSessionTimeout();
        } else if ("10006".equals(code) && !StringUtils.isEmpty(data)) {
            AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
            dialog.setMessage(data);
            dialog.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    }
	
	@Override
	public void onPassengerEdited(String data, String code) {
		// Same handling as onPassengerResult.
		if ("10000".equals(code)) {
			Intent intent = new Intent();
			intent.putExtra("P", passenger);
			setResult(RESULT_OK, intent);
			finish();
		} else if ("90004".equals(code)) {
            showSessionTimeout();
        } else if ("10006".equals(code) && !StringUtils.isEmpty(data)) {
            AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
            dialog.setMessage(data);
            dialog.setButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    }

    /**
     * Tells the user to log in again in the personal centre; the OK button only dismisses the
     * dialog and the screen stays open.
     */
    protected void showSessionTimeout() {
        AlertDialog dialog = new AlertDialog.Builder(PlaneEditPassengerActivity.this).create();
        dialog.setMessage("登录超时，请到个人中心里重新登录。");
        dialog.setButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }
}
