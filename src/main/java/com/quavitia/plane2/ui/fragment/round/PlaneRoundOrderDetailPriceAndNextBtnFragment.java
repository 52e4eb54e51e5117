/*
 * Builds an itemised price breakdown and a pay button for an existing flight order, then starts a
 * price-and-seat check when the user pays. setOrderDetail must run first: it stores the order,
 * seeds the displayed total, decides whether paid and order-amount rows appear, and shows or hides
 * the pay area by order status. refreshPriceDetail clears the price container, groupPassengers
 * sorts passengers into adult/child and insured/uninsured lists, and addPriceItems inflates one
 * row per price group while summing totalAmount4. onSubmitOrder copies order fields into request
 * params held by the CheckPriceSession singleton, then requestPriceCheck submits that session.
 */
package com.quavitia.plane2.ui.fragment.round;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.bean.Plane2stCheckPrice;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.bean.params.Plane3stCheckPriceRequestParams;
import com.quavitia.plane2.bean.round.PlaneRoundOrderDetail;
import com.quavitia.plane2.eventbus.GetActivityEvent;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.plane2.module.checkprice.CheckPriceSession;
import com.quavitia.plane2.ui.fragment.PlanePriceAndNextBtnFragment;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlaneRoundOrderDetailPriceAndNextBtnFragment extends PlanePriceAndNextBtnFragment{
    private PlaneRoundOrderDetail orderDetail;
	private boolean hasPaidDifference; //用来判断是否需要显示已支付和订单金额的那个区域
    /**
     * Set through setOrderStatus; only the values 1 to 4 pick an analytics tag in
     * refreshPriceDetail, and any other value records nothing.
     */
    private int orderStatus;
    private List<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> passengers;
    /**
     * Starts as the order amount in setOrderDetail, is reset to 0 and rebuilt as the sum of all
     * rows by addPriceItems, and is shown by initData.
     */
    private int totalAmount4;
    
	private String analyticsPageId = "m.jipiao.orderdetail";
	
    /** 分组后的乘客列表 **/
    private ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> adultNoInsurancePassengers;  //成人未投保
    private ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> adultInsuredPassengers;	//成人投保
    private ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> childNoInsurancePassengers;	//儿童未投保
    private ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> childInsuredPassengers;	//儿童投保
    
    /** 按成人/儿童分组的乘客 **/
    private ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> adultPassengers3;	
    private ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> childPassengers3;
    
    /**
     * These four labels are reassigned for every inflated row, so after addPriceItems they point
     * only at the views of the last row added.
     */
    private TextView typeLabel;
    private TextView priceLabel3;
    private TextView countLabel;
    private TextView extraItemLabel;
    
    /**
     * When true, the divider under the ticket rows is drawn even if no passenger is insured;
     * nothing shown here sets it, so it stays false by default.
     */
    private boolean showDivider;

    /**
     * Runs the base setup, then relabels the button and shows totalAmount4: the order amount if
     * setOrderDetail ran earlier, the row sum if addPriceItems ran, otherwise 0.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        submitOrderBtn.setText("立即支付");
        amountLabel.setText(""+totalAmount4);
    }

    /**
     * Needs orderDetail set by setOrderDetail, because every request field is read from it. The
     * order amounts are sent as decimal strings, and the price comes from a Plane2stCheckPrice
     * built from the same order.
     */
    @Override
    public void onSubmitOrder(View view) {
    	AnalystManager.trackPage(analyticsPageId, "waitingtopay_paynow");
    	
        Plane2stCheckPrice price2 = Plane2stCheckPrice.newInstance(orderDetail);

        int orderamount = orderDetail.getOrderAmount();
        int orderrealamount = orderDetail.getOrderRealAmount();
        Plane3stCheckPriceRequestParams params = new Plane3stCheckPriceRequestParams();

        params.setBackdm(orderDetail.getOta().getBackdm());
        params.setOrderamount(orderamount + "");
        params.setOrderrealamount(orderrealamount + "");
        params.setOrderid(orderDetail.getOrderId());
        params.setOtamode(orderDetail.getOta().getOtamode());
        // The pay type is fixed here rather than read from the order.
        params.setPaytype("alipay");
        params.setPnr(orderDetail.getPnr());
        params.setPrice(price2.getPrice());
        params.setSessid(orderDetail.getSessid());
        params.setSiteno(orderDetail.getSiteNo());
        params.setStaticdata(orderDetail.getStaticData());

        // Stores the params on the shared session so the submit call in requestPriceCheck sends
        // them.
        CheckPriceSession.getInstance().setThirdParams(params);
        // The guard stops a second tap from registering twice, which greenrobot EventBus rejects
        // with an exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        requestPriceCheck();

    }

    public void onEventMainThread(GetActivityEvent event) {
    }

    /**
     * Shows a progress message and submits whatever params the CheckPriceSession singleton
     * currently holds, so onSubmitOrder must have set the third-step params before this runs.
     */
    @Override
    public void requestPriceCheck() {
        showMessage("正在确认价格和舱位…");
        CheckPriceSession.getInstance().submit();
    }

    /**
     * Records a status-specific analytics tag, then rebuilds the breakdown. With a null or empty
     * passenger list the container is cleared and left empty.
     */
    @Override
    public void refreshPriceDetail(View clickView) {
    	switch(orderStatus) {
    	case 1:
        	AnalystManager.trackPage(analyticsPageId, "waitingtopay_price");
    		break;
    	case 2:
        	AnalystManager.trackPage(analyticsPageId, "paycancel_price");
    		break;
    	case 3:
        	AnalystManager.trackPage(analyticsPageId, "wait_ticket_price");
        	break;
    	case 4:
        	AnalystManager.trackPage(analyticsPageId, "ticket_success_price");
        	default:
        	break;
    	}
    	
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        getPriceContainer().removeAllViews();
        if (passengers != null && passengers.size() > 0) {
            groupPassengers(passengers);
            addPriceItems();
        }
    }

    /**
     * Recreates all six lists on every call, so results from a previous order never carry over.
     * Each element must be a PlaneRoundOrderDetailPassenger, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void groupPassengers(List<? extends PlanePassenger2> passengers) {
        adultNoInsurancePassengers = new ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger>();
        adultInsuredPassengers = new ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger>();
        childNoInsurancePassengers = new ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger>();
        childInsuredPassengers = new ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger>();
        adultPassengers3 = new ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger>();
        childPassengers3 = new ArrayList<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger>();
        if(passengers.size() > 0){
            for(PlanePassenger2 passenger : passengers){
                PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger passenger1 = (PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger) passenger;
                // A negative accident-insurance count is clamped to 0. Insured means only this
                // count is above 0; the delay-insurance count does not affect grouping.
                Integer insurance = Math.max(passenger1.getInsuranceaaicount(), 0);
                // 类型 0 为成人，1 为儿童
                if(passenger1.getType() == 0){
                	adultPassengers3.add(passenger1);
                    if(insurance > 0){
                        adultInsuredPassengers.add(passenger1);
                    }else{
                        adultNoInsurancePassengers.add(passenger1);
                    }
                }
                // Types other than 0 and 1 land in no list, so such passengers get no price row.
                if(passenger1.getType() == 1){
                	childPassengers3.add(passenger1);
                	
                    if(insurance > 0){
                        childInsuredPassengers.add(passenger1);
                    }else{
                        childNoInsurancePassengers.add(passenger1);
                    }
                }
            }
        }
    }

    /**
     * Appends rows in a fixed order: adult tickets, adult fees, child tickets, child fees,
     * divider, accident insurance, delay insurance, courier fee, then the paid and order-amount
     * rows. Requires groupPassengers to have run, because it reads the six lists it fills.
     */
    @SuppressLint("UseSparseArrays")
	@Override
    protected void addPriceItems() {
    	// Reset so the total reflects only the rows built in this pass.
    	totalAmount4 = 0;
    	// Keyed by insurance unit price with the number of policies as value. Adults and children
    	// share these maps, so equal prices from both groups merge into one row.
    	Map<Integer, Integer> insuranceAaiCounts = new HashMap<Integer, Integer>();
    	Map<Integer, Integer> insuranceFdiCounts = new HashMap<Integer, Integer>();

    	///////////////添加成人票/////////////////
    	if(adultNoInsurancePassengers.size() > 0) {
    		View itemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
            typeLabel = (TextView) itemView.findViewById(R.id.mPriceTypeLabel);
            priceLabel3 = (TextView) itemView.findViewById(R.id.mPriceLabel);
            countLabel = (TextView) itemView.findViewById(R.id.mPriceCountLabel);
            extraItemLabel = (TextView) itemView.findViewById(R.id.mAdditionalItemLabel);
    		
    		// The first passenger's sale price stands for the whole uninsured group and is
    		// truncated to an int: "800.9" becomes 800, and two such adults add 1600.
    		int price = (int) Float.parseFloat(adultNoInsurancePassengers.get(0).getSaleprice());
    		totalAmount4+=price*adultNoInsurancePassengers.size();
    		typeLabel.setText("成人票");
    		priceLabel3.setText("￥" + price );
            countLabel.setText("x" + adultNoInsurancePassengers.size() + "人");
    		extraItemLabel.setText("无航意险");
    	    getPriceContainer().addView(itemView);
    	}
    	if(adultInsuredPassengers.size() > 0) {
    		// One row per distinct truncated sale price. Three insured adults at 780, 780 and 790
    		// give the rows 780 x2 and 790 x1, adding 2350.
    		Map<String,Integer> adultTicketsPrices = new HashMap<String, Integer>();
    		countPassengerPrices(insuranceAaiCounts, insuranceFdiCounts, adultTicketsPrices, adultInsuredPassengers);
    		for(Map.Entry<String, Integer> entry: adultTicketsPrices.entrySet()) {
    			View itemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
                typeLabel = (TextView) itemView.findViewById(R.id.mPriceTypeLabel);
                priceLabel3 = (TextView) itemView.findViewById(R.id.mPriceLabel);
                countLabel = (TextView) itemView.findViewById(R.id.mPriceCountLabel);
                extraItemLabel = (TextView) itemView.findViewById(R.id.mAdditionalItemLabel);
    			totalAmount4+=Integer.parseInt(entry.getKey())*entry.getValue();
        		typeLabel.setText("成人票");
        		priceLabel3.setText("￥" + entry.getKey());
                countLabel.setText("x" + entry.getValue() + "人");
        		extraItemLabel.setVisibility(View.INVISIBLE);
                getPriceContainer().addView(itemView);
   	    	}
    	} 
        // Fees are per person from the order's static price and cover both insured and uninsured
        // adults. An airport fee "50" and fuel tax "0.5" truncate to 50 and 0, so three adults add
        // 150.
        if (adultNoInsurancePassengers.size() + adultInsuredPassengers.size() > 0){//机建和燃油的总价有成人
            View itemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
            typeLabel = (TextView) itemView.findViewById(R.id.mPriceTypeLabel);
            priceLabel3 = (TextView) itemView.findViewById(R.id.mPriceLabel);
            countLabel = (TextView) itemView.findViewById(R.id.mPriceCountLabel);
            extraItemLabel = (TextView) itemView.findViewById(R.id.mAdditionalItemLabel);
            int airportFee = (int) Float.parseFloat(orderDetail.getStaticPrice().getAdultAirportFee());
            int fuelTax = (int) Float.parseFloat(orderDetail.getStaticPrice().getAdultFuelTax());
            typeLabel.setText("机建+燃油");
            priceLabel3.setText("￥" + String.format("%d", airportFee + fuelTax));
            countLabel.setText("x" + (adultInsuredPassengers.size() + adultNoInsurancePassengers.size()) + "人");
            extraItemLabel.setVisibility(View.INVISIBLE);
            totalAmount4+=(airportFee+fuelTax)*(adultInsuredPassengers.size()+adultNoInsurancePassengers.size());
            getPriceContainer().addView(itemView);
        }
    	///////////////添加儿童票/////////////////
        if(childNoInsurancePassengers.size() > 0) {
            View itemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
            typeLabel = (TextView) itemView.findViewById(R.id.mPriceTypeLabel);
            priceLabel3 = (TextView) itemView.findViewById(R.id.mPriceLabel);
            countLabel = (TextView) itemView.findViewById(R.id.mPriceCountLabel);
            extraItemLabel = (TextView) itemView.findViewById(R.id.mAdditionalItemLabel);

            int price = (int) Float.parseFloat(childNoInsurancePassengers.get(0).getSaleprice());
            totalAmount4+=price*childNoInsurancePassengers.size();
            typeLabel.setText("儿童票");
            priceLabel3.setText("￥" + price );
            countLabel.setText("x" + childNoInsurancePassengers.size() + "人");
            extraItemLabel.setText("无航意险");
            getPriceContainer().addView(itemView);
        }
        if(childInsuredPassengers.size() > 0) {
            Map<String,Integer> childTicketsPrices = new HashMap<String, Integer>();
            // The same helper as for adults, so child insurance counts go into the maps shared
            // with adults.
            countPassengerPrices(insuranceAaiCounts, insuranceFdiCounts, childTicketsPrices, childInsuredPassengers);
            for(Map.Entry<String, Integer> entry: childTicketsPrices.entrySet()) {
                View itemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
                typeLabel = (TextView) itemView.findViewById(R.id.mPriceTypeLabel);
                priceLabel3 = (TextView) itemView.findViewById(R.id.mPriceLabel);
                countLabel = (TextView) itemView.findViewById(R.id.mPriceCountLabel);
                extraItemLabel = (TextView) itemView.findViewById(R.id.mAdditionalItemLabel);
                totalAmount4+=Integer.parseInt(entry.getKey())*entry.getValue();
                typeLabel.setText("儿童票");
                priceLabel3.setText("￥" + entry.getKey());
                countLabel.setText("x" + entry.getValue() + "人");
                extraItemLabel.setVisibility(View.INVISIBLE);
                getPriceContainer().addView(itemView);
            }
        }
        if (childNoInsurancePassengers.size() + childInsuredPassengers.size() > 0){//机建和燃油的总价有儿童
            View itemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
            typeLabel = (TextView) itemView.findViewById(R.id.mPriceTypeLabel);
            priceLabel3 = (TextView) itemView.findViewById(R.id.mPriceLabel);
            countLabel = (TextView) itemView.findViewById(R.id.mPriceCountLabel);
            extraItemLabel = (TextView) itemView.findViewById(R.id.mAdditionalItemLabel);
            int airportFee = (int) Float.parseFloat(orderDetail.getStaticPrice().getChildAirportFee());
            int fuelTax = (int) Float.parseFloat(orderDetail.getStaticPrice().getChildFuelTax());
            typeLabel.setText("机建+燃油");
            priceLabel3.setText("￥" + String.format("%d", airportFee + fuelTax));
            countLabel.setText("x" + (childInsuredPassengers.size() + childNoInsurancePassengers.size()) + "人");
            extraItemLabel.setVisibility(View.INVISIBLE);
         	totalAmount4+=(airportFee+fuelTax)*(childInsuredPassengers.size()+childNoInsurancePassengers.size());
            getPriceContainer().addView(itemView);
        }
    	////////////添加分割线/////////////
        if((adultInsuredPassengers != null && childInsuredPassengers != null
			&& adultInsuredPassengers.size() + childInsuredPassengers.size() > 0)
        		||showDivider) {
        	LinearLayout divider = new LinearLayout(AppContextUtils.getAppContext());
			divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			divider.setBackgroundResource(R.color.plane_divider_color);
			getPriceContainer().addView(divider);
        }
        
      //航意险
		if (insuranceAaiCounts.size() > 0){
			Iterator<Integer> priceIterator = insuranceAaiCounts.keySet().iterator();
		    while (priceIterator.hasNext()) {
		    	Integer price = priceIterator.next();
		    	if (insuranceAaiCounts.get(price)>0){
		    		 View itemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
		    	    typeLabel = (TextView) itemView.findViewById(R.id.mPriceTypeLabel);
			            priceLabel3 = (TextView) itemView.findViewById(R.id.mPriceLabel);
			            countLabel = (TextView) itemView.findViewById(R.id.mPriceCountLabel);
			            extraItemLabel = (TextView) itemView.findViewById(R.id.mAdditionalItemLabel);   
			            totalAmount4+=price*insuranceAaiCounts.get(price);
			            typeLabel.setText("航意险");
			            priceLabel3.setText("￥" + String.format("%d", price));
			            countLabel.setText("x" + insuranceAaiCounts.get(price) + "份");
			            extraItemLabel.setVisibility(View.INVISIBLE);
			            getPriceContainer().addView(itemView);
		    	}
		      
		    }
		}
		//延误险
	  if (insuranceFdiCounts.size() > 0){
			Iterator<Integer> priceIterator = insuranceFdiCounts.keySet().iterator();
		    while (priceIterator.hasNext()) {
		    	Integer price = priceIterator.next();
		    	if (insuranceFdiCounts.get(price)>0){
		    		 View itemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
		    	    typeLabel = (TextView) itemView.findViewById(R.id.mPriceTypeLabel);
			            priceLabel3 = (TextView) itemView.findViewById(R.id.mPriceLabel);
			            countLabel = (TextView) itemView.findViewById(R.id.mPriceCountLabel);
			            extraItemLabel = (TextView) itemView.findViewById(R.id.mAdditionalItemLabel);   
			            totalAmount4+=price*insuranceFdiCounts.get(price);
			            typeLabel.setText("延误险");
			            priceLabel3.setText("￥" + String.format("%d", price));
			            countLabel.setText("x" + insuranceFdiCounts.get(price) + "份");
			            extraItemLabel.setVisibility(View.INVISIBLE);
			            getPriceContainer().addView(itemView);
		    	}   
		    }
		}
	  
	  //控制快递
	  if (orderDetail.getNeedInsuranceInvoice()||orderDetail.getNeedPost()){
		  totalAmount4+=orderDetail.getReceiver().getAmount();
		  View itemView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
		  typeLabel = (TextView) itemView.findViewById(R.id.mPriceTypeLabel);
		  typeLabel.setText("快递费");
		  priceLabel3 = (TextView) itemView.findViewById(R.id.mPriceLabel);
		  priceLabel3.setText("￥"+orderDetail.getReceiver().getAmount());
		  countLabel = (TextView) itemView.findViewById(R.id.mPriceCountLabel);
		  countLabel.setText("X1份");
		  extraItemLabel = (TextView) itemView.findViewById(R.id.mAdditionalItemLabel);
		  extraItemLabel.setVisibility(View.INVISIBLE);
		  getPriceContainer().addView(itemView);
	  }
	  // These two rows show the amount already paid and the order amount. Neither is added to
	  // totalAmount4, so they inform without changing the total.
	  if (hasPaidDifference) {
          LinearLayout divider = new LinearLayout(getActivity());
          divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
          divider.setBackgroundResource(R.color.plane_divider_color);
          getPriceContainer().addView(divider);
          View accountPriceView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
          typeLabel = (TextView) accountPriceView.findViewById(R.id.mPriceTypeLabel);
          typeLabel.setText("已支付金额");
          priceLabel3 = (TextView) accountPriceView.findViewById(R.id.mPriceLabel);
          priceLabel3.setText("￥" + orderDetail.getPayAmount());
          extraItemLabel = (TextView) accountPriceView.findViewById(R.id.mAdditionalItemLabel);
          extraItemLabel.setVisibility(View.INVISIBLE);
          countLabel = (TextView) accountPriceView.findViewById(R.id.mPriceCountLabel);
          countLabel.setText("");
          getPriceContainer().addView(accountPriceView);
          View orderAmountView = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
          typeLabel = (TextView) orderAmountView.findViewById(R.id.mPriceTypeLabel);
          typeLabel.setText("订单金额");
          priceLabel3 = (TextView) orderAmountView.findViewById(R.id.mPriceLabel);
          priceLabel3.setText("￥" + orderDetail.getOrderAmount());
          extraItemLabel = (TextView) orderAmountView.findViewById(R.id.mAdditionalItemLabel);
          extraItemLabel.setVisibility(View.INVISIBLE);
          countLabel = (TextView) orderAmountView.findViewById(R.id.mPriceCountLabel);
          countLabel.setText("");
          getPriceContainer().addView(orderAmountView);
        }
    }
    /**
     * Fills ticketsPrices with truncated sale price to passenger count, and adds each passenger's
     * insurance counts to the maps under that passenger's unit price. The list parameter receives
     * either the adult or the child insured group.
     */
    private void countPassengerPrices(Map<Integer, Integer> insuranceAaiCounts,
            Map<Integer, Integer> insuranceFdiCounts, Map<String, Integer> ticketsPrices,
            List<PlaneRoundOrderDetail.PlaneRoundOrderDetailPassenger> adultInsuredPassengers) {
        for(NewGetOrderDetailEvent.Passenger passenger : adultInsuredPassengers){
            // Truncating before building the key makes "780.0" and "780.5" share the key "780".
            final String key = String.valueOf((int)Float.parseFloat(passenger.getSaleprice()));
            Integer count = ticketsPrices.get(key);
            if(count == null){
            	ticketsPrices.put(key, 1);
            }else{
            	ticketsPrices.put(key, count + 1);
            }
			// Counts add up per price: one passenger with 2 policies at 30 and another with 1 at
			// 30 leave {30=3}.
			if (passenger.getInsuranceaaicount()>0){ //航意险的分拆
				Integer priceCount=insuranceAaiCounts.get(passenger.getInsuranceaaiprice());
				if (priceCount!=null){
					insuranceAaiCounts.put(passenger.getInsuranceaaiprice(), priceCount+passenger.getInsuranceaaicount());
				}else {
					insuranceAaiCounts.put(passenger.getInsuranceaaiprice(), passenger.getInsuranceaaicount());
				}
			}
			// Delay insurance follows the same rule: a count above 0 is added to any existing
			// count at that unit price.
			if (passenger.getInsurancefdicount()>0){ //延误险的数量
				if (insuranceFdiCounts.get(passenger.getInsurancefdiprice())!=null){
					insuranceFdiCounts.put(passenger.getInsurancefdiprice(),insuranceFdiCounts.get(passenger.getInsurancefdiprice())+passenger.getInsurancefdicount() );
				}else{
					insuranceFdiCounts.put(passenger.getInsurancefdiprice(), passenger.getInsurancefdicount());
				}
			}
            
        }
    }

    /**
     * Must be called before refreshPriceDetail or onSubmitOrder, since both dereference
     * orderDetail. It also seeds totalAmount4 with the order amount, so initData can show it
     * before any rows are built.
     */
    public void setOrderDetail(PlaneRoundOrderDetail orderDetail) {
        this.orderDetail = orderDetail;
        passengers = this.orderDetail.getPassengers();
        totalAmount4=this.orderDetail.getOrderAmount();
        // True only for a partly paid order: order 1500 with 1000 paid gives true, while 1500 paid
        // or 0 paid gives false.
        if (orderDetail.getPayAmount()>0&&(orderDetail.getOrderAmount()-orderDetail.getPayAmount())>0){
        	hasPaidDifference=true;
        }else {
        	hasPaidDifference=false;
        }
        // amountLabel can still be null if this runs before the views exist; initData shows the
        // amount later in that case.
        if (amountLabel != null) {
            amountLabel.setText(orderDetail.getOrderAmount() + "");
        }
        updateStatusVisibility(this.orderDetail);
    }
    
    /**
     * Statuses 20 to 25 inclusive show the pay area and every other status hides it.
     * submitOrderRoot is dereferenced without a check, so it must already be set.
     */
    private void updateStatusVisibility(PlaneRoundOrderDetail orderDetail) {
    	int orderStatusNo = orderDetail.getOrderStatusNo();
    	// 仅在状态 20~25 时显示支付按钮区域
    	if (orderStatusNo >= 20 && orderStatusNo <= 25) {
			submitOrderRoot.setVisibility(View.VISIBLE);
		} else {
			submitOrderRoot.setVisibility(View.GONE);
		}
    }

	/**
	 * Only stored here; it is read when refreshPriceDetail chooses its analytics tag.
	 */
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * This class's addPriceItems reads fees from the order's static price and does not call this
	 * method or the three overrides below, which return zero values.
	 */
	@Override
	protected String getFuelTax(int type) {
		return "0";
	}

	@Override
	protected String getAirportFee(int type) {
		return "0";
	}

	@Override
	protected String getPassengerPrice(PlanePassenger2 passenger) {
		return "0";
	}

	@Override
	protected int getPostFee() {
		return 0;
	}

}
