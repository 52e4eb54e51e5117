/*
 * Clickable banner that sends a page-tracking event on tap, then opens PlaneSafeDialogActivity
 * with the page type as an extra. The event is chosen from the page type and the event string set
 * beforehand, so setPagetype and setEventStr must be called before the tap. With neither set, no
 * event is sent, but the dialog still opens when there is a current activity.
 */
package com.quavitia.plane2.ui.activity.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.ui.activity.dialog.PlaneSafeDialogActivity;
import com.quavitia.dalritec.plane.R;

public class PlaneSafeTipsView extends LinearLayout {
	private String pagetype;
	private String eventStr;

	public PlaneSafeTipsView(Context context,  AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
        View view = View.inflate(getContext(), R.layout.view_plane_main_search_tips, null);
        this.addView(view);
        
        view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the four listed page types send an event here. The order-detail page sends
				// eventStr itself, and only when it is non-empty.
				if (!TextUtils.isEmpty(pagetype)) {
					if (pagetype.equals("m.jipiao.homepage")) {//首页增加banner
						AnalystManager.trackPage("m.jipiao.homepage", "homepage_click_Securitysystembanner");
					}else if(pagetype.equals("m.jipiao.form")){//表单页增加banner
						AnalystManager.trackPage("m.jipiao.form", "formpage_Securitysystembanner");
					}else if(pagetype.equals("m.jipiao.pay")){//支付页增加banner
						AnalystManager.trackPage("m.jipiao.pay", "suretopay_Securitysystembanner");
					}else if(pagetype.equals("m.jipiao.orderdetail")&&!TextUtils.isEmpty(eventStr)){//订单页banner
						AnalystManager.trackPage("m.jipiao.orderdetail", eventStr);
					}
				}
				// This check skips pagetype m.jipiao.form, whose form event the branch above
				// already sends.
				if(!TextUtils.isEmpty(eventStr) && !"m.jipiao.form".equals(pagetype)){
					if (eventStr.equals("formpage_Securitysystembanner")) {
						AnalystManager.trackPage("m.jipiao.form", eventStr);
					}
				}
				
				// The intent is built with the application context but started from the current
				// activity. If there is no current activity, the tap ends without opening the
				// dialog.
				Intent intent = new Intent(AppContextUtils.getAppContext(),PlaneSafeDialogActivity.class);
				intent.putExtra("pagetype",pagetype);
				if (AppContextUtils.getCurrentActivity() == null) {
					return;
				}
				AppContextUtils.getCurrentActivity().startActivity(intent);
			}
		});
		
	}
	/**
	 * 设置页面类型
	 * @param pagetype
	 */
	public void setPagetype(String pagetype) {
		this.pagetype = pagetype;
	}
	/**
	 * banner 点击事件触发
	 * @param eventStr
	 */
	public void setEventStr(String eventStr) {
		this.eventStr = eventStr;
	}
	
	
}
