/*
 * Builds the fare breakdown on the order-filling page and keeps amountLabel showing the total.
 * onPassengerSizeChange receives the passenger list, and sort splits it into adult and child
 * groups, each with or without insurance. makeDetailItemView then inflates one row for each
 * non-empty group, plus fee, insurance and express rows, and adds up amount as it goes. Prices
 * come from the ota set through setOta until complete1stCheckPrice reports success; from then on
 * the checked price object is used. setOta also registers for sticky events, so a cached second
 * price-check request runs on the main thread.
 */
package com.quavitia.plane2.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.eventbus.CachePlane2stCheckPriceRequestEvent;
import com.quavitia.plane2.module.checkprice.Plane1stCheckPriceModule;
import com.quavitia.plane2.module.checkprice.PlaneOrderManager;
import com.quavitia.plane2.ui.activity.holder.PlaneCommitOrderFillPassengerHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneCommitOrderReimbursementHolder;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlaneCommitPriceAndNextBtnFragment extends  PlanePriceAndNextBtnFragment  implements Plane1stCheckPriceModule.Plane1stCheckPriceListener, PlaneCommitOrderFillPassengerHolder.IPassengerSizeListener, PlaneCommitOrderReimbursementHolder.IExpressPriceListener{
	
	/**
	 * Mode values. In INIT, rows read prices from ota; in CHECKEC1STPRICE, they read from
	 * plane1stCheckPrice.
	 */
	private static int INIT = 0; // 初始化的模式
	private static int CHECKEC1STPRICE = 1; // 验价之后的
	/**
	 * Nothing in this class switches mode back to INIT once a successful check has set it.
	 */
	private int mode = INIT;
	/**
	 * Groups filled by sort: naps holds adults without insurance and haps adults with insurance;
	 * ncps and hcps hold the same split for children.
	 */
	private ArrayList<PlanePassenger2> naps = new ArrayList<PlanePassenger2>();
	private ArrayList<PlanePassenger2> haps = new ArrayList<PlanePassenger2>();
	private ArrayList<PlanePassenger2> ncps = new ArrayList<PlanePassenger2>();
	private ArrayList<PlanePassenger2> hcps = new ArrayList<PlanePassenger2>();
	/**
	 * Total recomputed from zero by every makeDetailItemView call. It is an int because fee
	 * fractions are cut off by int casts.
	 */
	private int amount;
	private boolean needExpress; // 是否需要快递
	private int expressPrice;// 邮寄费用情况
	private OTABean ota;
	private Plane1stCheckPrice plane1stCheckPrice;
	/**
	 * Page key sent with every KxMobclickAgent event from this fragment.
	 */
	private String pagetype = "m.jipiao.form";
	/**
	 * The passengers last reported by onPassengerSizeChange.
	 */
	private List<PlanePassenger2> planePassengers;
	// 实现 1stcheck price 接口 来获取check数据
	@Override
	public void complete1stCheckPrice(int apicode,
			Plane1stCheckPrice plane1stCheckPrice) {
		// Only these two codes are taken as a usable result. Any other code leaves mode and the
		// previous check result unchanged, so rows keep their current price source.
		if (apicode == 10000 || apicode == 50001) {
			mode = CHECKEC1STPRICE;
			this.plane1stCheckPrice = plane1stCheckPrice;
		}

	}

	// 提交订单
	@Override
	public void onSubmitOrder(View v) {
		// The analytics event is logged before the check starts, so it counts every tap even if
		// the check later fails.
		KxMobclickAgent.onEvent(pagetype, "formpage_order");
		
		PlaneOrderManager.getInstance().check2stPrice();
	}
	
	// 点击显示按钮 弹窗显示
	@Override
	public void refreshPriceDetail(View v) {
		KxMobclickAgent.onEvent(pagetype, "formpage_price");
		getPriceContainer().removeAllViews();
		// Uses the list last passed to onPassengerSizeChange. If none has arrived yet, the groups
		// from the last sort are drawn, and these start out empty.
		List<PlanePassenger2> passengers = planePassengers;
		// sort
		if (passengers != null) {
			System.out.println("sort");
			sort(passengers);
		} else {
			System.out.println("passengers == null");
		}
		// Rebuilds the rows and amount but does not write amountLabel; only the two listener
		// callbacks below do that.
		makeDetailItemView();
	}

	/**
	 * 提交数据
	 */
	@Override
	public void requestPriceCheck() {
		PlaneOrderManager.getInstance().check2stPrice();
	}

	/**
	 * 对passengers 进行 分类
	 * 
	 * @param passengers
	 */
	private void sort(List<PlanePassenger2> passengers) {
		// New lists are made instead of reusing the old ones, so each call groups passengers from
		// empty.
		naps = new ArrayList<PlanePassenger2>();
		haps = new ArrayList<PlanePassenger2>();
		ncps = new ArrayList<PlanePassenger2>();
		hcps = new ArrayList<PlanePassenger2>();
		if (passengers.size() > 0)
			for (PlanePassenger2 p : passengers) {
				// 成人
				if (p.getType() == 0) {
					if (p.getInsurancecount() > 0) {
						haps.add(p);
					} else {
						naps.add(p);
					}
				}
				// 儿童
				if (p.getType() == 1) {
					if (p.getInsurancecount() > 0) {
						hcps.add(p);
					} else {
						ncps.add(p);
					}
				}
			}

	}

	// 价格明细菜单
	private TextView mPriceTypeLabel;
	private TextView mPriceLabel;
	private TextView mPriceCountLabel;
	private TextView mAdditionalItemLabel;

	/**
	 * 生成详细明细的菜单
	 */
	private void makeDetailItemView() {
		// amount is reset before the activity check, so with no activity the total stays 0 and the
		// callers show "---".
		amount = 0;
		if (getActivity() == null) {
			return;
		}
		// Clearing first keeps repeated calls from stacking duplicate rows.
		getPriceContainer().removeAllViews();
		if (haps != null && haps.size()>0) {
			View adultHasInsurance = View.inflate(getActivity(),
					R.layout.view_plane_price_and_nextbtn_item, null);
			mPriceTypeLabel = (TextView) adultHasInsurance
					.findViewById(R.id.mPriceTypeLabel);
			mPriceTypeLabel.setText("成人票");
			mPriceLabel = (TextView) adultHasInsurance
					.findViewById(R.id.mPriceLabel);
			// The price string must parse as an integer, or Integer.parseInt throws. Example: 2
			// insured adults at "1200" add 2400 and show X2人.
			if (mode == CHECKEC1STPRICE) {
				mPriceLabel
						.setText("￥" + plane1stCheckPrice.getPrice().getAdultprice());
				amount = amount + haps.size()
						* Integer.parseInt(plane1stCheckPrice.getPrice().getAdultprice());
			} else {
				mPriceLabel.setText("￥" + ota.getOtaDetail().getAdultprice());
				amount = amount + haps.size()
						* Integer.parseInt(ota.getOtaDetail().getAdultprice());
			}

			mPriceCountLabel = (TextView) adultHasInsurance
					.findViewById(R.id.mPriceCountLabel);
			mPriceCountLabel.setText("X" + haps.size() + "人");
			mAdditionalItemLabel = (TextView) adultHasInsurance
					.findViewById(R.id.mAdditionalItemLabel);
			mAdditionalItemLabel.setVisibility(View.INVISIBLE);
			getPriceContainer().addView(adultHasInsurance);
		}

		// Uninsured adults use the no-package adult price and are tagged 无保险.
		if (naps != null && naps.size()>0) {
			View adultNoInsurance = View.inflate(getActivity(),
					R.layout.view_plane_price_and_nextbtn_item, null);
			mPriceTypeLabel = (TextView) adultNoInsurance
					.findViewById(R.id.mPriceTypeLabel);
			mPriceTypeLabel.setText("成人票");
			mPriceLabel = (TextView) adultNoInsurance
					.findViewById(R.id.mPriceLabel);
			if (mode == CHECKEC1STPRICE) {
				mPriceLabel.setText("￥"
						+ plane1stCheckPrice.getPrice().getAdultnopackageprice());
				amount = amount
						+ naps.size()
						* Integer.parseInt(plane1stCheckPrice.getPrice()
								.getAdultnopackageprice());
			} else {
				mPriceLabel.setText("￥"
						+ ota.getOtaDetail().getAdultnopackageprice());
				amount = amount
						+ naps.size()
						* Integer.parseInt(ota.getOtaDetail()
								.getAdultnopackageprice());
			}

			mPriceCountLabel = (TextView) adultNoInsurance
					.findViewById(R.id.mPriceCountLabel);
			mPriceCountLabel.setText("X" + naps.size() + "人");
			mAdditionalItemLabel = (TextView) adultNoInsurance
					.findViewById(R.id.mAdditionalItemLabel);
			mAdditionalItemLabel.setText("无保险");
			getPriceContainer().addView(adultNoInsurance);
		}

		// One shared airport and fuel row covers every adult. The two floats are added first and
		// then cut to int. Example: 50 + 60.5 shows ￥110, and 3 adults add 330.
		if (haps != null && naps != null && (haps.size() + naps.size()) > 0) {
			View adultFee = View.inflate(getActivity(),
					R.layout.view_plane_price_and_nextbtn_item, null);
			mPriceTypeLabel = (TextView) adultFee
					.findViewById(R.id.mPriceTypeLabel);
			mPriceTypeLabel.setText("机建+燃油");
			mPriceLabel = (TextView) adultFee.findViewById(R.id.mPriceLabel);
			if (mode == CHECKEC1STPRICE) {
				mPriceLabel.setText("￥"
						+ (int) (Float.parseFloat(plane1stCheckPrice.getPrice().getAdultairportfee())
								+ Float.parseFloat(plane1stCheckPrice.getPrice().getAdultfueltax())));
				amount = amount
						+ (haps.size() + naps.size())
						* (int) (Float.parseFloat(plane1stCheckPrice.getPrice()
								.getAdultairportfee()) + Float
								.parseFloat(plane1stCheckPrice.getPrice()
										.getAdultfueltax()));
			} else {
				mPriceLabel.setText("￥"
						+ (int) (Float.parseFloat(ota.getOtaDetail()
								.getAdultairportfee()) + Float.parseFloat(ota
								.getOtaDetail().getAdultfueltax())));
				amount = amount
						+ (haps.size() + naps.size())
						* (int) (Float.parseFloat(ota.getOtaDetail()
								.getAdultairportfee()) + Float
								.parseFloat(ota.getOtaDetail()
										.getAdultfueltax()));
			}
			mPriceCountLabel = (TextView) adultFee
					.findViewById(R.id.mPriceCountLabel);
			mPriceCountLabel.setText("X" + (haps.size() + naps.size()) + "人");
			mAdditionalItemLabel = (TextView) adultFee
					.findViewById(R.id.mAdditionalItemLabel);
			mAdditionalItemLabel.setVisibility(View.INVISIBLE);
			getPriceContainer().addView(adultFee);
		}

		if (hcps != null && hcps.size() > 0) {
			View childHasInsurance = View.inflate(getActivity(),
					R.layout.view_plane_price_and_nextbtn_item, null);
			mPriceTypeLabel = (TextView) childHasInsurance
					.findViewById(R.id.mPriceTypeLabel);
			mPriceTypeLabel.setText("儿童票");
			mPriceLabel = (TextView) childHasInsurance
					.findViewById(R.id.mPriceLabel);
			if (mode == CHECKEC1STPRICE) {
				mPriceLabel.setText("￥"
						+ plane1stCheckPrice.getPrice().getChildprice());
				amount = amount
						+ hcps.size()
						* Integer.parseInt(plane1stCheckPrice.getPrice()
								.getChildprice());
			} else {
				mPriceLabel.setText("￥" + ota.getOtaDetail().getChildprice());
				// In ota mode the child price is read as a float and cut to int, whereas the
				// checked-price branch needs an integer string.
				amount = amount
						+ hcps.size()
						* (int) (Float.parseFloat(ota.getOtaDetail()
								.getChildprice()));
			}

			mPriceCountLabel = (TextView) childHasInsurance
					.findViewById(R.id.mPriceCountLabel);
			mPriceCountLabel.setText("X" + hcps.size() + "人");
			mAdditionalItemLabel = (TextView) childHasInsurance
					.findViewById(R.id.mAdditionalItemLabel);
			mAdditionalItemLabel.setVisibility(View.INVISIBLE);
			getPriceContainer().addView(childHasInsurance);
		}

		if (ncps != null && ncps.size() > 0) {
			View childNoInsurance = View.inflate(getActivity(),
					R.layout.view_plane_price_and_nextbtn_item, null);
			mPriceTypeLabel = (TextView) childNoInsurance
					.findViewById(R.id.mPriceTypeLabel);
			mPriceTypeLabel.setText("儿童票");
			mPriceLabel = (TextView) childNoInsurance
					.findViewById(R.id.mPriceLabel);
			if (mode == CHECKEC1STPRICE) {
				mPriceLabel.setText("￥"
						+ plane1stCheckPrice.getPrice().getChildprice());
				amount = amount
						+ ncps.size()
						* Integer.parseInt(plane1stCheckPrice.getPrice()
								.getChildprice());
			} else {
				mPriceLabel.setText("￥" + ota.getOtaDetail().getChildprice());
				amount = amount
						+ ncps.size()
						* (int) (Float.parseFloat(ota.getOtaDetail()
								.getChildprice()));
			}

			mPriceCountLabel = (TextView) childNoInsurance
					.findViewById(R.id.mPriceCountLabel);
			mPriceCountLabel.setText("X" + ncps.size() + "人");
			mAdditionalItemLabel = (TextView) childNoInsurance
					.findViewById(R.id.mAdditionalItemLabel);
			mAdditionalItemLabel.setText("无保险");
			getPriceContainer().addView(childNoInsurance);
		}
		
		
		// The child fee row carries only the child fuel tax, charged once for each child.
		if (ncps != null && hcps != null
				&& (ncps.size() + hcps.size()) > 0) {
			View childFee = View.inflate(getActivity(),
					R.layout.view_plane_price_and_nextbtn_item, null);
			mPriceTypeLabel = (TextView) childFee
					.findViewById(R.id.mPriceTypeLabel);
			mPriceTypeLabel.setText("燃油");
			mPriceLabel = (TextView) childFee.findViewById(R.id.mPriceLabel);
			if (mode == CHECKEC1STPRICE) {
				mPriceLabel.setText("￥"
						+ plane1stCheckPrice.getPrice().getChildfueltax());
				amount = amount
						+ (ncps.size() + hcps.size())
						* Integer.parseInt(plane1stCheckPrice.getPrice()
								.getChildfueltax());
			} else {
				mPriceLabel.setText("￥"
						+ ota.getOtaDetail().getChildfueltax());
				amount = amount
						+ (ncps.size() + hcps.size())
						* Integer.parseInt(ota.getOtaDetail()
								.getChildfueltax());
			}
			mPriceCountLabel = (TextView) childFee
					.findViewById(R.id.mPriceCountLabel);
			mPriceCountLabel.setText("X" + (hcps.size() + ncps.size()) + "人");
			mAdditionalItemLabel = (TextView) childFee
					.findViewById(R.id.mAdditionalItemLabel);
			mAdditionalItemLabel.setVisibility(View.INVISIBLE);
			getPriceContainer().addView(childFee);
		}

		// A 1-pixel divider separates the fare rows from the insurance and express rows whenever
		// either follows.
		if ((haps != null && hcps != null && (haps.size() + hcps.size()) > 0)
				|| needExpress) {
			// The divider is built on the foreground activity from UIUtils, while the rows use
			// getActivity().
			LinearLayout div = new LinearLayout(UIUtils.getForegroundActivity());
			div.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
			div.setBackgroundResource(R.color.plane_divider_color);
			getPriceContainer().addView(div);
		}

		// Insurance is charged for each insured adult and child. Example: 1 adult and 2 children
		// insured at "30" add 90 and show X3份.
		if (haps != null && hcps != null
				&& (haps.size() + hcps.size()) > 0) {
			View insuranceFee = View.inflate(getActivity(),
					R.layout.view_plane_price_and_nextbtn_item, null);
			mPriceTypeLabel = (TextView) insuranceFee
					.findViewById(R.id.mPriceTypeLabel);
			mPriceTypeLabel.setText("保险");
			mPriceLabel = (TextView) insuranceFee.findViewById(R.id.mPriceLabel);
			if (mode == CHECKEC1STPRICE) {
				mPriceLabel.setText("￥"
						+ plane1stCheckPrice.getOta().getInsurance().getAmount());
				amount = amount
						+ (haps.size() + hcps.size())
						* Integer.parseInt(plane1stCheckPrice.getOta()
								.getInsurance().getAmount());
			} else if (!ota.getInsurancePrice().isEmpty()) {
				mPriceLabel.setText("￥" + ota.getInsurancePrice());
				amount = amount
						+ (haps.size() + hcps.size())
						* Integer.parseInt(ota.getInsurancePrice());
			}
			mPriceCountLabel = (TextView) insuranceFee
					.findViewById(R.id.mPriceCountLabel);
			mPriceCountLabel.setText("X" + (haps.size() + hcps.size()) + "份");
			mAdditionalItemLabel = (TextView) insuranceFee
					.findViewById(R.id.mAdditionalItemLabel);
			mAdditionalItemLabel.setVisibility(View.INVISIBLE);
			getPriceContainer().addView(insuranceFee);
		}

		// Express postage is added once, however many passengers there are.
		if (needExpress) {
			amount += expressPrice;
			View expressFee = View.inflate(getActivity(),
					R.layout.view_plane_price_and_nextbtn_item, null);
			mPriceTypeLabel = (TextView) expressFee
					.findViewById(R.id.mPriceTypeLabel);
			mPriceTypeLabel.setText("快递费");
			mPriceLabel = (TextView) expressFee.findViewById(R.id.mPriceLabel);
			mPriceLabel.setText("￥" + expressPrice);
			mPriceCountLabel = (TextView) expressFee
					.findViewById(R.id.mPriceCountLabel);
			mPriceCountLabel.setText("X1份");
			mPriceCountLabel.setVisibility(View.INVISIBLE);
			mAdditionalItemLabel = (TextView) expressFee
					.findViewById(R.id.mAdditionalItemLabel);
			mAdditionalItemLabel.setVisibility(View.INVISIBLE);
			getPriceContainer().addView(expressFee);
		}

	}

	// 实现 passengers 个数变化的监听器 从而改变价格摘要
	@Override
	public void onPassengerSizeChange(List<PlanePassenger2> passengers) {
		// Kept so that refreshPriceDetail can redraw the same list later.
		planePassengers = passengers;
		sort(passengers);
		makeDetailItemView();
		if (amountLabel != null) {
			// A zero total shows as "---". This covers having no passengers and having no
			// activity.
			if (amount == 0) {
				amountLabel.setText("---");
			} else {
				amountLabel.setText(amount + "");
			}
		}
	}

	// 实现 邮寄费用变化的监听器 从而改变价格摘要
	@Override
	public void onExpressPriceChange(boolean needExpress, int price) {
		// The state is stored even when amountLabel is null, so the next redraw includes postage
		// although nothing is redrawn now.
		setExpressPrice(needExpress, price);
		if (amountLabel != null) {
			makeDetailItemView();
			if (amount == 0) {
				amountLabel.setText("---");
			} else {
				amountLabel.setText(amount + "");
			}
		}

	}

	/**
	 * 设置是否需要快递和快递费用
	 * 
	 * @param needExpress
	 * @param price
	 */
	private void setExpressPrice(boolean needExpress, int price) {
		this.needExpress = needExpress;
		this.expressPrice = price;
	}

	/**
	 * 设置当前的ota对象
	 * 
	 * @param ota
	 */
	public void setOta(OTABean ota) {
		this.ota = ota;
		System.out.println("setota");
		// The guard allows setOta to be called more than once without registering twice.
		// registerSticky also delivers any pending sticky event as soon as it registers.
		if (!EventBus.getDefault().isRegistered(this)) {
			System.out.println("registered");
			EventBus.getDefault().registerSticky(this);
		}
	}

	public void onEventMainThread(CachePlane2stCheckPriceRequestEvent event) {
		System.out.println("receiver");
		// The sticky event is removed before it runs, so a later registration does not deliver it
		// again.
		EventBus.getDefault().removeStickyEvent(event);
		event.run();
	}

	@Override
	protected int getPostFee() {
		// Postage counts only while express delivery is on.
		return needExpress ? expressPrice : 0;
	}

	/**
	 * These three overrides return null; this class works out its fares inside makeDetailItemView
	 * instead.
	 */
	@Override
	protected String getFuelTax(int type) {
		return null;
	}

	@Override
	protected String getAirportFee(int type) {
		return null;
	}

	@Override
	protected String getPassengerPrice(PlanePassenger2 passenger) {
		return null;
	}
}
