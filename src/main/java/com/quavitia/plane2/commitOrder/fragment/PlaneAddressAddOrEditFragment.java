/*
 * Shows a form that adds a delivery address, or in mode 2 edits the contact passed in the
 * arguments, built from four holders in a RawGroupView. On submit the holders are checked in a
 * fixed order, and each passing value is copied into the shared contact; the checks themselves
 * live in the holders. A complete form sets cacheMap "submit" to "start" and posts the contact as
 * JSON to "contactsoperation", and the ContactOperationEvent handler sets it to "end". cacheMap
 * and contact are saved with the instance state, so onStart in a recreated fragment resends an
 * interrupted submit. On success the contact goes back to the calling activity, which then
 * finishes.
 */
package com.quavitia.plane2.commitOrder.fragment;

import android.app.Activity;
import net.duohuo.dhroid.ioc.InjectUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.PlaneContact2;
import com.quavitia.plane2.commitOrder.holder.AddressHolder;
import com.quavitia.plane2.commitOrder.holder.CityHolder;
import com.quavitia.plane2.commitOrder.holder.PhoneHolder;
import com.quavitia.plane2.commitOrder.holder.ReceiverNameHolder;
import com.quavitia.plane2.eventbus.ContactOperationEvent;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.common.RawGroupView;
import com.quavitia.plane2.ui.fragment.BaseFragment;
import com.quavitia.dalritec.plane.R;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 所有的验证都在holder中完成
 */
public class PlaneAddressAddOrEditFragment extends BaseFragment {

    /**
     * Container for the footer that addFooter inflates, which holds the submit button.
     */
    @InjectView(id = R.id.mFooterRoot)
    private RelativeLayout footerRoot;

    @InjectView(id = R.id.mList)
    private RawGroupView listView;

    @InjectView(id = R.id.mTitleLabel)
    private TextView titleLabel;

    @InjectView(id = R.id.mBackBtn)
    private Button backButton;

    /**
     * Not injected: addFooter finds it in the inflated footer, so it stays null until addFooter
     * has run.
     */
    private Button submitButton;

    /**
     * 2 edits an existing contact and any other value adds a new one; it comes from the "mode"
     * argument and defaults to 1.
     */
    private int mode;
    /**
     * String flags that survive recreation: "submit" is "start" while a request is pending and
     * "end" once its reply has arrived.
     */
    protected HashMap<String, String> cacheMap;
    /**
     * Not saved, so it is false on each new instance; it limits onStart to one resume check per
     * instance.
     */
    private boolean pendingChecked;
    private String analyticsPageId = "m.jipiao.orderitinerary";

    private ReceiverNameHolder nameHolder;
    private AddressHolder addressHolder;
    private PhoneHolder phoneHolder;
    private CityHolder cityHolder;

    /**
     * The contact shown in the form: the holders are filled from it, and onSubmitClick writes
     * validated values back into it before it is serialized and returned.
     */
    private ContactModel contact;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setLayoutResId(R.layout.fragment_plane_passenger_addoredit);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        mode = arguments.getInt("mode", 1);
        if (savedInstanceState != null) {
            // Restored state takes precedence over the arguments, so a recreated edit form keeps
            // the contact, including values copied in by an earlier submit attempt.
            cacheMap = (HashMap<String, String>) savedInstanceState.getSerializable("cacheMap");
            contact = (ContactModel) savedInstanceState.getSerializable("contact");
        } else {
            cacheMap = new HashMap<String, String>();
            if (mode == 2) {
                /**
                 * 不进行复制
                 */
                contact = (ContactModel) arguments.get("contact");
            } else {
                contact = new ContactModel();
                // A new contact needs an empty address object because cityHolder and addressHolder
                // read from contact.getAddress() just below.
                contact.setAddress(new ContactModel.ContactAddress());
            }
        }
        if (mode == 2) {
            titleLabel.setText("编辑配送地址");
        } else {
            titleLabel.setText("添加配送地址");
        }

        addFooter(R.layout.view_plane_passenger_footer);

        InjectUtil.inject(this);

        nameHolder = new ReceiverNameHolder();
        phoneHolder = new PhoneHolder();
        cityHolder = new CityHolder(this);
        addressHolder = new AddressHolder();

        nameHolder.setData(contact.getName());
        phoneHolder.setData(contact.getPhone());
        cityHolder.setData(contact.getAddress());
        addressHolder.setData(contact.getAddress().getOther());

        listView.addItem(nameHolder);
        listView.addItem(phoneHolder);
        listView.addItem(cityHolder);
        listView.addItem(addressHolder);
        listView.rebuildItems();

        // submitButton exists only because addFooter ran above; setting the listener before that
        // call would dereference null.
        submitButton.setOnClickListener(submitClickListener);
        backButton.setOnClickListener(backClickListener);
    }

    private void addFooter(int layoutId) {
        View footerView = View.inflate(getActivity(), layoutId, null);
        submitButton = (Button) footerView.findViewById(R.id.mSubmitBtn);
        footerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerRoot.addView(footerView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initData reads these two entries back, and onStart uses the restored flag to resend.
        outState.putSerializable("cacheMap", cacheMap);
        outState.putSerializable("contact", contact);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A submit still flagged "start" when the fragment is recreated is sent again; one still
        // in flight when the same fragment restarts is not.
        if (!pendingChecked) {
            pendingChecked = true;
            resumeSubmit();
        }
    }

    @Override
    public void onResume() {
        AnalystManager.trackPage(analyticsPageId, "add_adress_in");
        super.onResume();
    }

    @Override
    public void onPause() {
        AnalystManager.trackPage(analyticsPageId, "add_adress_exit");
        super.onPause();
    }

    /**
     * Resends only when the last submit was marked "start" and no reply has yet set it to "end".
     */
    private void resumeSubmit() {
        if ("start".equals(cacheMap.get("submit"))) {
            submitContact();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 carries the city picker result: its three extras replace the province,
        // city and county, and cityHolder is refreshed to show them. A cancelled result or one
        // without data leaves the address unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            contact.getAddress().setProvince(data.getStringExtra("params_sheng"));
            contact.getAddress().setCity(data.getStringExtra("params_shi"));
            contact.getAddress().setCounty(data.getStringExtra("params_xian"));
            cityHolder.setData(contact.getAddress());
        }
    }

    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation runs before the keyboard is hidden; hiding uses the focused view's window
            // token and is skipped when no view has focus.
            onSubmitClick(v);

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().finish();
        }
    };

    /**
     * The nested checks go name, phone, city, then detail address. Each passing value is written
     * into contact at once, so a failure later in the chain still leaves the earlier fields
     * updated. Nothing is sent unless all four pass.
     */
    public void onSubmitClick(View view) {
        if (nameHolder.isAvailable()) {
            contact.setName(nameHolder.getText());
            if (phoneHolder.isAvailable()) {
                contact.setPhone(phoneHolder.getText());
                if (cityHolder.isAvailable()) {
                    // The city holder's data object replaces the whole address, so the detail text
                    // is set on that new object in the next step.
                    contact.setAddress((ContactModel.ContactAddress) cityHolder.getData());
                    if (addressHolder.isAvailable()) {
                        contact.getAddress().setOther(addressHolder.getText());
                        showMessage("正在提交配送地址信息");
                        // 标记提交进行中，页面重新启动时据此恢复请求
                        cacheMap.put("submit", "start");
                        // Both postcode fills run after the address is complete and before
                        // serialization, so the JSON that is sent includes them.
                        contact.getAddress().fillPostcodeFromCity();
                        contact.getAddress().fillPostcodeFromCounty();
                        submitContact();
                    }
                }
            }
        }
    }

    private void submitContact() {
        Map<String, String> testParams = new HashMap<String, String>();
        // Edit mode sends type "edit" plus updateOneById "1"; add mode sends only type "add".
        testParams.put("type", mode == 2 ? "edit" : "add");
        if (mode == 2) {
            testParams.put("updateOneById", "1");
        }
        Map<String, String> testData = new HashMap<String, String>();
        // The contact is converted to PlaneContact2, and Gson serializes it into the single form
        // field "content".
        testData.put("content", new Gson().toJson(contact.toContact(), new TypeToken<PlaneContact2>() {
        }.getType()));
        // ContactOperationEvent is the reply type, matching the onEventMainThread handler below.
        HttpExecutor.getInstance().postFormParams(getActivity(), "contactsoperation", testParams, testData, ContactOperationEvent.class, null, this);
    }


    public void onEventMainThread(ContactOperationEvent event) {
        // The flag is reset on every reply, success or failure, so a later restart does not
        // resend.
        cacheMap.put("submit", "end");
        hideLoading();
        // 10000 is treated as success: the contact goes back as extra "contact" with RESULT_OK and
        // the activity finishes. Any other code shows the server message, or a fixed retry text
        // when that message is null or empty.
        if (event.getApiCode() == 10000) {
            Intent intent = new Intent();
            intent.putExtra("contact", contact);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            String msg = event.getMsg();
            ToastUtils.makeToast(msg == null || msg.isEmpty() ? "请求失败，请稍后重试" : msg).show();
        }
    }

}
