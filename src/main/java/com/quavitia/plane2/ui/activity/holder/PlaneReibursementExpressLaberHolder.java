/*
 * Manages the itinerary-reimbursement block of an order: which delivery type applies and where
 * documents are sent. initView copies the delivery-type table, starts a receiver bean with a type
 * chosen from two flags, and stores it. initStatus later replaces those flags, recomputes the type
 * on the stored bean and redraws. The address row loads contacts over HTTP, and the reply arrives
 * on EventBus in onEventMainThread, which opens the address screen in select or add mode. The
 * chosen address comes back through addAddress, and refreshData/onFilter block the order until an
 * address is set.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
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
import java.util.Iterator;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 乘客信息模块
 * 行程报销
 */
@SuppressWarnings("unused")
public class PlaneReibursementExpressLaberHolder extends AbsHolder<Plane2stCheckPriceRequestBase.Plane2stReceiver> implements View.OnClickListener{
	
	@InjectView(id = R.id.mNoExpressTipsRoot)
	private TextView mNoExpressTipsRoot;
	
	@InjectView(id = R.id.mExpressTypeRoot)
	private LinearLayout mExpressTypeRoot;
	@InjectView(id = R.id.mExpressAddressRoot)
	private LinearLayout mExpressAddressRoot;
	@InjectView(id = R.id.mExpressTypeLabel)
	private TextView mExpressTypeLabel;
	@InjectView(id = R.id.mExpressAddressLabel)
	private TextView mExpressAddressLabel;
	@InjectView(id = R.id.mExpressAddressRootRL)
	private RelativeLayout mExpressAddressRootRL;
	@InjectView(id = R.id.mAddressLabel)
	private TextView mAddressLabel;
	@InjectView(id = R.id.mExpressWayRoot)
	private LinearLayout  mExpressWayRoot;
	@InjectView(id = R.id.mExpressAddressImageViewRightIcon)
	private ImageView mExpressAddressImageViewRightIcon;
	@InjectView(id = R.id.mExpressWayLabel)
	private TextView mExpressWayLabel;
	

    /**
     * Order state passed to initStatus; "20" or "21" labels the delivery as prepaid express, and
     * any other value labels it express paid on delivery.
     */
    private String order_state;
    
	String pagetype="m.jipiao.orderitinerary";
	SimpleDateFormat dateFormate=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Holder-local copy of EXPRESSTYPE; onClick removes keys from it and never adds them back, so
	 * removed options stay gone until initView rebuilds the copy.
	 */
	private ArrayMap<String, String> expressTypes;
	// 是否可以选择快递
	private boolean OTA_HAS_EXPRESS = true;
	// 是否选择了保险
	private boolean HAD_INSURANCE = false;

	@Override
	protected View init() {
		View view=View.inflate(UIUtils.getContext(), R.layout.view_plane_commit_order_reimbursement, null);
		return view;
	}
	
	@Override
	protected void initView() {
		// Both flags start true, so until initStatus runs the default delivery type is "3".
		HAD_INSURANCE = true;
		OTA_HAS_EXPRESS = true;
		expressTypes=new ArrayMap<String, String>();
		Iterator<String> iterator=Plane2stCheckPriceRequestBase.Plane2stReceiver.EXPRESSTYPE.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			expressTypes.put(key, Plane2stCheckPriceRequestBase.Plane2stReceiver.EXPRESSTYPE.get(key));
		}
		mExpressTypeRoot.setOnClickListener(this);
		mExpressAddressRoot.setOnClickListener(this);
		
		Plane2stCheckPriceRequestBase.Plane2stReceiver bean = new Plane2stCheckPriceRequestBase.Plane2stReceiver();
		setExpressType(bean);
		setData(bean);
	}
	
	/**
	 * Picks the default type from the two flags: both give "3", insurance only gives "1", express
	 * only gives "2", and neither gives "4". These match the keys onClick keeps for each flag
	 * combination.
	 */
	private void setExpressType(Plane2stCheckPriceRequestBase.Plane2stReceiver bean) {
		if(OTA_HAS_EXPRESS && HAD_INSURANCE){
			bean.setExpressType("3");	
		}else if(HAD_INSURANCE){
			bean.setExpressType("1");	
		}else if(OTA_HAS_EXPRESS){
			bean.setExpressType("2");
		}else{//既无保险也无快递
			bean.setExpressType("4");
		}
	}
	
	/**
	 * 报销模块也是通过initStatus方法,设置本类中的几个标志位.
	 * 1.快递类型选项时,判断是否有保险,是否要进行行程单邮寄
	 * 2.ota报销
	 */
	public void initStatus(String order_state, boolean hadInsurance, boolean ota_has_express) {
		this.order_state = order_state;
		HAD_INSURANCE=hadInsurance;
		OTA_HAS_EXPRESS=ota_has_express;
		
		// Works on the bean already stored, so initView must have run; the bean's expressType is
		// overwritten, including one the user picked earlier.
		Plane2stCheckPriceRequestBase.Plane2stReceiver bean =getData();
		setExpressType(bean);
		refreshView();
	}

	@Override
	public void refreshView(Plane2stCheckPriceRequestBase.Plane2stReceiver data) {
		if (data!=null) {
			// The no-express notice and the delivery rows depend on the flags, not on the bean's
			// contents.
			mNoExpressTipsRoot.setVisibility(OTA_HAS_EXPRESS ? View.GONE: View.VISIBLE);
		    // With neither express nor insurance, all three delivery rows are hidden and only the
		    // notice can show.
		    if(OTA_HAS_EXPRESS==false&&HAD_INSURANCE==false){
		    	mExpressAddressRoot.setVisibility(View.GONE);
		    	mExpressTypeRoot.setVisibility(View.GONE);
		    	mExpressWayRoot.setVisibility(View.GONE);
		    }else{
		    	mExpressAddressRoot.setVisibility(View.VISIBLE);
		    	mExpressTypeRoot.setVisibility(View.VISIBLE);
		    	mExpressWayRoot.setVisibility(View.VISIBLE);
		    }
			// A non-empty address shows the name, phone and address block and hides the
			// placeholder label and arrow; an empty address shows the reverse.
			if (!TextUtils.isEmpty(data.getAddress())) {
				mAddressLabel.setText(data.getName()+" "+data.getPhonenum()+"\n"+data.getAddress());
				mExpressAddressLabel.setVisibility(View.GONE);
				mExpressAddressImageViewRightIcon.setVisibility(View.GONE);
				mExpressAddressRootRL.setVisibility(View.VISIBLE);
			} else {
				mExpressAddressRootRL.setVisibility(View.GONE);
				mExpressAddressLabel.setVisibility(View.VISIBLE);
				mExpressAddressImageViewRightIcon.setVisibility(View.VISIBLE);
				
			}
			mExpressTypeLabel.setText(Plane2stCheckPriceRequestBase.Plane2stReceiver.EXPRESSTYPE.get(data.getExpressType()));
			if(!TextUtils.isEmpty(data.getAddress())){
				mAddressLabel.setText(data.getName()+" "+data.getPhonenum()+"\n"+data.getAddress());
			}else{
				mAddressLabel.setText("请选择");
			}
			if (order_state!=null) {
				// When order_state is null, the delivery-way label keeps whatever text it had.
				mExpressWayLabel.setText((order_state.equals("20")||order_state.equals("21")?"快递":"快递到付"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mExpressTypeRoot:
			KxMobclickAgent.onEvent(pagetype, "Reimbursement_deliveryType");
			// Keys "2" and "3" need express service, and keys "1" and "3" need insurance. For
			// example, with insurance and no express, "2" and "3" are removed, leaving "1" plus
			// any other keys EXPRESSTYPE holds.
			if (!OTA_HAS_EXPRESS) {
				//如果ota没有快递服务
				expressTypes.remove("3");
				expressTypes.remove("2");
			}
			if (!HAD_INSURANCE) {
				//如果没有保险,ota提供的有快递服务
				expressTypes.remove("3");
				expressTypes.remove("1");
			}
			// The picker opens only if at least one option is left, preselected with the current
			// type.
			if (expressTypes.size()>=1) {
				PickerDialogs.createPickerDialog(expressTypes, new PickerDialogs.ItemSelectedListener<String>() {

					@Override
					public void onItemSelected(String expressType) {
						getData().setExpressType(expressType);
						refreshView();
					}
				}, getData().getExpressType()).show();
			}
			break;
		case R.id.mExpressAddressRoot:
			KxMobclickAgent.onEvent(pagetype, "Reimbursement_deliveryAdress");
			UIUtils.showLoadingProgress("正在查询配送地址");
			// Registers only once, so repeated taps before a reply do not register the holder
			// twice; onEventMainThread undoes the registration.
			if(!EventBus.getDefault().isRegistered(this)){
				EventBus.getDefault().register(this);
				}
			// The reply is delivered as a GetContactsListEvent to onEventMainThread below.
			HttpExecutor.getInstance().getRequest(UIUtils.getContext(),"getcontactslist",null, GetContactsListEvent.class, null, this);
			break;
		default:
			break;
		}
	}
	
	/*查询联系人的通信包bean*/
	public void onEventMainThread(GetContactsListEvent event) {
		// Unregisters on the first reply, so later contact-list events do not reach this holder
		// until the address row is tapped again.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this); //注销EventBus
		}
        
        BaseActivity currentActivity = UIUtils.getForegroundActivity();
        currentActivity.hideLoading(); //隐藏加载动画
        
        
        ArrayList<ContactModel> list = null;
        boolean existAddress = false;
        // Contacts are built only on API code 10000 with a non-empty list; in any other case
        // existAddress stays false and the add screen opens.
        if (event.getApiCode() == 10000 && event.getData()!=null && event.getData().size()>0) { //联系人不为空，检查有没有地址
        	list = new ArrayList<ContactModel>();
        	ArrayList<PlaneContact2> contactsList = event.getData();
        	for (PlaneContact2 passenger : contactsList) {
        		ContactModel model = new ContactModel(passenger,true);
        		list.add(model);
        		// One contact with at least one address is enough to open the select screen with
        		// the whole list.
        		if (model.getAddresses()!=null && model.getAddresses().size()>0) {
    				existAddress = true;
    				
    			}
			}
		}
        
        
        if (existAddress) { //有地址，打开地址选择页面
        	// Passes the current receiver as a contact model so the select screen gets the current
        	// receiver.
        	ContactModel currentPassenger = getData().toContactModel();
        	PlaneAddressManagerActivity.startSelectForResult(currentActivity, currentPassenger, list);
		}else{ //没有地址，打开添加收货地址页面
    		PlaneAddressManagerActivity.startAddForResult(currentActivity);
		}
	}
	
	
	public void addAddress(Plane2stCheckPriceRequestBase.Plane2stReceiver data) {
		
		// A null result, for example from a cancelled selection, leaves the stored receiver
		// unchanged.
		if(data!=null){
			if (getData() == null) {
				setData(data);
			}else{
				//保留当前选择的快递类型
				data.setExpressType(getData().getExpressType());
				setData(data);
			}
		}
		
		
	}

	@Override
	public boolean refreshData() {
		// Returns true only when onFilter lets the receiver through.
		return !onFilter(getData());
	}

	@Override
	public boolean onFilter(Plane2stCheckPriceRequestBase.Plane2stReceiver data) {
		// A missing receiver or an empty address rejects the order and shows a toast asking the
		// user to choose a delivery address.
		if(data==null || TextUtils.isEmpty(data.getAddress())){
			ToastUtils.makeToast("请选择配送地址！").show();
			return true;
		}
		return false;
	}
}
