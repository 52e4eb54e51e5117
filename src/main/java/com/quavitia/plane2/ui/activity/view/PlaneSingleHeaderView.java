/*
 * Header card for a one-way flight that fills its text fields from an order detail. Each
 * constructor inflates the layout and injects the annotated TextView fields. bindOrderDetail then
 * formats the date, flight number, cities, times, stops, duration, airports and any code-share
 * flight into those fields.
 */
package com.quavitia.plane2.ui.activity.view;

import android.content.Context;
import net.duohuo.dhroid.ioc.InjectUtil;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.bean.PlaneFlight2;
import com.quavitia.plane2.eventbus.NewGetOrderDetailEvent;
import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 
 * @desc 单程机票简要信息显示
 */
public class PlaneSingleHeaderView extends RelativeLayout {
	
	private LinearLayout contentView;
	
    @InjectView(id = R.id.dateFlightNo)
    private TextView dateFlightNoView;
    
    @InjectView(id = R.id.departCity)
    private TextView departCityView;
    
    @InjectView(id = R.id.arriveCity)
    private TextView arriveCityView;
	
    @InjectView(id = R.id.departTime)
    private TextView departTimeView;
    
    @InjectView(id = R.id.arriveTime)
    private TextView arriveTimeView;
    
    @InjectView(id = R.id.duringTime)
    private TextView duringTimeView;
    
    @InjectView(id = R.id.departAirport)
    private TextView departAirportView;
    
    @InjectView(id = R.id.arriveAirport)
    private TextView arriveAirportView;
    
    @InjectView(id = R.id.realFlightNo)
    private TextView realFlightNoView;
    
    @InjectView(id = R.id.duringCity)
    private TextView duringCityView;
    
    public PlaneSingleHeaderView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    public PlaneSingleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    public PlaneSingleHeaderView(Context context) {
        super(context);
        initView();
    }
    
	private void initView() {
        contentView = (LinearLayout) View.inflate(getContext(), R.layout.view_plane_single_header, null);
        this.addView(contentView);
        
        // Nothing else assigns the @InjectView fields, so bindOrderDetail depends on this call,
        // which all three constructors make through initView.
        InjectUtil.inject(this);
	}
	
	/**
	 * 绑定数据
	 */
	public void bindOrderDetail(NewGetOrderDetailEvent.PlaneOrderDetail orderInfo){
	    // flightinfo, its flight time, airport, station and city values, and getStaticprice() are
	    // dereferenced without null checks, so they must be present.
	    NewGetOrderDetailEvent.Flight flightinfo = orderInfo.getFlightinfo();

        String formatDate = DateUtils.formatDate(flightinfo.getFormatDate(), DateUtils.PATTERN_DATE);
        String weekString = DateUtils.formatWeek(flightinfo.getFormatDate(), DateUtils.PATTERN_DATE, DateUtils.PATTERN_WEEK);
        
        // The text has the form: week, a space, the date, " | ", the flight number, a space, then
        // the seat space.
        dateFlightNoView.setText(weekString + " " + formatDate + " | " + flightinfo.getFn() + " " + orderInfo.getStaticprice().getSeatspace());
        departCityView.setText(flightinfo.getDepart());
        arriveCityView.setText(flightinfo.getArrive());
		
        departTimeView.setText(flightinfo.getDeparttime());
        arriveTimeView.setText(flightinfo.getArrivetime());
        String stop = "经停";
        // Each stop city is appended after a hyphen, so stops A and B give "经停-A-B".
        if(flightinfo.getStops()!=null&&flightinfo.getStops().size()>0){
        	for(PlaneFlight2.DuringCity city :flightinfo.getStops()){
            	stop += "-"+city.getStop_city();
            }
        	duringCityView.setText(stop);
        }else{
        	// INVISIBLE keeps the stop row's space when there are no stops.
        	duringCityView.setVisibility(View.INVISIBLE);
        }
        // Dropping 小 and 钟 shortens the duration text; for example, "2小时30分钟" becomes "2时30分".
        duringTimeView.setText(flightinfo.getFlighttime().replace("小", "").replace("钟", ""));
        // The city name is cut out of the airport name and the station is appended. For example,
        // arrive "上海", airport "上海虹桥" and station "T2" give "虹桥T2".
        arriveAirportView.setText(flightinfo.getArriveairport().replace(flightinfo.getArrive(), "") + flightinfo.getArrivestation());
        departAirportView.setText(flightinfo.getDepartairport().replace(flightinfo.getDepart(), "") + flightinfo.getDepartstation());
        
        // A code-share flight shows the flight actually flown. Otherwise the row is removed from
        // the layout with GONE.
        if (!TextUtils.isEmpty(flightinfo.getSharefn())) {
			realFlightNoView.setText("实际乘坐" + flightinfo.getSharefn());
		}else{
			realFlightNoView.setVisibility(View.GONE);
		}
	}
	

}
