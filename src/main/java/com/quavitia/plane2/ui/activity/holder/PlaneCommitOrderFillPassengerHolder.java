/*
 * Passenger section of the order form, which renders a list of PlanePassenger2 as rows that can be
 * deleted or tapped to edit. Each refreshView with a list tells the size listeners, rebuilds the
 * rows and hands the same list to PlaneOrderManager. The add/choose button sends a sticky
 * passenger-list request. Its reply opens PlanePassengerManagerActivity with a mode and request
 * code chosen from the result, and appendData merges a returned passenger. A successful first
 * price check, or appendData in a late enough mode, remaps each passenger's insurance ids by
 * price. refreshData accepts only 1 to 9 passengers.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.FavourNotification;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.OTADetail;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.ui.activity.PlaneContactManagerActivity;
import com.quavitia.plane2.ui.activity.PlanePassengerManagerActivity;
import com.quavitia.plane2.controller.FavourNotificationController;
import com.quavitia.plane2.eventbus.GetPassengerListEvent;
import com.quavitia.plane2.module.checkprice.PlaneOrderManager;
import com.quavitia.plane2.module.checkprice.Plane1stCheckPriceModule;
import com.quavitia.plane2.module.checkprice.order.Plane1StOrderCheckPriceExecuteImpl;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.view.FavourNotifyView;
import com.quavitia.plane2.ui.common.IOSDeleteStyleItem;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneCommitOrderFillPassengerHolder extends
		AbsHolder<List<PlanePassenger2>> implements View.OnClickListener,
		Plane1stCheckPriceModule.Plane1stCheckPriceListener {

	/**
	 * Called on every refreshView with non-null data, before the rows are rebuilt, with the live
	 * list rather than a copy.
	 */
	public static interface IPassengerSizeListener {
		public void onPassengerSizeChange(List<PlanePassenger2> planePassenger);
	}
	private ArrayList<IPassengerSizeListener> passengerSizeListeners = new ArrayList<PlaneCommitOrderFillPassengerHolder.IPassengerSizeListener>();
	@InjectView(id = R.id.mDivider)
	private View mDivider;
	@InjectView(id = R.id.mPassengerAddOrEditRoot)
	private View mPassengerAddOrEditRoot;
	@InjectView(id = R.id.mAutoFillLabel)
	private TextView mAutoFillLabel;
	@InjectView(id = R.id.mFillLabel)
	private TextView mFillLabel;
	@InjectView(id = R.id.mPassengerAddLabel)
	private TextView mPassengerAddLabel;
	@InjectView(id = R.id.mPassengerContainer)
	private ViewGroup mPassengerContainer;
	@InjectView(id = R.id.mypromo_notify)
	private FavourNotifyView myPromoNotify;
	@InjectView(id = R.id.mLessTicketLabel)
	private TextView mLessTicketLabel;
	/**
	 * Remaining adult tickets. The label shows only when this is above 0, and setLessTicket
	 * redraws at once.
	 */
	private int lessTicket = 0;
	/**
	 * The count fills %s and is drawn in red through Html.fromHtml. For example, 3 gives "剩余3张成人票"
	 * with the 3 in red.
	 */
	String tips = "剩余<font color=red>%s</font>张成人票";

	@Override
	protected View init() {
		return View.inflate(UIUtils.getContext(),
				R.layout.view_plane_commit_order_fill_passenger, null);
	}

	@Override
	public void refreshView(List<PlanePassenger2> data) {
		// With null data nothing is redrawn, no listener is called and PlaneOrderManager is not
		// updated.
		if (data != null) {
			for (IPassengerSizeListener passengerSizeListener : passengerSizeListeners) {
				passengerSizeListener.onPassengerSizeChange(data);
			}

			mPassengerContainer.removeAllViews();
			if (data.size() == 0) {
				mPassengerAddLabel.setText("添加乘机人");
			} else {
				mPassengerAddLabel.setText("选择乘机人");
			}
			
			if(lessTicket>0){
				mLessTicketLabel.setVisibility(View.VISIBLE);
				mLessTicketLabel.setText(Html.fromHtml(String.format(tips, lessTicket+"")));
			}else{
				mLessTicketLabel.setVisibility(View.GONE);
			}

			int i = 0;
			// Insurance details are added to rows only when the current OTA supports them, and are
			// left out when there is no OTA.
			Boolean supportInsurance = false; //默认无法购买保险
			OTABean otaBean = PlaneOrderManager.getInstance().getOTA();
			if(otaBean != null) {
				supportInsurance = otaBean.supportInsurance();
			}
			for (final PlanePassenger2 mPassenger : data) {
				// initView hides the divider, and it is made visible as soon as one row is drawn.
				mDivider.setVisibility(View.VISIBLE);
				IOSDeleteStyleItem tmpView = new IOSDeleteStyleItem(
						UIUtils.getContext());
				// The row id is the passenger's position, from 0 to n-1, and onClick uses it as an
				// index into getData().
				tmpView.rootView.setId(i);
				tmpView.rootView.setOnClickListener(this);
				tmpView.setTitle(mPassenger.getName());
				tmpView.getDeleteBtn().setOnClickListener(
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								KxMobclickAgent
										.onEvent(PlaneContactManagerActivity.pagetype,
												"formpage_delate_person");
								AlertDialog.Builder builder = new AlertDialog.Builder(
										UIUtils.getForegroundActivity());
								AlertDialog dlg = builder.create();
								dlg.setMessage("是否删除该乘机人？");
								dlg.setButton("删除", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Removes the passenger by equals from the live list.
										// refreshView then rebuilds the rows and notifies both the
										// listeners and the order manager.
										getData().remove(mPassenger);
										refreshView();
									}
								});

								dlg.setButton2("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								dlg.show();
							}
						});
				// At this point i still equals the current position, so this marks only the final
				// row.
				if (i == data.size() - 1) {
					tmpView.isLastView();
				}
				i++;
				// Type 0 is shown as an adult ticket and any other value as a child ticket.
				tmpView.setSubTitle(mPassenger.getType() == 0 ? "成人票" : "儿童票");
				tmpView.setContentKey0(""
						+ PlanePassenger2.getCardTypeStr(mPassenger
								.getCardtype()));
				tmpView.setContentValue0(mPassenger.getCardnum());
				if(supportInsurance){
					tmpView.setContentKey1(mPassenger.getInsuranceDetail());
				}
				mPassengerContainer.addView(tmpView);
			}
			PlaneOrderManager.getInstance().setPlanePassengers(data);
		}
	}

	public void goAddOrEditPassengerClick(View v) {
		// 查询服务器乘机人列表
		UIUtils.showLoadingProgress("正在查询乘机人信息");
		// The reply is handled in onEventMainThread(GetPassengerListEvent), which hides this
		// loading indicator.
		HttpExecutor.getInstance().getSticky(
                UIUtils.getContext(), "getpassengerlist", null,
                GetPassengerListEvent.class, null, this);
	}
	
	public void onEventMainThread(GetPassengerListEvent event) {
		UIUtils.getForegroundActivity().hideLoading();
		Intent i = new Intent(UIUtils.getContext(),
				PlanePassengerManagerActivity.class);
		// The defaults are mode 2 with request 1. Only code 10000 with a non-empty list switches
		// to MODE_SELECT with request 2, so an empty list, code 10001 or any other code still
		// opens the manager in mode 2.
		int mode = 2;
		int requestCode = 1;
		if (event.getApiCode() == 10000) {
			// 查询到相应的乘机人信息
			if (event.getData() == null || event.getData().size() <= 0) {
				mode = 2;
				requestCode = 1;
			} else {
				mode = PlanePassengerManagerActivity.MODE_SELECT;
				requestCode = 2;
				// 在跳转到Activity前先判断当前的holder数据是否为空
				if (getData() != null) {
					// Current passengers are stored under their positions as keys, so two
					// passengers go in as "0" and "1".
					Bundle bundle = new Bundle();
					int n = 0;
					for (PlanePassenger2 tmp : getData()) {
						bundle.putSerializable(n + "", tmp);
						n++;
					}
					i.putExtra("data", bundle);
				}
			}
		} else if(event.getApiCode() == 10001){
			// 未查询到相应的乘机人信息
			mode = 2;
			requestCode = 1;
		}
		i.putExtra("mode", mode);
		UIUtils.getForegroundActivity().startActivityForResult(i, requestCode);
	}

	/**
	 * A passenger equal to one already listed replaces it in place, and a new one is put at the
	 * front. For example, from [A, B], appending B' (equal to B) gives [A, B'], and appending C
	 * gives [C, A, B]. A null list is first set to an empty ArrayList, which itself triggers a
	 * redraw.
	 */
	public void appendData(PlanePassenger2 data) {
		if (data != null) {
			if (getData() == null) {
				setData(new ArrayList<PlanePassenger2>());
			}
			int index = getData().indexOf(data);
			if (index == -1) {
				index = 0;
			} else {
				getData().remove(index);
			}
			getData().add(index, data);
			// Insurance ids are remapped only in check-price mode 12 or above and once a first
			// check-price result exists.
			if (Plane1StOrderCheckPriceExecuteImpl.getInstance().getMode() >= 12
					&& PlaneOrderManager.getInstance().getPlane1stCheckPrice() != null) {
				updateInsuranceData(PlaneOrderManager.getInstance().getPlane1stCheckPrice());
			}
			this.refreshView();
		}
	}

	@Override
	protected void initView() {
		mDivider.setVisibility(View.GONE);
		mPassengerAddOrEditRoot.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// An empty list logs the add event, while a null or non-empty list logs the choose
				// event.
				if(getData() != null && getData().size() == 0){
					KxMobclickAgent.onEvent(PlaneContactManagerActivity.pagetype, "formpage_add_person");
				} else {
					KxMobclickAgent.onEvent(PlaneContactManagerActivity.pagetype, "fompage_choose_person");
				}
				goAddOrEditPassengerClick(v);
			}
		});
	}

	@Override
	public void onClick(View v) {
		PlanePassenger2 planePassenger = getData()
				.get(v.getId());

		Intent intent = new Intent(UIUtils.getContext(),
				PlanePassengerManagerActivity.class);
		// Opens the tapped passenger for editing with mode 3 and request code 3.
		intent.putExtra("mode", 3);
		intent.putExtra("data", planePassenger);
		UIUtils.getForegroundActivity().startActivityForResult(intent, 3);
	}

	@Override
	public void complete1stCheckPrice(int apicode, Plane1stCheckPrice plane1stCheckPrice) {
		// Only codes 50001 and 10000 act. With null data the ids are not remapped, and
		// refreshView(null) then draws nothing.
		if (apicode == 50001 || apicode == 10000) {
			// 如果一次校价成功，填写乘机人页面也更新一下数据
			if (getData() != null) {
				updateInsuranceData(plane1stCheckPrice);
			}
			this.refreshView();
		}
	}

	/**
	 * Each passenger's integer aai and fdi prices are looked up as strings in price-to-id maps,
	 * and an id is replaced only when a match exists and differs. For example, price 20 matches
	 * the key "20" but not "20.0".
	 */
	private void updateInsuranceData(Plane1stCheckPrice plane1stCheckPrice) {
		Map<String, List<OTADetail.OTADetailInsuranceNew>> insuranceNewMap = plane1stCheckPrice.getInsuranceNewMap();

		Map<String,String> aaiPriceIdMap = constructPriceIdMap(insuranceNewMap.get("aai"));
		Map<String,String> fdiPriceIdMap = constructPriceIdMap(insuranceNewMap.get("fdi"));
		for(PlanePassenger2 passenger:getData()) {
			int aaiPrice = passenger.getInsuranceaaiprice();
			String aaiId = aaiPriceIdMap.get(String.valueOf(aaiPrice));
			if(aaiId != null && !aaiId.equals(passenger.getInsuranceaaiid())){
				passenger.setInsuranceaaiid(aaiId);
			}

			int fdiPrice = passenger.getInsurancefdiprice();
			String fdiId = fdiPriceIdMap.get(String.valueOf(fdiPrice));
			if(fdiId != null && !fdiId.equals(passenger.getInsurancefdiid())){
				passenger.setInsurancefdiid(fdiId);
			}
		}
	}

	/**
	 * Entries with a null price are skipped, and a later entry with the same price overwrites an
	 * earlier one. A null or empty list gives an empty map, so every lookup returns null and no id
	 * changes.
	 */
	private Map<String, String> constructPriceIdMap(List<OTADetail.OTADetailInsuranceNew> insuranceNews) {
		Map<String , String> priceIdMap = new HashMap<String, String>();
		if (insuranceNews == null || insuranceNews.isEmpty()) {
			return priceIdMap;
		}

		for(OTADetail.OTADetailInsuranceNew insuranceNew : insuranceNews) {
			String price = insuranceNew.getPrice();
			if(price != null ) {
				priceIdMap.put(price, insuranceNew.getId());
			}
		}

		return priceIdMap;
	}

	@Override
	public boolean refreshData() {
		if (onFilter(getData())) {
			return false;
		}
		return super.refreshData();
	}

	@Override
	public boolean onFilter(List<PlanePassenger2> data) {
		// Rejects with a toast when the list is null or empty or has more than 9 passengers, so 10
		// passengers return true. Lists of 1 to 9 fall through to the base check, which returns
		// false.
		if (data == null || data.size() == 0) {

			ToastUtils.makeToast("请选择乘机人").show();
		} else if (data.size() > 9) {

			ToastUtils.makeToast("乘机人数量不能大于9位").show();
		} else {
			return super.onFilter(data);
		}
		return true;
	}

	public void addPassengerSizeListener(
			IPassengerSizeListener passengerSizeListener) {
		passengerSizeListeners.add(passengerSizeListener);
	}

	/**
	 * Shows exactly one of the two labels: the auto-fill label when isAuto is true, and the plain
	 * fill label otherwise.
	 */
	public void setAutoFile(boolean isAuto) {
		if (isAuto) {
			mAutoFillLabel.setVisibility(View.VISIBLE);
			mFillLabel.setVisibility(View.GONE);
		} else {
			mAutoFillLabel.setVisibility(View.GONE);
			mFillLabel.setVisibility(View.VISIBLE);
		}
	}

	public int getLessTicket() {
		return lessTicket;
	}

	public void setLessTicket(int lessTicket) {
		this.lessTicket = lessTicket;
		this.refreshView();
	}

	public void getFavourNotify() {
		FavourNotificationController notifyController = new FavourNotificationController(
				UIUtils.getForegroundActivity(), null);
		// The listener and the immediate fetchNotification result below use the same rule: show
		// the view with its content for a notification and hide it for null.
		notifyController.setListener(new FavourNotificationController.FavourNotificationListener() {
			@Override
			public void onNotificationReceived(FavourNotification data) {
				if (data != null) {
					myPromoNotify.setVisibility(View.VISIBLE);
					myPromoNotify.setContent(data);
				} else {
					myPromoNotify.setVisibility(View.GONE);
				}
			}
		});

		FavourNotification favourNotify = notifyController.fetchNotification();
		if (favourNotify != null) {
			myPromoNotify.setVisibility(View.VISIBLE);
			myPromoNotify.setContent(favourNotify);
		} else {
			myPromoNotify.setVisibility(View.GONE);
		}
	}
}
