/*
 * Drives the itinerary reimbursement section of the order form, in which a checkbox reveals the
 * express type, mailing address and express fee rows. Three flags decide which express-type keys
 * the picker offers and which one is the default: OTA express support, OTA reimbursement support
 * and whether any passenger bought insurance. The first price check callback and the passenger
 * list callback update these flags, and each then recomputes the default and refreshes. Tapping
 * the address row registers on EventBus and fetches the contact list. The result opens the address
 * manager for picking or adding an address. A later express price event updates the amount and
 * reports it through IExpressPriceListener.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.Plane1stCheckPrice;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequestBase;
import com.quavitia.plane2.bean.PlaneContact2;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.ui.activity.PlaneAddressManagerActivity;
import com.quavitia.plane2.ui.activity.PlaneContactManagerActivity;
import com.quavitia.plane2.eventbus.GetContactsListEvent;
import com.quavitia.plane2.eventbus.GetExpressPriceEvent;
import com.quavitia.plane2.module.checkprice.PlaneOrderManager;
import com.quavitia.plane2.module.checkprice.Plane1stCheckPriceModule;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 行程单报销
 */

public class PlaneCommitOrderReimbursementHolder extends AbsHolder<Plane2stCheckPriceRequestBase.Plane2stReceiver>
        implements Plane1stCheckPriceModule.Plane1stCheckPriceListener,View.OnClickListener,PlaneCommitOrderFillPassengerHolder.IPassengerSizeListener{

    /**
     * Its change listener shows or hides the detail rows and recomputes the default; its click
     * listener only logs analytics.
     */
    @InjectView(id = R.id.mRevicerCheckBox)
    private CheckBox mRevicerCheckBox;
    @InjectView(id = R.id.mReimbursementInfoRoot)
    private LinearLayout mReimbursementInfoRoot;

    @InjectView(id = R.id.mExpressTypeRoot)
    private LinearLayout mExpressTypeRoot;
    @InjectView(id = R.id.mExpressTypeLabel)
    private TextView mExpressTypeLabel;

    @InjectView(id = R.id.mExpressAddressRoot)
    private LinearLayout mExpressAddressRoot;
    @InjectView(id = R.id.mExpressAddressLabel)
    private TextView mExpressAddressLabel;
    @InjectView(id = R.id.mExpressAddressImageViewRightIcon)
    private ImageView mExpressAddressImageViewRightIcon;
    @InjectView(id = R.id.mExpressAddressRootRL)
    private RelativeLayout mExpressAddressRootRL;
    @InjectView(id = R.id.mAddressLabel)
    private TextView mAddressLabel;


    @InjectView(id = R.id.mExpressWayRoot)
    private LinearLayout mExpressWayRoot;
    @InjectView(id = R.id.mExpressWayLabel)
    private TextView mExpressWayLabel;

    @InjectView(id = R.id.mExpressWayTipsLabel)
    private TextView mExpressWayTipsLabel;

    @InjectView(id = R.id.mNoExpressTipsRoot)
    private TextView mNoExpressTipsRoot;

    /**
     * Whether the OTA supports itinerary reimbursement; true until complete1stCheckPrice reads the
     * OTA from PlaneOrderManager.
     */
    private boolean OTA_HAS_INSURANCE=true;

    /**
     * True when at least one passenger has a positive insurance count, as computed in
     * onPassengerSizeChange; reimbursement is usable only together with OTA_HAS_INSURANCE.
     */
    private boolean HAD_INSURANCE=false;



    /**
     * Whether the OTA offers express delivery; set from the first price check's express info type.
     */
    private boolean OTA_HAS_EXPRESS=true;

    private String defaultExpressType="3";

    /**
     * The key shown on the type label; each recalculation of the default overwrites it, so a
     * picker choice lasts only until the next flag change or checkbox toggle.
     */
    private String currentExpressType="3";

    private IExpressPriceListener expressPriceListener;



    @Override
    protected View init() {
        return  View.inflate(UIUtils.getContext(), R.layout.view_plane_commit_order_reimbursement, null);

    }

    @Override
    public void refreshView(Plane2stCheckPriceRequestBase.Plane2stReceiver data) {
        // A null receiver leaves every view as it was.
        if(data==null){

        }else{
            mNoExpressTipsRoot.setVisibility(OTA_HAS_EXPRESS?View.GONE:View.VISIBLE);
            // The three rows are hidden only when neither express nor reimbursement is usable, the
            // same case that makes the default key "4".
            if(!OTA_HAS_EXPRESS&&(!OTA_HAS_INSURANCE||!HAD_INSURANCE)){//不支持快递并且不支持行程单
                mExpressAddressRoot.setVisibility(View.GONE);
                mExpressTypeRoot.setVisibility(View.GONE);
                mExpressWayRoot.setVisibility(View.GONE);
            }else{
                mExpressAddressRoot.setVisibility(View.VISIBLE);
                mExpressTypeRoot.setVisibility(View.VISIBLE);
                mExpressWayRoot.setVisibility(View.VISIBLE);
            }

            mExpressTypeLabel.setText(expressTypes.get(currentExpressType));
            // An address picks the filled block, showing name, phone and address on two lines;
            // without one the placeholder label and arrow show instead.
            if(!TextUtils.isEmpty(data.getAddress())){
                mAddressLabel.setText(data.getName() + " " + data.getPhonenum() + "\n" + data.getAddress());
                mExpressAddressLabel.setVisibility(View.GONE);
                mExpressAddressImageViewRightIcon.setVisibility(View.GONE);
                mExpressAddressRootRL.setVisibility(View.VISIBLE);

            }else{
                mExpressAddressRootRL.setVisibility(View.GONE);
                mExpressAddressLabel.setVisibility(View.VISIBLE);
                mExpressAddressImageViewRightIcon.setVisibility(View.VISIBLE);
            }
            mExpressWayLabel.setText("快递（￥" + data.getAmount() + "）");
            if(expressPriceListener!=null){
                // The listener is told the checkbox state along with the amount, so its owner can
                // leave the fee out when the box is unchecked.
                expressPriceListener.onExpressPriceChange(mRevicerCheckBox.isChecked(),getData()==null?20:data.getAmount());//没有数据时默认价格20
            }
        }
    }
    /**
     * Every combination assigns a value. With express the result is "3" or "2"; without express
     * it is "1" when reimbursement is usable, otherwise "4".
     */
    private  void calculateDefaultExpressType(){
        // Example: express supported, OTA reimbursement supported, but no passenger insured, so
        // the first two branches fail and the third sets "2".
        if(OTA_HAS_EXPRESS&&OTA_HAS_INSURANCE&&HAD_INSURANCE){
            defaultExpressType="3";
        }else if(!OTA_HAS_EXPRESS&&OTA_HAS_INSURANCE&&HAD_INSURANCE){
            defaultExpressType="1";
        }else if(OTA_HAS_EXPRESS&&(!OTA_HAS_INSURANCE||!HAD_INSURANCE)){
            defaultExpressType="2";
        }else if(!OTA_HAS_EXPRESS&&(!OTA_HAS_INSURANCE||!HAD_INSURANCE)){
            defaultExpressType="4";
        }
        // The current key is reset to the new default on every recalculation.
        currentExpressType=defaultExpressType;
    }
    public void setCurrentExpressType(String expressType){
        this.currentExpressType=expressType;
    }
    @Override
    protected void initView() {
        // Both OTA flags start optimistic until the first price check reports otherwise.
        OTA_HAS_INSURANCE=true;//默认支持行程单报销
        OTA_HAS_EXPRESS=true;//默认支持快递
        mExpressWayTipsLabel.setVisibility(View.GONE);

        // The map must exist before any refreshView, which looks up the label text in it.
        initExpressTypes();
        calculateDefaultExpressType();

        mRevicerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mReimbursementInfoRoot.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                calculateDefaultExpressType();
                refreshView();
            }
        });
        // Registering the click listener as well does not replace the change listener; the click
        // only logs the event.
        mRevicerCheckBox.setOnClickListener(this);

        //首次布局完成后取消选中
        mRevicerCheckBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRevicerCheckBox.setChecked(false);
                // The listener removes itself, so the uncheck runs once. The change listener then
                // hides the detail rows and refreshes.
                mRevicerCheckBox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mExpressTypeRoot.setOnClickListener(this);
        mExpressAddressRoot.setOnClickListener(this);


        // An empty receiver is set so that getData is never null, which the filter, the price
        // event and the address screen rely on.
        Plane2stCheckPriceRequestBase.Plane2stReceiver plane2stReceiver=new Plane2stCheckPriceRequestBase.Plane2stReceiver();
        setData(plane2stReceiver);
    }
    private ArrayMap<String,String> expressTypes;
    /**
     * A fresh copy of the static EXPRESSTYPE map, so the removals in onClick never touch the
     * shared map and each tap starts from the full set.
     */
    private void initExpressTypes(){
        expressTypes=new ArrayMap<>();
        Iterator<String> iterator= Plane2stCheckPriceRequestBase.Plane2stReceiver.EXPRESSTYPE.keySet().iterator();
        while(iterator.hasNext()){
            String key=iterator.next();
            expressTypes.put(key,Plane2stCheckPriceRequestBase.Plane2stReceiver.EXPRESSTYPE.get(key));
        }
    }

    @Override
    public void complete1stCheckPrice(int apicode, Plane1stCheckPrice plane1stCheckPrice) {
        // Only codes 10000 and 50001 update the flags; any other code keeps the previous values.
        if(apicode==10000||apicode==50001){
            OTA_HAS_EXPRESS=plane1stCheckPrice.getOta().getExpressinfo().getType()==1;//是否支持快递
            // Reimbursement support is read from the OTA held by PlaneOrderManager, not from the
            // price check result.
            OTA_HAS_INSURANCE=PlaneOrderManager.getInstance().getOTA().supportInsurance();//是否支持行程单报销
            calculateDefaultExpressType();
            refreshView();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mRevicerCheckBox:
                KxMobclickAgent.onEvent(PlaneContactManagerActivity.pagetype,"formpage_Reimbursement");
                break;
            case R.id.mExpressTypeRoot:
                KxMobclickAgent.onEvent(PlaneContactManagerActivity.pagetype,"formpage_deliveryType");
                // Example: no express and no insured passenger removes "3" and "2", then "3" and
                // "1", leaving only "4" in the picker.
                initExpressTypes();
                if(!OTA_HAS_EXPRESS){
                    expressTypes.remove("3");
                    expressTypes.remove("2");
                }
                if(!OTA_HAS_INSURANCE||!HAD_INSURANCE){
                    expressTypes.remove("3");
                    expressTypes.remove("1");
                }
                if(expressTypes.size()>=1){
                    PickerDialogs.createPickerDialog(expressTypes, new PickerDialogs.ItemSelectedListener<String>() {
                        @Override
                        public void onItemSelected(String expressType) {
                            // The choice becomes the current key without recomputing the default.
                            setCurrentExpressType(expressType);
                            refreshView();
                        }
                    }, currentExpressType).show();
                }
                break;
            case R.id.mExpressAddressRoot:
                KxMobclickAgent.onEvent(PlaneContactManagerActivity.pagetype,"formpage_deliveryAdress");
                // The loading indicator is hidden again in
                // onEventMainThread(GetContactsListEvent).
                UIUtils.showLoadingProgress("正在查询行程单邮寄地址");
                //不允许重复注册订阅者
                if (!EventBus.getDefault().isRegistered(this)){
                    EventBus.getDefault().register(this);
                }
                // The contact list result arrives as a GetContactsListEvent through EventBus,
                // which is why registration comes first.
                HttpExecutor.getInstance().getSticky(UIUtils.getContext(), "getcontactslist", null, GetContactsListEvent.class, null, this);
                break;
        }
    }

    @Override
    public boolean refreshData(){
        // onFilter returning true means the data is rejected, after it has already shown its
        // toast; super is then skipped.
        if(onFilter(getData())){
            return false;
        }
        return super.refreshData();
    }

    public boolean isVisiable(){
        // Reports the checkbox state, not the visibility of any view.
        return mRevicerCheckBox.isChecked();
    }

    public void setVisiable(boolean isCheck){
        mRevicerCheckBox.setChecked(isCheck);
    }

    @Override
    public boolean onFilter(Plane2stCheckPriceRequestBase.Plane2stReceiver data) {
        // A receiver without an address always blocks submission; only one with an address goes on
        // to the inherited filter.
        if(data!=null&&!TextUtils.isEmpty(data.getAddress())){
            return super.onFilter(data);
        }else{
            ToastUtils.makeToast("请选择行程单邮寄地址！").show();
            return true;
        }

    }

    /**
     * Unregistering first means only one result is handled per tap of the address row.
     */
    public void onEventMainThread(final GetContactsListEvent event) {
        //注销事件总线
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        UIUtils.getForegroundActivity().hideLoading();//隐藏正在查询行程单邮寄地址
        // On 10000 any contact with a non-empty address list picks mode 0 and request code 6 and
        // passes the current receiver; otherwise mode 1 and code 7 open address entry.
        if(event.getApiCode()==10000){
            boolean hasAddress=false;
            for (PlaneContact2 tmp: event.getData()){
                if(tmp.getAddress()!=null&&tmp.getAddress().size()>0){
                    hasAddress=true;
                    break;
                }
            }
            Intent i=new Intent(UIUtils.getForegroundActivity(),PlaneAddressManagerActivity.class);
            i.putExtra("mode",hasAddress?0:1);
            if(getData()!=null&&hasAddress){
                Bundle bundle=new Bundle();
                bundle.putSerializable("data", getData());
                i.putExtra("data",bundle);
            }
            // 有地址时选择已有地址，否则新增地址
            UIUtils.getForegroundActivity().startActivityForResult(i, hasAddress ? 6 : 7);
        }else if(event.getApiCode()==10001){
            Intent i=new Intent(UIUtils.getForegroundActivity(),PlaneAddressManagerActivity.class);
            i.putExtra("mode",1);
            UIUtils.getForegroundActivity().startActivityForResult(i, 7);
        }
    }
    /**
     * This handler also unregisters, so whichever event arrives first ends the subscription.
     */
    public void onEventMainThread( GetExpressPriceEvent event) {
        //注销事件总线
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if(event.getApiCode()==10000){
            // The amount is replaced only on code 10000; refreshView then redraws the fee and
            // notifies the price listener.
            if(getData()!=null){
                getData().setAmount(event.getData().getPrice());
                refreshView();
            }

        }
    }
    public interface IExpressPriceListener{
        public void onExpressPriceChange(boolean isReceive,int price);
    }

    public void setExpressPriceListener(IExpressPriceListener expressPriceListener){
        this.expressPriceListener=expressPriceListener;
    }

    /**
     * Any non-null receiver replaces the held data; the views are not refreshed here.
     */
    public void addAddress(Plane2stCheckPriceRequestBase.Plane2stReceiver data){
        if(data!=null){
            if(getData()==null){
                mData=data;
            }else{
                mData=data;
            }
        }
    }

    @Override
    public void onPassengerSizeChange(List<PlanePassenger2> passenge) {

        // No passengers means no insurance, which removes reimbursement from the options.
        if(passenge==null||passenge.size()==0){
            HAD_INSURANCE=false;
        }
        else{
            boolean hadInsurance=false;
            for (PlanePassenger2 tmp:passenge){
                // Negative counts are clamped to zero, e.g. counts -1 and 2 give 0 + 2 = 2, which
                // marks the passenger as insured.
                int temp=Math.max(tmp.getInsuranceaaicount(),0) + Math.max(tmp.getInsurancefdicount(),0);
                if(temp>0){
                    hadInsurance=true;
                    break;
                }
            }
            HAD_INSURANCE=hadInsurance;
        }
        // Each passenger change recomputes the default, which also resets the user's picked type.
        calculateDefaultExpressType();
        refreshView();
    }

    /**
     * 用于获取是否选择了行程单报销，并且带有行程单报销或者快递选项
     */
    public boolean getEnabled(){
        // Example: checked, no express, OTA supports reimbursement but no passenger insured gives
        // false.
        return isVisiable()?(OTA_HAS_EXPRESS||(OTA_HAS_INSURANCE&&HAD_INSURANCE))?true:false:false;
    }
}
