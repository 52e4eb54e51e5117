/*
 * Manages the reimbursement-voucher delivery section of an order form, backed by a
 * Plane2stReceiver. Two flags, express required and express allowed, pick a delivery type code and
 * decide which rows bindData shows; the receiver's address decides between a filled address block
 * and a placeholder. Tapping the type row opens a picker over the allowed types. Tapping the
 * address row fetches contacts over HTTP and handles the EventBus reply by opening the address
 * screen in select or add mode. initView must run first so getData() is non-null for
 * setExpressParams, the click handlers and submitReceiver.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.text.TextUtils;
import net.duohuo.dhroid.ioc.ann.InjectView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase.Plane2stReceiver;
import com.quavitia.plane2.bean.PlaneContact2;
import com.quavitia.plane2.commitOrder.PlaneAddressManagerActivity;
import com.quavitia.plane2.eventbus.GetContactsListEvent;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 报销凭证配送信息
 */
public class ReimbursementDeliveryHolder extends
		BaseHolder<Plane2stReceiver> implements View.OnClickListener {

	@InjectView(id = R.id.mNoExpressTipsRoot)
	private TextView noExpressTipsLabel;
	@InjectView(id = R.id.mExpressTypeRoot)
	private LinearLayout expressTypeRoot;
	@InjectView(id = R.id.mExpressTypeLabel)
	private TextView expressTypeLabel;
	@InjectView(id = R.id.mExpressWayRoot)
	private LinearLayout expressWayRoot;
	@InjectView(id = R.id.mExpressWayLabel)
	private TextView expressWayLabel;
	@InjectView(id = R.id.mExpressAddressRoot)
	private LinearLayout expressAddressRoot;
	@InjectView(id = R.id.mExpressAddressLabel)
	private TextView expressAddressLabel;
	@InjectView(id = R.id.mExpressAddressRootRL)
	private RelativeLayout expressAddressLayout;
	@InjectView(id = R.id.mAddressLabel)
	private TextView addressLabel;
	@InjectView(id = R.id.mExpressAddressImageViewRightIcon)
	private ImageView expressAddressRightIcon;

	/**
	 * Page name passed with every analytics event sent from onClick.
	 */
	String pageName = "m.jipiao.orderitinerary";
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Both flags are overwritten to true in initView and later replaced by setExpressParams.
	 */
	private boolean expressAllowed = true;
	private boolean expressRequired = false;
	/**
	 * A per-holder copy of the static EXPRESSTYPE map, so onClick can remove options without
	 * changing the shared map.
	 */
	private android.support.v4.util.ArrayMap<String, String> expressTypeMap;
	/**
	 * Stays null until setExpressParams is called; while it is null, bindData leaves the way label
	 * unchanged.
	 */
	private String expressCode;

	@Override
	protected View createView() {
		return View.inflate(AppContextUtils.getContext(),
				R.layout.view_plane_commit_order_reimbursement, null);
	}

	@Override
	protected void initView() {
		// Forcing both flags true gives the default receiver type "3" before the first setData.
		expressRequired = true;
		expressAllowed = true;
		expressTypeMap = new android.support.v4.util.ArrayMap<String, String>();
		for (String key : Plane2stReceiver.EXPRESSTYPE.keySet()) {
			expressTypeMap.put(key, Plane2stReceiver.EXPRESSTYPE.get(key));
		}
		expressTypeRoot.setOnClickListener(this);
		expressAddressRoot.setOnClickListener(this);
		Plane2stReceiver receiver = new Plane2stReceiver();
		applyExpressType(receiver);
		setData(receiver);
	}

	// 根据是否需要、是否允许配送决定配送类型
	private void applyExpressType(Plane2stReceiver receiver) {
		// Both flags true gives "3", only required gives "1", only allowed gives "2", and neither
		// gives "4"; for example setExpressParams("20", false, true) yields "2".
		if (expressAllowed && expressRequired) {
			receiver.setExpressType("3");
		} else if (expressRequired) {
			receiver.setExpressType("1");
		} else if (expressAllowed) {
			receiver.setExpressType("2");
		} else {
			receiver.setExpressType("4");
		}
	}

	/**
	 * 设置配送方式代码及配送开关，并重新计算配送类型、刷新界面
	 */
	public void setExpressParams(String expressCode, boolean expressRequired,
			boolean expressAllowed) {
		this.expressCode = expressCode;
		this.expressRequired = expressRequired;
		this.expressAllowed = expressAllowed;
		// Recomputes the type on the receiver already held and changes it in place; this needs the
		// receiver that initView set.
		applyExpressType(getData());
		refresh();
	}

	@Override
	public void bindData(Plane2stReceiver receiver) {
		if (receiver != null) {
			// The no-delivery tip appears only when delivery is not allowed.
			noExpressTipsLabel.setVisibility(expressAllowed ? View.GONE
					: View.VISIBLE);
			// The three delivery rows are hidden only when delivery is neither allowed nor
			// required, which is type "4".
			if (!expressAllowed && !expressRequired) {
				expressAddressRoot.setVisibility(View.GONE);
				expressTypeRoot.setVisibility(View.GONE);
				expressWayRoot.setVisibility(View.GONE);
			} else {
				expressAddressRoot.setVisibility(View.VISIBLE);
				expressTypeRoot.setVisibility(View.VISIBLE);
				expressWayRoot.setVisibility(View.VISIBLE);
			}
			// A non-empty address shows the combined name, phone and address block and hides the
			// placeholder label and its arrow.
			if (!TextUtils.isEmpty(receiver.getAddress())) {
				addressLabel.setText(receiver.getName() + " "
						+ receiver.getPhonenum() + "\n" + receiver.getAddress());
				expressAddressLabel.setVisibility(View.GONE);
				expressAddressRightIcon.setVisibility(View.GONE);
				expressAddressLayout.setVisibility(View.VISIBLE);
			} else {
				expressAddressLayout.setVisibility(View.GONE);
				expressAddressLabel.setVisibility(View.VISIBLE);
				expressAddressRightIcon.setVisibility(View.VISIBLE);
			}
			expressTypeLabel.setText(Plane2stReceiver.EXPRESSTYPE.get(receiver
					.getExpressType()));
			if (!TextUtils.isEmpty(receiver.getAddress())) {
				addressLabel.setText(receiver.getName() + " "
						+ receiver.getPhonenum() + "\n" + receiver.getAddress());
			} else {
				// With no address, the address text falls back to a "please select" prompt.
				addressLabel.setText("请选择");
			}
			if (expressCode != null) {
				// Codes "20" and "21" give the plain express label, and any other non-null code
				// gives the collect-on-delivery express label.
				if (expressCode.equals("20") || expressCode.equals("21")) {
					expressWayLabel.setText("快递");
				} else {
					expressWayLabel.setText("快递到付");
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mExpressTypeRoot:
			AnalystManager.trackPage(pageName, "Reimbursement_deliveryType");
			// Not allowed removes "3" and "2", and not required removes "3" and "1"; with both
			// flags false, only keys other than "1", "2" and "3" remain.
			if (!expressAllowed) {
				expressTypeMap.remove("3");
				expressTypeMap.remove("2");
			}
			if (!expressRequired) {
				expressTypeMap.remove("3");
				expressTypeMap.remove("1");
			}

			// The picker opens only if an option remains, and the current type is preselected.
			if (expressTypeMap.size() >= 1) {
				PickerDialogs.createPickerDialog(expressTypeMap,
						new PickerDialogs.ItemSelectedListener<String>() {
							@Override
							public void onItemSelected(String expressType) {
								Plane2stReceiver receiver = getData();
								// Changes the held receiver in place rather than replacing it.
								receiver.setExpressType(expressType);
								refresh();
							}
						}, getData().getExpressType()).show();
			}
			break;
		case R.id.mExpressAddressRoot:
			AnalystManager.trackPage(pageName, "Reimbursement_deliveryAdress");
			AppContextUtils.showLoading("正在查询配送地址");
			// The guard prevents double registration when the row is tapped again before the reply
			// arrives; the reply handler unregisters.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
			// The response arrives as a GetContactsListEvent and is handled by onEventMainThread
			// below.
			HttpExecutor.getInstance().getRequest(AppContextUtils.getContext(),
					"getcontactslist", null,
					GetContactsListEvent.class, null, this);
			break;
		default:
			break;
		}
	}

	/**
	 * Unregisters first so each tap handles one reply, then hides the loading shown in onClick
	 * through the resumed activity.
	 */
	public void onEventMainThread(GetContactsListEvent event) {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		final BaseActivity activity = AppContextUtils.getResumedActivity();
		activity.hideLoading();
		boolean haveContacts = false;
		ArrayList<ContactModel> contactsList = null;
		// Contacts are built only when the API code is 10000 and the data list is non-empty;
		// otherwise contactsList stays null and the add screen opens.
		if (event.getApiCode() == 10000
				&& event.getData() != null && event.getData().size() > 0) {
			contactsList = new ArrayList<ContactModel>();
			for (PlaneContact2 contact : (ArrayList<PlaneContact2>) (ArrayList) event.getData()) {
				ContactModel contactModel = new ContactModel(contact, true);
				contactsList.add(contactModel);
				if (contactModel.getAddresses() != null
						&& contactModel.getAddresses().size() > 0) {
					// Becomes true if at least one contact has at least one address.
					haveContacts = true;
				}
			}
		}

		if (haveContacts) {
			// The select screen receives the current receiver, converted to a contact model, plus
			// the fetched contacts.
			PlaneAddressManagerActivity.startSelectForResult(activity,
					getData().toContactModel(), contactsList);
		} else {
			PlaneAddressManagerActivity.startAddForResult(activity);
		}
	}

	/**
	 * Replaces the held receiver but keeps the delivery type already chosen; a null receiver is
	 * ignored.
	 */
	public void submitReceiver(Plane2stReceiver receiver) {
		if (receiver != null) {
			if (getData() == null) {
				setData(receiver);
			} else {
				receiver.setExpressType(getData().getExpressType());
				setData(receiver);
			}
		}
	}

	@Override
	public boolean isAvailable() {
		// validateAddress returns true on failure, so its result is negated; a missing address
		// also shows a toast.
		return !validateAddress(getData());
	}

	/**
	 * Returns true when the receiver or its address is missing, and shows a prompt to choose an
	 * address.
	 */
	public boolean validateAddress(Plane2stReceiver receiver) {
		if (receiver == null || TextUtils.isEmpty(receiver.getAddress())) {
			ToastUtils.makeToast("请选择配送地址！").show();
			return true;
		}

		return false;
	}
}
