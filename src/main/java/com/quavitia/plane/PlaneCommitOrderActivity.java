/*
 * Drives the flight order form: the user picks passengers, a contact and optionally a mailing
 * address for the ticket, sees a running price breakdown, and submits. Editor and picker screens
 * are started with request codes, and their results come back through onActivityResult, which
 * updates the shared PlaneCommitOrderModel and then redraws the affected sections. Submitting
 * needs a good price check from the model first; the submitting flag makes onPriceResult continue
 * into submitOrder. submitOrder validates the form, copies the order into the application-wide
 * PlaneOrder and asks the model to commit. The model reports back through the OrderListener
 * callbacks, which open the order detail screen or show the model's message.
 */
package com.quavitia.plane;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.quavitia.core.KxActModel;
import com.quavitia.core.KxActivity;
import com.quavitia.core.query.QueryResponse;
import com.quavitia.core.util.AppUtils;
import com.quavitia.core.view.KxPriceView;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.model.plane.PlaneCommitOrderModel;
import com.quavitia.model.plane.bean.Contact;
import com.quavitia.model.plane.bean.PlaneFlightInfo;
import com.quavitia.model.plane.bean.PlaneOrder;
import com.quavitia.model.plane.bean.PlanePassenger;
import com.quavitia.model.plane.bean.PlaneTicketInfo;
import com.quavitia.model.plane.bean.PostAddress;
import com.quavitia.plane.view.PlaneArrowButton;
import com.quavitia.plane.view.PlaneFlightBaseInfoView;
import com.quavitia.plane.view.PlaneLoadView;
import com.quavitia.plane.view.PassengerItemView;
import com.quavitia.plane2.app.MainApplication;
import com.quavitia.plane2.bean.FavourNotification;
import com.quavitia.plane2.controller.FavourNotificationController;
import com.quavitia.plane2.module.verify.AddressVerifier;
import com.quavitia.plane2.module.verify.NameVerifier;
import com.quavitia.plane2.module.verify.PhoneVerifier;
import com.quavitia.plane2.module.verify.ValidationDialog;
import com.quavitia.plane2.ui.activity.view.FavourNotifyView;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Listens to the form's two checkboxes and to the model's price-check and order callbacks; every
 * handler reads state through getActModel cast to PlaneCommitOrderModel.
 */
public class PlaneCommitOrderActivity extends KxActivity implements
		OnCheckedChangeListener, PlaneCommitOrderModel.OrderListener {
	private PlaneFlightBaseInfoView baseInfoView;
	/**
	 * Overlay holding the itemised price list. The detail buttons toggle it between VISIBLE and
	 * INVISIBLE, and INVISIBLE counts as closed.
	 */
	private RelativeLayout priceDetailRoot;
	private TextView passengerCountView;
	private KxPriceView receiverPriceView;
	private KxPriceView orderPriceView;
	/**
	 * Emptied and refilled by refreshPriceDetail each time passengers, prices or mailing change.
	 */
	private LinearLayout priceDetailContainer;
	private FavourNotifyView promoNotifyView;

	private RelativeLayout contactsShowLayout;

	private RelativeLayout receiverShowLayout;

	/**
	 * Whether the user chose to have the ticket mailed. It decides whether the express fee enters
	 * the total and the detail, whether the receiver section is shown and the checkbox ticked, and
	 * whether saveOrderToApp sends the invoice or an empty PostAddress.
	 */
	private boolean receiverEnabled;
	private PlaneArrowButton submitButton;
	/**
	 * Set when the submit button is tapped. While true, the model's price-check start shows a
	 * loading message and each price result goes on into submitOrder. Only onCreate clears it.
	 */
	private boolean submitting;
	private boolean saveContacts = false;
	/**
	 * Passenger rows carry their PlanePassenger as the view tag; this handler removes that
	 * passenger from the model. A row without a tag is ignored.
	 */
	private View.OnClickListener passengerItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlanePassenger p = (PlanePassenger) v.getTag();
			if (p != null)
				((PlaneCommitOrderModel) getActModel()).removePassenger(p);
		}
	};
	/**
	 * Opens the passenger editor for the tagged passenger. It passes the insurance data, the adult
	 * and child prices and the departure date so the editor can show costs; the result comes back
	 * as request 1083.
	 */
	private View.OnClickListener editPassengerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlanePassenger p = (PlanePassenger) v.getTag();
			if (p != null) {
				PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
				Intent intent = new Intent(
						PlaneCommitOrderActivity.this,
						PlaneEditPassengerActivity.class);

				intent.putExtra("title", "编辑乘机人");
				intent.putExtra("commit", true);

				intent.putExtra("COMMIT_InsuranceType",
						model.getInsuranceType());
				intent.putExtra("COMMIT_InsuranceLimit",
						model.getInsuranceLimit());
				intent.putExtra("passenger_params", p);
				intent.putExtra("COMMIT_InsuranceAmount",
						model.getInsuranceAmount());
				intent.putExtra("COMMIT_PRICE", model.getAdultPrice());
				intent.putExtra("COMMIT_NOPAKEAGEPRICE",
						model.getAdultNoPackagePrice());
				intent.putExtra("COMMIT_CHILDNOPAKEAGEPRICE",
						model.getChildNoPackagePrice());
				intent.putExtra("COMMIT_CHILDPRICE", model.getChildPrice());

				intent.putExtra("passenger_params", p);
				intent.putExtra("flight_depart_time_params", model
						.getSearchQuery().getDate());
				startActivityForResult(intent, 1083);
			}
		}
	};
	/**
	 * Opens the passenger picker with the current list preselected; its result replaces the whole
	 * list under request 1082.
	 */
	private View.OnClickListener selectPassengerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
			Intent intent = new Intent(PlaneCommitOrderActivity.this,
					PlaneSelectPassengerActivity.class);
			intent.putExtra("flight_depart_time_params", model
					.getSearchQuery().getDate());
			intent.putExtra("selected_passenger_params",
					model.getPassengers());
			intent.putExtra("COMMIT_InsuranceType", model.getInsuranceType());
			intent.putExtra("COMMIT_InsuranceLimit", model.getInsuranceLimit());
			intent.putExtra("COMMIT_InsuranceAmount",
					model.getInsuranceAmount());
			intent.putExtra("COMMIT_PRICE", model.getAdultPrice());
			intent.putExtra("COMMIT_NOPAKEAGEPRICE",
					model.getAdultNoPackagePrice());
			intent.putExtra("COMMIT_CHILDPRICE", model.getChildPrice());
			intent.putExtra("COMMIT_CHILDNOPAKEAGEPRICE",
					model.getChildNoPackagePrice());
			startActivityForResult(intent, 1082);
			// Analytics event for the picker tap, sent after the picker is started.
			com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
					"booking_selectpassenger_click");
		}
	};

	/**
	 * Opens the same editor with no passenger, for adding; the new passenger returns under request
	 * 1081.
	 */
	private View.OnClickListener addPassengerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
			Intent intent = new Intent(PlaneCommitOrderActivity.this,
					PlaneEditPassengerActivity.class);

			intent.putExtra("title", "新增乘机人");
			intent.putExtra("commit", true);

			intent.putExtra("COMMIT_InsuranceType", model.getInsuranceType());
			intent.putExtra("COMMIT_InsuranceLimit", model.getInsuranceLimit());
			intent.putExtra("flight_depart_time_params", model
					.getSearchQuery().getDate());
			intent.putExtra("COMMIT_InsuranceAmount",
					model.getInsuranceAmount());
			intent.putExtra("COMMIT_PRICE", model.getAdultPrice());
			intent.putExtra("COMMIT_NOPAKEAGEPRICE",
					model.getAdultNoPackagePrice());
			intent.putExtra("COMMIT_CHILDNOPAKEAGEPRICE",
					model.getChildNoPackagePrice());
			intent.putExtra("COMMIT_CHILDPRICE", model.getChildPrice());
			startActivityForResult(intent, 1081);
			AnalystManager.trackPage("jipiao.bookflight.fillorder",
					"click_addpassenger");
		}
	};
	/**
	 * Opens the contact picker with the current contact. Its result is handled under request 2082,
	 * the same code the contact summary tap uses.
	 */
	private View.OnClickListener selectContactsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
			Intent intent = new Intent(PlaneCommitOrderActivity.this,
					PlaneSelectContactsActivity.class);
			intent.putExtra("selected_contacts_params",
					model.getContact());
			intent.putExtra("COMMIT_InsuranceAmount",
					model.getInsuranceAmount());
			intent.putExtra("COMMIT_PRICE", model.getAdultPrice());
			intent.putExtra("COMMIT_NOPAKEAGEPRICE",
					model.getAdultNoPackagePrice());
			intent.putExtra("COMMIT_CHILDNOPAKEAGEPRICE",
					model.getChildNoPackagePrice());
			intent.putExtra("COMMIT_CHILDPRICE", model.getChildPrice());
			startActivityForResult(intent, 2082);
			AnalystManager.trackPage("jipiao.bookflight.fillorder",
					"click_fillcontacts");
		}
	};
	/**
	 * Opens the province/city/district picker seeded from the current invoice; request 3081 writes
	 * the pick back and looks up its post code.
	 */
	private View.OnClickListener selectAddressListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PostAddress invoice = ((PlaneCommitOrderModel) getActModel()).getInvoice();
			Intent intent = new Intent(PlaneCommitOrderActivity.this,
					PlaneSelectSSQActivity.class);
			intent.putExtra("params_sheng", invoice.getProvince());
			intent.putExtra("params_shi", invoice.getCity());
			intent.putExtra("params_xian", invoice.getDistrict());
			startActivityForResult(intent, 3081);
		}
	};
	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// From here on, price results continue the submit. With a good price the order is
			// validated and sent at once; otherwise a fresh check runs and onPriceResult calls
			// submitOrder when it ends.
			submitting = true;
			PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
			if (model.isPriceOk()) {
				submitOrder();
			} else {
				model.checkFlightPrice();
			}
			AnalystManager.trackPage("jipiao.bookflight.fillorder",
					"submit_order");
			com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
					"booking_button");
		}
	};

	@Override
	protected KxActModel createActModel() {
		// The model is built around the application object; the handlers below reach it only
		// through getActModel.
		return new PlaneCommitOrderModel(application);
	}

	@Override
	public void onActModelReady(KxActModel model) {
		// Runs once the model is ready. The picker buttons show only when the model reports
		// changes, and the tip follows isHtpEnabled.
		super.onActModelReady(model);
		PlaneCommitOrderModel m = (PlaneCommitOrderModel) getActModel();

		findViewById(R.id.passenger_select).setVisibility(
				m.hasPassengerChanges() ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.contacts_select_root).setVisibility(
				m.hasContactChanges() ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.is_dis_tip).setVisibility(
				!m.isHtpEnabled() ? View.GONE : View.VISIBLE);

		// refreshPassengers runs last because it rebuilds the price detail, which reads the
		// invoice amount that refreshReceiver has just set.
		refreshContacts();
		refreshReceiver();
		refreshPassengers();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and the plain view listeners are set up before super.onCreate; the model is
		// read only after super.onCreate returns.
		setContentView(R.layout.activity_plane_commit_order);
		com.umeng.analytics.MobclickAgent.onEvent(this,
				"booking_access_count");
		baseInfoView = (PlaneFlightBaseInfoView) findViewById(R.id.base_info_view);

		// 返回
		((Button) findViewById(R.id.back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Starts unsubmitted, so the price check issued at the end of onCreate only refreshes
		// prices and never submits.
		submitting = false;

		submitButton = (PlaneArrowButton) findViewById(R.id.ok);
		submitButton.setText("提交订单");
		submitButton.setOnClickListener(submitListener);

		priceDetailRoot = (RelativeLayout) findViewById(R.id.order_price_detail_root);
		priceDetailContainer = (LinearLayout) findViewById(R.id.order_price_detail);
		priceDetailRoot.setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.order_price_detail_open))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This button only closes the overlay; opening goes through
						// price_detail_show below.
						priceDetailRoot.setVisibility(View.INVISIBLE);
					}
				});
		((Button) findViewById(R.id.price_detail_show))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// INVISIBLE means closed, so the list is rebuilt right before it is shown;
						// any other state closes it.
						int visibility = priceDetailRoot.getVisibility();
						if (visibility == View.INVISIBLE) {
							refreshPriceDetail();
							com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
									"booking_amountdetails_show");
							priceDetailRoot.setVisibility(View.VISIBLE);
						} else {
							priceDetailRoot.setVisibility(View.INVISIBLE);
						}
					}
				});
		super.onCreate(savedInstanceState);

		PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
		// When the user had asked to keep order details, the model restores its saved commit data
		// before the flight data from the intent is applied.
		if (model.isSaveOrderInfo()) {
			model.restoreCommitOrder();
			saveContacts = true;
		}
		model.setDownloadListener(this);
		// Both extras come from the starting screen: the searched flight and the chosen offer. The
		// base info view shows them.
		model.setSearchQuery((PlaneFlightInfo) getIntent()
				.getParcelableExtra("PlaneCommitOrderActivity.Flight"));
		model.setFlight((PlaneTicketInfo) getIntent().getParcelableExtra(
				"PlaneCommitOrderActivity.Ota"));
		baseInfoView.bindFlight(model.getSearchQuery(), true);
		baseInfoView.setOta(model.getFlight());
		((CheckBox) findViewById(R.id.is_receiver))
				.setOnCheckedChangeListener(this);
		// The passenger count label is updated by refreshPassengers.
		passengerCountView = (TextView) findViewById(R.id.passenger_count);
		((CheckBox) findViewById(R.id.is_save))
				.setOnCheckedChangeListener(this);
		((CheckBox) findViewById(R.id.is_save)).setChecked(model
				.isSaveOrderInfo());

		((Button) findViewById(R.id.passenger_select))
				.setOnClickListener(selectPassengerListener);
		((Button) findViewById(R.id.passenger_add))
				.setOnClickListener(addPassengerListener);
		((Button) findViewById(R.id.contacts_select))
				.setOnClickListener(selectContactsListener);
		((Button) findViewById(R.id.receiver_ssq_input))
				.setOnClickListener(selectAddressListener);

		receiverPriceView = (KxPriceView) findViewById(R.id.receiver_price);
		receiverPriceView.setTextBold(false);
		// Both price views use the same orange. Only the size differs: 21 for the express fee, 27
		// for the order total.
		receiverPriceView.setColor(0xfff37709);
		receiverPriceView.setPriceSize(21);

		orderPriceView = (KxPriceView) findViewById(R.id.order_price);
		orderPriceView.setTextBold(false);
		orderPriceView.setColor(0xfff37709);
		orderPriceView.setPriceSize(27);
		contactsShowLayout = (RelativeLayout) findViewById(R.id.contacts_show);
		// Tapping the filled contact summary opens the contact editor. It shares request 2082 with
		// the picker, so either result also rebuilds the invoice from the contact's first address.
		contactsShowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
				Intent intent = new Intent(PlaneCommitOrderActivity.this,
						PlaneEditContactsActivity.class);

				intent.putExtra("title", "编辑联系人");
				intent.putExtra("btn", "+添加邮寄地址");
				intent.putExtra("CONTACTS_PARAMS", model.getContact());
				startActivityForResult(intent, 2082);
				AnalystManager.trackPage("jipiao.bookflight.fillorder",
						"click_fillcontacts");
			}
		});

		receiverShowLayout = (RelativeLayout) findViewById(R.id.receiver_show);
		// Tapping the filled receiver summary opens the address picker with the current invoice;
		// the chosen address returns as request 2083.
		receiverShowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
				Intent intent = new Intent(PlaneCommitOrderActivity.this,
						PlaneSelectAddressActivity.class);
				intent.putExtra("CONTACTS_PARAMS", model.getInvoice());
				PlaneCommitOrderActivity.this.startActivityForResult(intent,
						2083);
			}
		});

		// These model requests come after all views are found. checkFlightPrice reports through
		// onPriceCheckStart and onPriceResult, which redraw the price views.
		model.queryPassengers();
		model.queryContacts();
		model.checkFlightPrice();

		// Only used from onResume, which runs after onCreate.
		promoNotifyView = (FavourNotifyView) findViewById(R.id.mypromo_notify);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The promo notice is fetched again on every return to the screen.
		refreshFavourNotification();
	}

	@Override
	protected void onStart() {
		// Page entry is recorded before the superclass start.
		AnalystManager.validatePageEntry(this, "jipiao.bookflight.fillorder");
		super.onStart();
	}

	@Override
	protected void onStop() {
		com.umeng.analytics.MobclickAgent.onPageEnd("booking_access_count");
		super.onStop();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is always consumed here. A confirm dialog replaces the default finish, and only its
		// exit button leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			com.umeng.analytics.MobclickAgent.onPageEnd("booking_exitalert_count");
			AlertDialog dialog = new AlertDialog.Builder(
					PlaneCommitOrderActivity.this).create();
			dialog.setMessage("订单尚未完成，是否确认退出？");
			dialog.setButton("退出", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
							"booking_exitalert_exit");
					// showExitSurvey returns false when it opened the survey. The survey's item
					// click then finishes, so finish is not called from both places.
					if (showExitSurvey())
						finish();
				}
			});
			dialog.setButton2("继续填写", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
							"booking_exitalert_continue");
				}
			});
			dialog.show();
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

	private boolean showExitSurvey() {
		boolean result = true;
		// nextInt(10) gives 0 to 9, and the survey shows for the five odd values, so about half of
		// the exits see it. A roll of 4 returns true at once; a roll of 7 opens the survey and
		// returns false.
		int flag = new Random().nextInt(10);
		if (flag == 1 || flag == 3 || flag == 5 || flag == 7 || flag == 9) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setItems(new String[] { "担心购票不安全", "重新挑选航班预订",
							"订单填写过于复杂", "航班价格发生变化", "其他原因" },

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Each reason logs its own analytics id, and the ids do not follow the
							// item order: item 0 logs yd_2 and item 1 logs yd_1. Whatever is
							// picked, the screen then finishes.
							switch (which) {
							case 0:
								com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
										"yd_2");
								break;
							case 1:

								com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
										"yd_1");

								break;
							case 2:

								com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
										"yd_3");
								break;
							case 3:

								com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
										"yd_5");
								break;
							case 4:

								com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
										"yd_4");
							}
							finish();
						}
					}).create();
			dialog.setTitle("请告知你退出预订的原因，以便我们更好为你提供。");
			dialog.show();
			result = false;
		}
		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Mailing checkbox. Turning it on is refused without a contact, or when the agent offers
		// no express service. The refusal calls setChecked(false), which re-enters this method
		// with isChecked false, reaches the common tail, clears receiverEnabled and redraws.
		if (buttonView.getId() == R.id.is_receiver) {
			PlaneCommitOrderModel m;
			if (isChecked) {
				com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
						"booking_postinvoice_on");
			}

			m = (PlaneCommitOrderModel) getActModel();
			if (isChecked) {
				// 未填写联系人不可以邮寄机票
				if (!hasContactInfo()) {
					((CheckBox) findViewById(R.id.is_receiver))
							.setChecked(false);
					AlertDialog dialog = new AlertDialog.Builder(
							PlaneCommitOrderActivity.this).create();
					dialog.setMessage("请先填写联系人信息");
					dialog.setButton("确定", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();
					// Returning here skips the tail for the checked call; the nested unchecked
					// call has already run it.
					return;
				}
				// 未开通邮寄服务不可以邮寄机票

				if (!m.isExpressEnabled()) {
					((CheckBox) findViewById(R.id.is_receiver))
							.setChecked(false);
					// Also cleared directly here, on top of the re-entry caused by setChecked.
					receiverEnabled = false;
					com.umeng.analytics.MobclickAgent.onEvent(
							PlaneCommitOrderActivity.this,

							"booking_postservice_none");

					AlertDialog dialog = new AlertDialog.Builder(
							PlaneCommitOrderActivity.this).create();
					dialog.setMessage("该代理商暂时不提供机票报销邮寄服务");
					dialog.setButton("确定", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();
					return;
				}

			}

			// The receiver section is shown or hidden, and refreshPassengers rebuilds the price
			// detail so the express fee is added or dropped.
			receiverEnabled = isChecked;
			refreshReceiver();
			refreshPassengers();
		} else if (buttonView.getId() == R.id.is_save) {
			if (isChecked) {
				com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
						"booking_autofill_off");
			}
			((PlaneCommitOrderModel) getActModel()).setSaveOrderInfo(isChecked);
		}
	}

	/**
	 * 是否填写联系人信息
	 */
	private boolean hasContactInfo() {
		// A contact counts if the model's contact has both a name and a phone. Failing that, both
		// typed fields of the inline contact form must be non-empty, so a contact still being
		// typed already allows mailing.
		Contact contact = ((PlaneCommitOrderModel) getActModel()).getContact();
		if (contact != null && !TextUtils.isEmpty(contact.getName())
				&& !TextUtils.isEmpty(contact.getPhone())) {
			return true;
		} else {

			if (!TextUtils.isEmpty(((TextView) findViewById(R.id.contacts_name_input))
					.getText())
					&& !TextUtils
							.isEmpty(((TextView) findViewById(R.id.contacts_number_input))
									.getText()))
				return true;
			else
				return false;
		}
	}

	private void refreshPassengers() {
		PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
		LinearLayout view = (LinearLayout) findViewById(R.id.passengers);
		// Rows are rebuilt from the model's list on each call, so order and count match the model
		// afterwards.
		view.removeAllViews();
		for (PlanePassenger p : model.getPassengers()) {
			PassengerItemView item = new PassengerItemView(this);
			item.bind(p, passengerItemListener, editPassengerListener);
			view.addView(item);
		}
		// The label reads "3人" for three passengers. The detail and total are then rebuilt from
		// the same list.
		passengerCountView.setText(model.getPassengers().size() + "人");
		refreshPriceDetail();
	}

	private void refreshContacts() {
		Contact contact = ((PlaneCommitOrderModel) getActModel()).getContact();
		// The model's contact must be non-null here. If either the name or the phone is empty, the
		// inline input form is shown instead of the summary.
		if (TextUtils.isEmpty(contact.getName())
				|| TextUtils.isEmpty(contact.getPhone())) {
			findViewById(R.id.contacts_show)
					.setVisibility(View.GONE);
			findViewById(R.id.contacts_input)
					.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.contacts_show).setVisibility(View.VISIBLE);
			findViewById(R.id.contacts_input).setVisibility(View.GONE);
			((TextView) findViewById(R.id.contacts_name)).setText(contact
					.getName());
			((TextView) findViewById(R.id.contacts_number)).setText(contact
					.getPhone());
		}
	}

	private void refreshReceiver() {
		PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
		// The fee is written onto the invoice even while mailing is off, so it is ready when the
		// box is ticked. With a prefix of "10", the post code "100080" takes the low price and
		// "200000" the high one.
		PostAddress invoice = model.getInvoice();
		if (receiverEnabled) {
			com.umeng.analytics.MobclickAgent.onEvent(this, "booking_postaddress_count");
		}
		// 按邮编前缀确定快递费
		invoice.setAmount(invoice.getPostCode().startsWith(
				model.getPostcodePrefix()) ? model
				.getExpressPriceLow() : model.getExpressPriceHigh());
		((CheckBox) findViewById(R.id.is_receiver)).setChecked(receiverEnabled);
		// The checkbox was just synced to receiverEnabled. While the invoice has no name, the
		// inline form shows, with the region button labelled province/city/district; once a name
		// is set, the summary with name, phone, address and fee replaces it.
		if (receiverEnabled) {

			if (invoice.isNameEmpty()) {

				findViewById(R.id.receivers).setVisibility(View.VISIBLE);
				findViewById(R.id.receiver_show)
						.setVisibility(View.GONE);

				((Button) findViewById(R.id.receiver_ssq_input))
						.setText(invoice.getProvince() + "/"
								+ invoice.getCity() + "/"
								+ invoice.getDistrict());

			} else {
				findViewById(R.id.receivers).setVisibility(View.GONE);
				findViewById(R.id.receiver_show).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.receiver_name)).setText(invoice
						.getName());
				((TextView) findViewById(R.id.receiver_number)).setText(invoice
						.getPhone());
				((TextView) findViewById(R.id.receiver_address)).setText(invoice
						.getCity()
						+ invoice.getDistrict()
						+ invoice.getOtherAddress());
				((TextView) findViewById(R.id.receiver_price_show)).setText("¥"
						+ invoice.getAmount());
			}

			// The receiver price view shows the fee in both the form and the summary case.
			receiverPriceView.setPrice(invoice.getAmount());
		} else {
			findViewById(R.id.receivers).setVisibility(View.GONE);
			findViewById(R.id.receiver_show).setVisibility(View.GONE);
		}
	}

	private void refreshPriceTotal() {
		// Sums per passenger. First the insurance amount times that passenger's insurance count.
		// Adults add airport fee, fuel tax, and the packaged price if insured or the no-package
		// price if not. Children add fuel tax and the child price chosen the same way, with no
		// airport fee.
		PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
		ArrayList<PlanePassenger> ps = model.getPassengers();

		// With no passengers the total is left untouched here; refreshPriceDetail sets it to 0 for
		// that case.
		if (ps.size() > 0) {
			int total = 0;
			// Model prices are used once the price check succeeded; otherwise the amounts on the
			// chosen offer. Example: one adult with one insurance at 20, fee 50, fuel 0 and price
			// 500 gives 20+50+0+500 = 570.
			if (model.isPriceOk()) {
				for (PlanePassenger p : ps) {
					total += model.getInsuranceAmount() * p.getInsuranceCount();
					if (p.isAdult()) {
						total += model.getAdultAirportFee()
								+ model.getAdultFuelTax();
						total += p.getInsuranceCount() > 0 ? model
								.getAdultPrice() : model
								.getAdultNoPackagePrice();
					} else {
						total += model.getChildFuelTax();
						total += p.getInsuranceCount() > 0 ? model
								.getChildPrice() : model
								.getChildNoPackagePrice();
					}
				}
			} else {
				for (PlanePassenger p : ps) {
					total += model.getInsuranceAmount() * p.getInsuranceCount();
					if (p.isAdult()) {
						total += model.getFlight().getAdultAirportFeeAmount()
								+ model.getFlight().getAdultFuelTaxAmount();
						total += p.getInsuranceCount() > 0 ? model
								.getFlight().getPriceAmount() : model
								.getFlight().getAdultNoPackagePriceAmount();
					} else {
						total += model.getFlight().getChildFuelTaxAmount();
						total += p.getInsuranceCount() > 0 ? model
								.getFlight().getChildPriceAmount() : model
								.getFlight().getChildNoPackagePriceAmount();
					}
				}
			}
			// The express fee is added once per order, not per passenger.
			if (receiverEnabled) {
				total += model.getInvoice().getAmount();
			}
			orderPriceView.setPrice(total);
		}
	}

	private void refreshPriceDetail() {
		// Passengers are split into four groups: adult or child, insured or not. A passenger that
		// is neither adult nor child lands in no group and gets no row.
		priceDetailContainer.removeAllViews();
		PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
		ArrayList<PlanePassenger> ps = model.getPassengers();
		if (ps.size() <= 0) {
			// An empty list shows one hint row and zeroes the total; refreshPriceTotal is not
			// reached.
			View ll = createPriceDetailItem("请先填写乘机人信息。", "", "", "");
			priceDetailContainer.addView(ll);
			orderPriceView.setPrice(0);
		} else {
			ArrayList<PlanePassenger> adults = new ArrayList<PlanePassenger>();
			ArrayList<PlanePassenger> insuredAdults = new ArrayList<PlanePassenger>();
			ArrayList<PlanePassenger> childs = new ArrayList<PlanePassenger>();
			ArrayList<PlanePassenger> insuredChilds = new ArrayList<PlanePassenger>();
			for (PlanePassenger p : ps) {
				// The else binds to the inner if: an adult with at least one insurance goes to
				// insuredAdults, any other adult to adults. The child test is a separate if, not
				// an else.
				if (p.isAdult())
					if (p.getInsuranceCount() > 0) {
						insuredAdults.add(p);
					} else
						adults.add(p);
				if (p.isChild()) {
					if (p.getInsuranceCount() > 0) {
						insuredChilds.add(p);
					} else
						childs.add(p);
				}
			}
			if (adults.size() > 0) {
				// Uninsured rows show the no-package price with a "无保险" note; insured rows show
				// the packaged price.
				View ll = createPriceDetailItem(
						"成人票",
						"￥"
								+ (model.isPriceOk() ? model
										.getAdultNoPackagePrice()
										: model.getFlight()
												.getAdultNoPackagePriceAmount()),
						"X" + adults.size() + "人", "无保险");
				priceDetailContainer.addView(ll);
			}
			if (insuredAdults.size() > 0) {
				View ll = createPriceDetailItem("成人票", "￥"
						+ (model.isPriceOk() ? model.getAdultPrice() : model
								.getFlight().getPriceAmount()), "X"
						+ insuredAdults.size() + "人", "");
				priceDetailContainer.addView(ll);
			}
			if (adults.size() + insuredAdults.size() > 0) {
				// Airport fee plus fuel tax is one row for all adults; two uninsured adults and
				// one insured adult give "X3人".
				View ll = createPriceDetailItem(
						"机建+燃油",
						"￥"
								+ (model.isPriceOk() ? model
										.getAdultAirportFee()
										+ model.getAdultFuelTax() : model
										.getFlight()
										.getAdultAirportFeeAmount()
										+ model.getFlight()
												.getAdultFuelTaxAmount()),
						"X" + (adults.size() + insuredAdults.size()) + "人", "");
				priceDetailContainer.addView(ll);
			}
			if (childs.size() + insuredChilds.size() > 0) {
				// A divider separates the child rows, and only when there are children.
				priceDetailContainer.addView(createDivider());
			}
			if (childs.size() > 0) {
				View ll = createPriceDetailItem(
						"儿童票",
						"￥"
								+ (model.isPriceOk() ? model
										.getChildNoPackagePrice() : model
										.getFlight()
										.getChildNoPackagePriceAmount()),
						"X" + childs.size() + "人", "无保险");
				priceDetailContainer.addView(ll);
			}
			if (insuredChilds.size() > 0) {
				View ll = createPriceDetailItem("儿童票", "￥"
						+ (model.isPriceOk() ? model.getChildPrice() : model
								.getFlight().getChildPriceAmount()), "X"
						+ insuredChilds.size() + "人", "");
				priceDetailContainer.addView(ll);
			}
			if (childs.size() + insuredChilds.size() > 0) {
				// Children get a fuel-only row, matching refreshPriceTotal, which adds no airport
				// fee for them.
				View ll = createPriceDetailItem("燃油",
						"￥"
								+ (model.isPriceOk() ? model.getChildFuelTax()
										: model.getFlight()
												.getChildFuelTaxAmount()), "X"
								+ (childs.size() + insuredChilds.size()) + "人", "");
				priceDetailContainer.addView(ll);
			}
			if (insuredAdults.size() + insuredChilds.size() > 0 || receiverEnabled) {
				// A divider precedes the insurance and express block when either is present.
				priceDetailContainer.addView(createDivider());
			}
			if (insuredAdults.size() + insuredChilds.size() > 0) {
				// The count is the number of passengers with any insurance, shown in "份".
				View ll = createPriceDetailItem("保险",
						"￥" + model.getInsuranceAmount(), "X"
								+ (insuredAdults.size() + insuredChilds.size()) + "份", "");
				priceDetailContainer.addView(ll);
			}

			if (receiverEnabled) {
				View ll = createPriceDetailItem("快递", "￥"
						+ model.getInvoice().getAmount(), "", "");
				priceDetailContainer.addView(ll);
			}
			// The total is computed last, from the same model state as the rows.
			refreshPriceTotal();
		}
	}

	private View createPriceDetailItem(String label, String priceText,
			String countText, String otherText) {
		// Inflates one detail row; callers pass "" for unused columns so they show blank.
		View ll = LayoutInflater.from(this).inflate(
				R.layout.view_plane_order_price_detail_item, null);
		((TextView) ll.findViewById(R.id.label)).setText(label);
		((TextView) ll.findViewById(R.id.price)).setText(priceText);
		((TextView) ll.findViewById(R.id.count)).setText(countText);
		((TextView) ll.findViewById(R.id.other)).setText(otherText);
		return ll;
	}

	private View createDivider() {
		// 分界线
		ImageView iv = new ImageView(this);
		// A 1px grey line across the full width, indented 22dp from the left.
		iv.setBackgroundColor(0xffcccccc);
		RelativeLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		lp.leftMargin = AppUtils.dpToPx(this, 22.0F);
		iv.setLayoutParams(lp);
		return iv;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch needs RESULT_OK and non-null data, so a cancelled screen leaves the form
		// unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1081 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// The added passenger comes back under key "P".
			PlanePassenger p = (PlanePassenger) data.getParcelableExtra("P");
			PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
			ArrayList<PlanePassenger> ps = model.getPassengers();
			// With nine passengers already listed the result is dropped, so this path never grows
			// the list past nine.
			if (ps.size() >= 9)
				return;

			if (ps != null) {
				int index = -1;
				// A passenger equal to one in the list, by PlanePassenger.equals, replaces it in
				// place; otherwise it is appended. With [A, B, C] and a returned B' equal to B,
				// the list becomes [A, B', C].
				if (ps.contains(p)) {
					index = ps.indexOf(p);
					ps.remove(p);
				}
				if (index == -1)
					ps.add(p);
				else
					ps.add(index, p);
			}
			model.setPassengers(ps);
			// The picker button's visibility is re-evaluated because the model's change flag may
			// have moved.
			findViewById(R.id.passenger_select).setVisibility(
					model.hasPassengerChanges() ? View.VISIBLE
							: View.INVISIBLE);
			refreshPassengers();
		} else if (requestCode == 1082 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// The picker result replaces the list wholesale, under key "PS".
			ArrayList<PlanePassenger> ps = data
					.getParcelableArrayListExtra("PS");
			PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
			model.setPassengers(ps);
			findViewById(R.id.passenger_select).setVisibility(
					model.hasPassengerChanges() ? View.VISIBLE
							: View.INVISIBLE);
			refreshPassengers();
		} else if (requestCode == 1083 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// Same in-place replacement as request 1081 but without the 9-passenger limit, since
			// editing does not add. The edit keeps the passenger id but may change the card, by
			// which contains matches, so the row of that id is swapped first.
			PlanePassenger p = (PlanePassenger) data.getParcelableExtra("P");
			PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
			ArrayList<PlanePassenger> ps = model.getPassengers();
			if (ps != null) {
				// A blank id matches nothing in this loop, which leaves only the equals-based swap
				// below.
				for (int i = 0; i < ps.size(); i++) {
					if (!TextUtils.isEmpty(p.getPassengerId()) && p.getPassengerId().equals(ps.get(i).getPassengerId()))
						ps.set(i, p);
				}
				int index = -1;
				if (ps.contains(p)) {
					index = ps.indexOf(p);
					ps.remove(p);
				}
				if (index == -1)
					ps.add(p);
				else
					ps.add(index, p);
			}
			model.setPassengers(ps);
			findViewById(R.id.passenger_select).setVisibility(
					model.hasPassengerChanges() ? View.VISIBLE
							: View.INVISIBLE);
			refreshPassengers();
		} else if (requestCode == 2082 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// The contact comes back under key "C". The model's contact is replaced and its
			// section redrawn before the invoice is derived from it.
			Contact contact = (Contact) data.getParcelableExtra("C");
			PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
			model.setContact(contact);
			findViewById(R.id.contacts_select_root).setVisibility(
					model.hasContactChanges() ? View.VISIBLE
							: View.INVISIBLE);
			refreshContacts();

			// The mailing invoice is rebuilt from the contact: name and phone, plus the first
			// stored address when there is one. Without an address, the new PostAddress keeps its
			// own defaults.
			PostAddress postAddress = new PostAddress();
			postAddress.setName(contact.getName());
			postAddress.setPhone(contact.getPhone());
			Contact.Address address = contact.getFirstAddress();
			if (address != null) {
				postAddress.setProvince(address.getProvince());
				postAddress.setCity(address.getCity());
				postAddress.setDistrict(address.getCounty());
				postAddress.setOtherAddress(address.getDetail());
				postAddress.setPostCode(address.getPostcode());
			}
			// Replacing the invoice drops any receiver fields typed earlier. refreshReceiver then
			// reprices by the new post code.
			model.setInvoice(postAddress);
			refreshReceiver();
			refreshPassengers();
		} else if (requestCode == 3081 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// The region picker returns three strings. The street part is cleared because it
			// belonged to the old region, and a post code is looked up for the new one.
			String sheng = data.getStringExtra("params_sheng");
			String shi = data.getStringExtra("params_shi");
			String xian = data.getStringExtra("params_xian");
			PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
			PostAddress invoice = model.getInvoice();
			invoice.setProvince(sheng);
			invoice.setCity(shi);
			invoice.setDistrict(xian);
			invoice.setOtherAddress("");
			// refreshReceiver then reprices using whatever post code the invoice holds right after
			// this call.
			invoice.lookupPostCode(PlaneCommitOrderActivity.this,
					application.getChannelId());
			refreshReceiver();
			refreshPassengers();
		} else if (requestCode == 2083 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// Like 2082, but it takes the contact's selected address rather than its first one,
			// and it leaves the model's contact unchanged.
			Contact contact = (Contact) data.getParcelableExtra("C");
			PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();

			PostAddress postAddress = new PostAddress();
			postAddress.setName(contact.getName());
			postAddress.setPhone(contact.getPhone());
			Contact.Address address = contact.getSelectedAddress();
			if (address != null) {
				postAddress.setProvince(address.getProvince());
				postAddress.setCity(address.getCity());
				postAddress.setDistrict(address.getCounty());
				postAddress.setOtherAddress(address.getDetail());
				postAddress.setPostCode(address.getPostcode());
			}
			model.setInvoice(postAddress);
			refreshReceiver();
			refreshPassengers();
		}
	}

	private void submitOrder() {
		// A failed validation hides the loading view that onPriceCheckStart may have shown. On
		// success the order is copied into the application before commitOrder, and the saved
		// commit info is then kept or cleared per the is_save choice.
		if (validateOrder()) {
			saveOrderToApp();
			PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
			model.commitOrder();
			if (model.isSaveOrderInfo()) {
				model.saveCommitOrder();
			} else {
				model.clearCommitOrderInfo();
			}
		} else {
			hideLoading();
		}
	}

	private void saveOrderToApp() {
		PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
		model.getInsuranceType();
		// The application holds one PlaneOrder. It is created on first use and overwritten field
		// by field on each submit.
		PlaneOrder order = ((MainApplication) application).getSearchParams();
		if (order == null) {
			order = new PlaneOrder();
			((MainApplication) application).setSearchParams(order);
		}
		order.setFlight(model.getFlightJson());

		order.setDm(model.getDepartAirport());
		order.setSiteNo(model.getArriveAirport());

		order.setSessId(model.getSessionId());

		order.setOtaMode(model.getMode());
		order.setOtaInsuranceTypeId(model.getInsuranceId());
		order.setPrice(model.getPriceJson());
		order.setStaticData(model.getStaticDataJson());
		order.setPassengers(model.getPassengers());
		order.setContacts(model.getContact());
		// Without mailing an empty PostAddress is sent, so an earlier address does not travel with
		// the order.
		order.setReceiver(receiverEnabled ? model.getInvoice()
				: new PostAddress());
		order.setOtaEi(model.getAirlineName());
		order.setOtaName(model.getFlightCode());
		order.setOtaTel(model.getCabinCode());
		order.setServerTelTime(model.getDepartTime());
		order.setEmerTel(model.getArriveTime());
	}

	private boolean validateOrder() {
		// The do/while(false) lets each failed check show its dialog and break with result still
		// false; only reaching the end sets true. Checks run in this order: passengers, contact,
		// receiver form, seat rules, price, express.
		boolean result = false;
		final PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
		ArrayList<PlanePassenger> ps = model.getPassengers();
		do {
			// 乘机人
			if (ps.size() <= 0) {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("至少要选择1位成人(12岁以上)");
				dialog.setButton("知道了", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dialog.show();
				break;
			}
			// hasAdultPassenger also returns false above nine passengers, which is why this
			// message names both limits.
			if (!hasAdultPassenger(ps)) {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("最多只能选择9位乘机人，并且要有1位成人(12岁以上)");
				dialog.setButton("知道了", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dialog.show();
				break;
			}
			// 联系人
			Contact contact = model.getContact();
			// With no named contact the inline form is read. The number must be present, then be
			// 11 digits starting with 1. A "1" followed by ten digits passes; a 10-digit number,
			// or one starting with 2, fails.
			if (!contact.hasName()) {
				String number = ((TextView) findViewById(R.id.contacts_number_input))
						.getText().toString();
				if (AppUtils.isEmpty(number)) {
					AlertDialog dialog = new AlertDialog.Builder(this).create();
					dialog.setMessage("请填写联系人手机号码");
					dialog.setButton("确定", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The OK button puts focus back on the number field and raises the
							// keyboard.
							findViewById(R.id.contacts_number_input)
									.requestFocus();
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
											InputMethodManager.HIDE_NOT_ALWAYS);
						}
					});
					dialog.show();

					break;

				}
				if (AppUtils.isEmpty(number) || number.length() != 11
						|| !isNumeric(number) || number.charAt(0) != '1') {
					AlertDialog dialog = new AlertDialog.Builder(this).create();
					dialog.setMessage("请填写正确的联系人手机号码");
					dialog.setButton("确定", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							findViewById(R.id.contacts_number_input)
									.requestFocus();
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
											InputMethodManager.HIDE_NOT_ALWAYS);
						}
					});
					dialog.show();

					break;
				}

				// The typed name and number are copied into the model's contact. An empty name
				// input leaves it nameless, and the next check stops there.
				contact.setName(((EditText) findViewById(R.id.contacts_name_input))
						.getText().toString());
				contact.setPhone(((EditText) findViewById(R.id.contacts_number_input))
						.getText().toString());
			}
			if (!contact.hasName()) {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("请选择联系人");
				dialog.setButton("确定", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dialog.show();
				break;
			}
			// 发票
			if (findViewById(R.id.receivers).getVisibility() == View.VISIBLE) {
				String name = ((EditText) findViewById(R.id.receiver_name_input))
						.getText().toString();
				String number = ((EditText) findViewById(R.id.receiver_number_input))
						.getText().toString();
				String otAddress = ((EditText) findViewById(R.id.receiver_otaddress_input))
						.getText().toString();
				PostAddress invoice = model.getInvoice();
				if (new ValidationDialog(new NameVerifier()).validateWithDialog(
						name, findViewById(R.id.receiver_name_input))) {
					invoice.setName(name);
				} else {
					break;
				}
				if (new ValidationDialog(new PhoneVerifier())
						.validateWithDialog(number,
								findViewById(R.id.receiver_number_input))) {
					invoice.setPhone(number);
				} else {
					break;
				}
				if (new ValidationDialog(new AddressVerifier())
						.validateWithDialog(otAddress,
								findViewById(R.id.receiver_otaddress_input))) {
					invoice.setOtherAddress(otAddress);
				} else {
					break;
				}

			}

			// checkSeatRestrictions shows its own dialog whenever it returns true.
			if (checkSeatRestrictions())
				break;

			if (!model.isPriceOk()) {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage("订单提交失败，是否重试？");
				dialog.setButton("确定", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// submitting is still true, so a good result from this retry continues the
						// submit through onPriceResult.
						model.checkFlightPrice();
					}
				});
				dialog.setButton2("取消", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dialog.show();

				break;
			} else if (!model.isExpressEnabled()) {
				// Mailing is chosen but the agent has no express service. Choosing "提交" turns
				// mailing off, redraws, and calls submitOrder again; that pass gets past this
				// check because refreshReceiver has unticked the box.
				if (((CheckBox) findViewById(R.id.is_receiver)).isChecked()) {
					com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
							"booking_submitorder_nopost");

					AlertDialog dialog = new AlertDialog.Builder(this).create();
					dialog.setMessage("不提供邮寄服务,修改或直接提交！");
					dialog.setButton("修改", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
									"booking_nopost_return");
						}
					});
					dialog.setButton2("提交", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this, "booking_nopost_continue");
							receiverEnabled = false;
							refreshReceiver();
							refreshPriceDetail();
							submitOrder();
						}
					});
					dialog.show();

					break;
				}
			}

			result = true;
		} while (false);

		return result;
	}

	private boolean hasAdultPassenger(ArrayList<PlanePassenger> ps) {
		// Returns false for null or for more than nine passengers; otherwise true at the first
		// adult found.
		if (ps == null || ps.size() > 9)
			return false;

		for (PlanePassenger p : ps) {
			if (p.isAdult())
				return true;
		}
		return false;
	}

	@Override
	protected View createLoadView() {
		// Loading view used by showLoadingMessage and hidden by hideLoading.
		PlaneLoadView loadView = new PlaneLoadView(this, "正在提单");

		return loadView;
	}

	@Override
	public void onPriceCheckStart() {
		// The initial check from onCreate runs with submitting false, so it shows no loading.
		if (submitting) {
			showLoadingMessage("正在提交订单，请稍候…");
		}
	}

	@Override
	public void onPriceResult(String code, String msg) {
		// Every price result redraws the detail and total, using the checked prices once isPriceOk
		// holds.
		refreshPriceDetail();
		PlaneCommitOrderModel m = (PlaneCommitOrderModel) getActModel();
		if ("50001".equals(code))
			com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
					"pricechecking_once_changingcount");

		if (m.isPriceOk()) {

		} else {
			// A failed check logs the code with the model's price message and sends an analytics
			// event.
			Log.i("CommitOrder",
					"CheckFirst: code:" + code + " msg:" + m.getPriceMsg());
			com.umeng.analytics.MobclickAgent.onEvent(
					PlaneCommitOrderActivity.this,

					"OTA_details_fail");
		}

		if (submitting) {
			// Code 50001 stops the automatic submit. Loading hides, and the server message offers
			// cancel, which closes the screen, or continue, which calls submitOrder. Any other
			// code submits directly, and validateOrder then reports a price that is still not ok.
			if ("50001".equals(code)) {
				hideLoading();

				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage(msg);
				dialog.setButton("取消", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();

					}
				});
				dialog.setButton2("继续支付", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitOrder();
					}
				});
				dialog.show();

			} else {
				submitOrder();
			}
		}
	}

	@Override
	public void onOrderStart() {
		// Loading stays up until onOrderResult hides it.
		showLoadingMessage("正在提交订单，请稍候…");
	}

	@Override
	public void onOrderResult(String msgCode,
			final QueryResponse commitOrderResult, String msg) {
		final PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();
		AnalystManager.trackPage("jipiao.bookflight.checkorder",
				"collect_checkprice2");
		// On code 50001 the commit result is kept for the detail screen: continue opens it, cancel
		// closes this screen. The method returns early because loading is already hidden.
		if ("50001".equals(msgCode)) {
			com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
					"pricechecking_second_changingcount");
			hideLoading();
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage(msg);
			dialog.setButton("取消", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					finish();

				}
			});
			dialog.setButton2("继续支付", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
							"booking_submitorder_success");
					Intent i = new Intent(PlaneCommitOrderActivity.this,
							PlaneOrderDetailActivity.class);
					i.putExtra(
							"PlaneOrderDetailActivity.CommitOrderResult",
							commitOrderResult);
					startActivity(i);
					finish();
				}
			});
			dialog.show();
			return;
		}
		// Code 10000 opens the order detail screen with the result and closes this one.
		if ("10000".equals(msgCode)) {
			com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
					"booking_submitorder_success");
			Intent i = new Intent(PlaneCommitOrderActivity.this,
					PlaneOrderDetailActivity.class);
			i.putExtra("PlaneOrderDetailActivity.CommitOrderResult",
					commitOrderResult);
			startActivity(i);
			finish();
		} else {

			com.umeng.analytics.MobclickAgent.onEvent(
					PlaneCommitOrderActivity.this,
					"commit _checking_fail");

			com.umeng.analytics.MobclickAgent.onEvent(
					PlaneCommitOrderActivity.this,
					"order_s_fail");
			// For other codes, a dialog shows the model's order message only when it is non-empty;
			// loading hides either way.
			if (!TextUtils.isEmpty(model.getOrderMsg())) {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setMessage(model.getOrderMsg());
				dialog.setButton("确定", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dialog.show();
			}
		}
		hideLoading();
	}

	private boolean checkSeatRestrictions() {
		// Applies only when the chosen offer has a rule. Passengers are checked in list order; the
		// first one that breaks a limit shows a dialog and returns true, which blocks the submit.
		PlaneCommitOrderModel model = (PlaneCommitOrderModel) getActModel();

		if (model.getFlight().getRule() != null) {
			for (PlanePassenger passenger : model.getPassengers()) {
				// Under a buy limit, any card type other than 0 is refused.
				if (model.getFlight().hasBuyLimit()
						&& passenger.getCardType() != 0) {
					AlertDialog dialog = new AlertDialog.Builder(
							PlaneCommitOrderActivity.this).create();
					dialog.setMessage("非常抱歉，此航班舱位只出售给大陆人士，如果您是内宾，请使用身份证购票。");
					dialog.setButton("知道了", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					dialog.setButton2("重新搜索",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					dialog.show();
					com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
							"booking_limit_prompt");
					return true;
				}
				if (model.getFlight().hasAgeLimit()) {
					int ageGroup = passenger.getAgeGroup();
					// Both bounds are inclusive: with minAge 12 an age group of 12 is refused, and
					// with maxAge 60 an age group of 60 is refused.
					if (ageGroup <= model.getFlight().getMinAge()) {
						AlertDialog dialog = new AlertDialog.Builder(
								PlaneCommitOrderActivity.this).create();
						dialog.setMessage("非常抱歉，该航班舱位只出售给"
								+ model.getFlight().getMinAge() + "岁以上人士，请重新选择航班舱位。");
						dialog.setButton("知道了", new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
												"prompt_know_count");
								dialog.cancel();
							}
						});
						dialog.setButton2("重新搜索",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										// "重新搜索" closes this screen so the user can pick another
										// fare.
										finish();
										com.umeng.analytics.MobclickAgent.onEvent(
												PlaneCommitOrderActivity.this,
												"prompt_research_count");
									}
								});
						dialog.show();
						com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
								"booking_minage_prompt");
						return true;
					}
					if (ageGroup >= model.getFlight().getMaxAge()) {
						AlertDialog dialog = new AlertDialog.Builder(
								PlaneCommitOrderActivity.this).create();
						dialog.setMessage("非常抱歉，该航班舱位只出售给"
								+ model.getFlight().getMaxAge()
								+ "岁以下人士，请重新选择航班舱位。");
						dialog.setButton("知道了", new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
												"prompt_know_count");
								dialog.cancel();
							}
						});
						dialog.setButton2("重新搜索",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										finish();
										com.umeng.analytics.MobclickAgent.onEvent(
												PlaneCommitOrderActivity.this,
												"prompt_research_count");
									}
								});
						dialog.show();
						com.umeng.analytics.MobclickAgent.onEvent(PlaneCommitOrderActivity.this,
								"booking_maxage_prompt");
						return true;
					}
				}
			}
		}
		return false;
	}

	protected boolean isNumeric(String s) {
		// An empty string is not numeric. Character.isDigit also accepts non-ASCII Unicode digits,
		// so this is wider than 0-9.
		if (!AppUtils.isEmpty(s)) {
			for (int k = 0; k < s.length(); k++) {
				if (Character.isDigit(s.charAt(k))) {

				} else {
					return false;
				}
			}
		} else
			return false;
		return true;
	}

	private void refreshFavourNotification() {
		// A new controller is made on each call. The listener handles notifications delivered to
		// it, while the result of fetchNotification is applied at once; null hides the view in
		// both paths.
		FavourNotificationController favourNotificationController = new FavourNotificationController(
				this, null);
		favourNotificationController
				.setListener(new FavourNotificationController.FavourNotificationListener() {

					@Override
					public void onNotificationReceived(
							FavourNotification notification) {
						if (notification != null) {
							promoNotifyView.setVisibility(View.VISIBLE);
							promoNotifyView.setContent(notification);
						} else {
							promoNotifyView.setVisibility(View.GONE);
						}
					}
				});
		FavourNotification notification = favourNotificationController
				.fetchNotification();
		if (notification != null) {
			promoNotifyView.setVisibility(View.VISIBLE);
			promoNotifyView.setContent(notification);
		} else {
			promoNotifyView.setVisibility(View.GONE);
		}
	}

}
