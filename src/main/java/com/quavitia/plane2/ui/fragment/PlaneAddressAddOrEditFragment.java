/*
 * Fragment for adding or editing one delivery address, shown as four holder rows: name, phone,
 * region and detail. Submitting checks each row in turn. It copies the values into two objects: a
 * PlaneContact2 that is sent as JSON to "contactsoperation", and the receiver that is returned to
 * the calling activity. The region comes back from another screen through onActivityResult. The
 * server reply arrives in onEventMainThread, which closes the screen on success.
 */
package com.quavitia.plane2.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.bean.request.GenericRequestBean;
import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane.view.PlaneInputMethodView;
import com.quavitia.plane2.bean.Plane2stCheckPriceRequest;
import com.quavitia.plane2.bean.PlaneContact2;
import com.quavitia.plane2.eventbus.ContactOperationEvent;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.AbsHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneReceiverAddressLabelHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneReceiverAddressOtherEditorHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneReceiverNameEditorHolder;
import com.quavitia.plane2.ui.activity.holder.PlaneReceiverPhoneNumEditorHolder;
import com.quavitia.plane2.ui.common.RawGroupView;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 创建编辑联系人
 * 
 */
public class PlaneAddressAddOrEditFragment extends BaseFragment {
	private static final String MODE_ADD = "add";
	private static final String MODE_EDIT = "edit";

	/**
	 * Sent as the "type" request parameter. It switches to "edit" only when the arguments carry a
	 * "data" receiver.
	 */
	private String MODE = MODE_ADD;

	@InjectView(id = R.id.mBackBtn)
	private Button mBacKBtn;

	@InjectView(id = R.id.mTitleLabel)
	private TextView mTitleLabel;

	@InjectView(id = R.id.mList)
	private RawGroupView mList;

	@InjectView(id = R.id.mTipsLabel)
	private TextView mTipsLabel;

	@InjectView(id = R.id.mFooterRoot)
	private RelativeLayout mFooterRoot;
	private Button mSubmitBtn;

	private PlaneInputMethodView customInputMethodView;

	private PlaneReceiverNameEditorHolder planeReceiverNameEditorHolder;
	private PlaneReceiverPhoneNumEditorHolder planeReceiverPhoneNumEditorHolder;
	private PlaneReceiverAddressOtherEditorHolder planeReceiverAddressOtherEditorHolder;
	private PlaneReceiverAddressLabelHolder planeReceiverAddressLabelHolder;

	private Plane2stCheckPriceRequest.Plane2stReceiver receiver;

	/** 使用地区选择时的request code */
	public static final int REQUEST_ADD_SSQ = 1;

	/**
	 * Forwards a row click to the click listener of the holder at that position, when it has one.
	 */
	private AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AbsHolder holder = (AbsHolder) parent.getAdapter().getItem(position);
			View.OnClickListener onClickListener = holder.getOnClickListener();
			if (onClickListener != null) {
				onClickListener.onClick(view);
			}
		}

	};

	View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submitClick(v);
		}
	};
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};
	/**
	 * Page name attached to the analytics events sent in onResume and onPause.
	 */
	private String pagetype = "m.jipiao.orderitinerary";

	public PlaneAddressAddOrEditFragment() {
		super();
	}

	@Override
	public void initContent(Bundle savedInstanceState) {
		setLayoutResId(R.layout.fragment_plane_passenger_addoredit);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Registration lets onEventMainThread receive the ContactOperationEvent reply to the
		// submit.
		EventBus.getDefault().register(this);
		setContentFootView(R.layout.view_plane_passenger_footer);

		InjectUtil.inject(this);
		Bundle bundle = getArguments();
		// Edit mode reuses the passed receiver object, so submitClick writes the changes into that
		// same instance.
		if (bundle != null && bundle.get("data") != null) {
			MODE = MODE_EDIT;
			mTitleLabel.setText("编辑配送地址");
			receiver = (Plane2stCheckPriceRequest.Plane2stReceiver) bundle.get("data");
		} else {
			mTitleLabel.setText("添加配送地址");
			MODE = MODE_ADD;
			receiver = new Plane2stCheckPriceRequest.Plane2stReceiver();
		}
		mTipsLabel.setVisibility(View.GONE);

		planeReceiverNameEditorHolder = new PlaneReceiverNameEditorHolder();// 收件人姓名
		planeReceiverPhoneNumEditorHolder = new PlaneReceiverPhoneNumEditorHolder();// 手机号
		planeReceiverAddressOtherEditorHolder = new PlaneReceiverAddressOtherEditorHolder();// 详细地址
		planeReceiverAddressLabelHolder = new PlaneReceiverAddressLabelHolder();// 地区

		// The region row gets the whole receiver, because it shows province, city and county
		// together.
		planeReceiverNameEditorHolder.setData(receiver.getName());
		planeReceiverPhoneNumEditorHolder.setData(receiver.getPhonenum());
		planeReceiverAddressOtherEditorHolder.setData(receiver.getAddother());
		planeReceiverAddressLabelHolder.setData(receiver);

		// The order in which rows are added sets their order on screen.
		mList.addRawHolder(planeReceiverNameEditorHolder);
		mList.addRawHolder(planeReceiverPhoneNumEditorHolder);
		mList.addRawHolder(planeReceiverAddressLabelHolder);
		mList.addRawHolder(planeReceiverAddressOtherEditorHolder);
		mList.notifyDataChange();

		mSubmitBtn.setOnClickListener(submitListener);
		mBacKBtn.setOnClickListener(backClickListener);

	}

	private void setContentFootView(int viewPlanePassengerFooter) {
		// 初始化
		View view = View.inflate(getActivity(), viewPlanePassengerFooter, null);
		// The submit button lives in the inflated footer, not the injected layout, so it is looked
		// up here. It must be set before initData attaches its listener.
		mSubmitBtn = (Button) view.findViewById(R.id.mSubmitBtn);
		// 设置布局参数
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		mFooterRoot.addView(view);
	}

	/**
	 * Each row is checked in order: name, phone, detail address, then region. Any refreshData that
	 * returns false ends the submit at that point, before a request is sent. Rows that pass have
	 * already been copied into planeContact2 and receiver.
	 */
	public void submitClick(View v) {
		PlaneContact2 planeContact2 = new PlaneContact2();
		if(!planeReceiverNameEditorHolder.refreshData()){
			return;
		} 
		planeContact2.setName(planeReceiverNameEditorHolder.getData());
		receiver.setName(planeReceiverNameEditorHolder.getData());
		
		if(!planeReceiverPhoneNumEditorHolder.refreshData()){
			return;
		} 
		planeContact2.setPhonenum(planeReceiverPhoneNumEditorHolder.getData());
		receiver.setPhonenum(planeReceiverPhoneNumEditorHolder.getData());
		
		// 地区
		ArrayList<PlaneContact2.Address> addresss = new ArrayList<>();
		PlaneContact2.Address address = new PlaneContact2.Address();
		addresss.add(address);
		planeContact2.setAddress(addresss);

		if(!planeReceiverAddressOtherEditorHolder.refreshData()){
			return;
		} 
		address.setAddother(planeReceiverAddressOtherEditorHolder.getData());
		receiver.setAddother(planeReceiverAddressOtherEditorHolder.getData());
		
		if(!planeReceiverAddressLabelHolder.refreshData()){
			return;
		} 
		Plane2stCheckPriceRequest.Plane2stReceiver tmpHolderData = planeReceiverAddressLabelHolder.getData();
		// A region without a city also aborts the submit, even if the region row itself reported
		// success.
		if(tmpHolderData==null || TextUtils.isEmpty(tmpHolderData.getAddshi())){
			return;
		}
		address.setAddsheng(tmpHolderData.getAddsheng());
		receiver.setAddsheng(tmpHolderData.getAddsheng());
		address.setAddshi(tmpHolderData.getAddshi());
		receiver.setAddshi(tmpHolderData.getAddshi());
		address.setAddxian(tmpHolderData.getAddxian());
		receiver.setAddxian(tmpHolderData.getAddxian());
		// The region code is sent as the postcode in the payload only; receiver does not get it.
		address.setPostcode(tmpHolderData.getRegioncode());
		
		// Builds the one-line display address from the region holder's data as city, then county,
		// then detail. For example, "A" + "B" + "C" gives "ABC".
		receiver.setAddress(tmpHolderData.getAddshi()+tmpHolderData.getAddxian()+tmpHolderData.getAddother());

		GenericRequestBean<PlaneContact2> baseRequestBean = new GenericRequestBean<PlaneContact2>();
		baseRequestBean.setValue(planeContact2);
		// This progress message stays up until hideLoading runs in onEventMainThread.
		showMessage("正在提交行程单邮寄地址信息");
		Gson gson = new Gson();

		// Only planeContact2 is serialised here; the JSON goes in the "content" form field below.
		String json = gson.toJson(planeContact2,
				new TypeToken<PlaneContact2>() {
				}.getType());

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", MODE);

		Map<String, String> mapEntity = new HashMap<String, String>();
		mapEntity.put("content", json);
		// The reply is typed as ContactOperationEvent, which is the event this fragment handles in
		// onEventMainThread.
		HttpExecutor.getInstance().postFormParams(getActivity(),
				"contactsoperation", requestParams, mapEntity,
				ContactOperationEvent.class, null, this);
	}


	/**
	 * An apiCode of 10000 counts as success and returns the updated receiver under "data" with
	 * RESULT_OK. Any other code leaves the screen open and shows the server message, if there is
	 * one, so the user can retry.
	 */
	public void onEventMainThread(ContactOperationEvent event) {
		hideLoading();
		if (event.getApiCode() == 10000) {
			Intent i = new Intent();
			i.putExtra("data", receiver);
			getActivity().setResult(Activity.RESULT_OK, i);
			getActivity().finish();
		} else {
			if (!TextUtils.isEmpty(event.getMsg())) {
				ToastUtils.makeToast(event.getMsg()).show();
			}
		}
	}


	/**
	 * When the region picker returns, it writes province, city and county into receiver. Passing
	 * receiver back to the region row then refreshes what the row displays.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ADD_SSQ && resultCode == Activity.RESULT_OK && data != null) {
			// 选中数据,然后重置viewholder里面的值,并set进viewHolder
			receiver.setAddsheng(data.getStringExtra("params_sheng"));
			receiver.setAddshi(data.getStringExtra("params_shi"));
			receiver.setAddxian(data.getStringExtra("params_xian"));
			planeReceiverAddressLabelHolder.setData(receiver);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		// Sends analytics events when the page is entered and when it is left.
		KxMobclickAgent.onEvent(pagetype, "add_adress_in");
		super.onResume();
	}

	@Override
	public void onPause() {
		KxMobclickAgent.onEvent(pagetype, "add_adress_exit");
		super.onPause();
	}

}
