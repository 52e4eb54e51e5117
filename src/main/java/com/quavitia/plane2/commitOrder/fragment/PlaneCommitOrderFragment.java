/*
 * Runs a flight booking order form: the passenger list, the contact name and phone, an optional
 * reimbursement block with delivery type and address, and an auto-save switch, all read from and
 * written to one OrderModel. Clicks start HTTP queries through HttpExecutor, and the replies come
 * back as EventBus events to the onEventMainThread overloads. Those handlers open a manager
 * activity, whose result comes back through onActivityResult by request code and updates the model
 * and the views. Each query is marked "start" in a string map that survives recreation and "end"
 * on reply, so onStart can send any unanswered query again. CodeMessage events link the fragment
 * to the rest of the page for refreshing, submitting and error toasts.
 */
package com.quavitia.plane2.commitOrder.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.FavourNotification;
import com.quavitia.plane2.bean.PlaneContact2;
import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.commitOrder.PlaneAddressManagerActivity;
import com.quavitia.plane2.commitOrder.PlaneContactManagerActivity;
import com.quavitia.plane2.commitOrder.PlanePassengerManagerActivity;
import com.quavitia.plane2.commitOrder.event.CodeMessage;
import com.quavitia.plane2.commitOrder.view.PassengerView;
import com.quavitia.plane2.controller.FavourNotificationController;
import com.quavitia.plane2.eventbus.GetContactsListEvent;
import com.quavitia.plane2.eventbus.GetExpressPriceEvent;
import com.quavitia.plane2.eventbus.GetPassengerListEvent;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.plane2.model.SearchConfig;
import com.quavitia.plane2.module.verify.NameVerifier;
import com.quavitia.plane2.module.verify.PhoneVerifier;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.view.FavourNotifyView;
import com.quavitia.plane2.ui.activity.view.PlaneSafeTipsView;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlaneCommitOrderFragment extends Fragment {
    /**
     * Label and field pairs for the contact name and phone; validateInput reads the fields and
     * turns the matching label red when a check fails.
     */
    TextView contactsNameLabel;
    EditText contactEdit;
    TextView contactsNumberLabel;
    EditText contactPhoneEdit;


    /**
     * The reimbursement switch, the block holding it (shown only when the order is payable) and
     * the inner details, shown only while the switch is on.
     */
    CheckBox reimbursementCheckBox;
    ViewGroup reimbursementInfoBlock;
    ViewGroup reimbursementInfoRoot;
    /**
     * Mirrors the model's editable flag: refreshAllViews sets it from the model and its listener
     * writes changes back.
     */
    CheckBox autoSaveCheckBox;

    PlaneSafeTipsView safeTipsView;


    /**
     * Page type given to the safe tips view together with its event string.
     */
    private static String pageType = "m.jipiao.form";


    /**
     * Query states under the keys queryPassenger, queryContact, queryAddress and
     * queryDistributionFee. Each holds "start" while a request is out and "end" after its reply;
     * restoreQueries sends again those still at "start".
     */
    protected HashMap<String, String> cache;
    /**
     * Order state taken from OrderModel.getCached(); every view update reads from it and every
     * result handler writes to it.
     */
    private OrderModel orderModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderModel = OrderModel.getCached();
        if (savedInstanceState != null) {
            // On recreation the map comes back from the bundle, so a query sent before the
            // fragment was destroyed is still seen as pending.
            cache = (HashMap<String, String>) savedInstanceState.getSerializable("cacheMap");
        } else {
            cache = new HashMap<>();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putSerializable("cacheMap", cache);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before any click can send a query, so each reply event reaches this fragment;
        // onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_plane_commit_order, container, false);
        contactsNameLabel = (TextView) view.findViewById(R.id.contacts_name_label);
        contactEdit = (EditText) view.findViewById(R.id.mContactEdit);
        contactsNumberLabel = (TextView) view.findViewById(R.id.contacts_number_label);
        contactPhoneEdit = (EditText) view.findViewById(R.id.mContactPhoneEdit);
        reimbursementCheckBox = (CheckBox) view.findViewById(R.id.mRevicerCheckBox);
        reimbursementInfoBlock = (ViewGroup) view.findViewById(R.id.mReimbursementInfoBlock);
        reimbursementInfoRoot = (ViewGroup) view.findViewById(R.id.mReimbursementInfoRoot);
        autoSaveCheckBox = (CheckBox) view.findViewById(R.id.mAutoSaveCheckBox);

        safeTipsView = (PlaneSafeTipsView) view.findViewById(R.id.safeTipsBtn);
        safeTipsView.setPagetype(pageType);
        safeTipsView.setEventStr("formpage_Securitysystembanner");

        view.findViewById(R.id.mPassengerAddOrEditRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tracking event depends on whether passengers are already chosen; the
                // same query follows either way.
                ArrayList<PassengerInfo> passengers = orderModel.getSegments();
                if (passengers == null || passengers.size() == 0) {
                    AnalystManager.trackPage(PlaneContactManagerActivity.formKey, "formpage_add_person");
                }else{
                    AnalystManager.trackPage(PlaneContactManagerActivity.formKey, "fompage_choose_person");
                }
                // Marked pending before the request, so restoreQueries can send it again if the
                // fragment is rebuilt before the reply arrives.
                cache.put("queryPassenger", "start");
                ((BaseActivity) getActivity()).showLoading("正在查询乘机人信息");
                queryPassengers();
            }
        });
        view.findViewById(R.id.select_contacts_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalystManager.trackPage(PlaneContactManagerActivity.formKey, "formpage_import_contacts");
                // Shares queryContacts with the address button; the key set here tells the reply
                // handler which flow started the request.
                cache.put("queryContact", "start");
                ((BaseActivity) getActivity()).showLoading("正在查询常用联系人");
                queryContacts();
            }
        });
        reimbursementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalystManager.trackPage(PlaneContactManagerActivity.formKey, "formpage_Reimbursement");
                // Stores the choice, toggles the details area and posts code 32. Calls to
                // setChecked from updateReimbursementViews also land here whenever they change the
                // state.
                orderModel.setInsuranceChosen(isChecked);
                setReimbursementVisible(isChecked);
                postReimbursementChanged();
            }
        });
        view.findViewById(R.id.mExpressTypeRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalystManager.trackPage(PlaneContactManagerActivity.formKey, "formpage_deliveryType");
                // The map keys are index strings. An empty map means there is nothing to pick, so
                // the click does nothing.
                final android.support.v4.util.ArrayMap types = orderModel.availableInsuranceTypes();
                if (types.size() < 1) {
                    return;
                }
                // The current index is passed as a string so the picker can preselect the matching
                // key.
                int currentType = orderModel.getCheckState().getIndex();
                Dialog dialog = PickerDialogs.createPickerDialog(types, new PickerDialogs.ItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(String selectedItem) {
                        // Picking a type turns the check state on and parses the key in base 10
                        // (for example "2" gives index 2) before the label is redrawn.
                        orderModel.getCheckState().setChecked(true);
                        orderModel.getCheckState().setIndex(Integer.valueOf(selectedItem, 10));
                        updateExpressTypeLabel();
                    }
                }, "" + currentType);

                dialog.show();
            }
        });
        view.findViewById(R.id.mExpressAddressRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalystManager.trackPage(PlaneContactManagerActivity.formKey, "formpage_deliveryAdress");
                ((BaseActivity) getActivity()).showLoading("正在查询配送地址");
                // Sends the same request as the contact button. The reply handler checks
                // queryContact before this key.
                cache.put("queryAddress", "start");
                queryContacts();
            }
        });
        autoSaveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalystManager.trackPage(PlaneContactManagerActivity.formKey, "formpage_saveMessage");
                orderModel.setEditable(isChecked);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The promo banner and any pending queries are handled on every start, which also covers
        // returning from another activity.
        loadFavourNotification();
        restoreQueries();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView, so a view made again registers once.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cache = null;
        orderModel = null;
    }

    private void restoreQueries() {
        // A key still at "start" means no reply has come. queryContact and queryAddress both call
        // queryContacts, and the reply handler picks the flow by which key it finds at "start"
        // first.
        if ("start".equals(cache.get("queryPassenger"))) {
            queryPassengers();
        }
        if ("start".equals(cache.get("queryContact"))) {
            queryContacts();
        }
        if ("start".equals(cache.get("queryAddress"))) {
            queryContacts();
        }
        if ("start".equals(cache.get("queryDistributionFee"))) {
            queryExpressPrice();
        }
    }


    private void loadFavourNotification() {
        // fetchNotification returns a cached notification at once and may deliver another one
        // later through the listener. Both paths show the banner when a notification exists and
        // hide it on null.
        FavourNotification cached = new FavourNotificationController(getActivity(), new FavourNotificationController.FavourNotificationListener() {
            @Override
            public void onNotificationReceived(FavourNotification notification) {
                FavourNotifyView favourNotifyView = (FavourNotifyView) getActivity().findViewById(R.id.mypromo_notify);
                if (notification != null) {
                    favourNotifyView.setVisibility(View.VISIBLE);
                    favourNotifyView.setContent(notification);
                } else {
                    favourNotifyView.setVisibility(View.GONE);
                }
            }
        }).fetchNotification();
        FavourNotifyView promocodeFavourNotifyView = (FavourNotifyView) getActivity().findViewById(R.id.mypromo_notify);
        if (cached != null) {
            promocodeFavourNotifyView.setVisibility(View.VISIBLE);
            promocodeFavourNotifyView.setContent(cached);
        } else {
            promocodeFavourNotifyView.setVisibility(View.GONE);
        }
    }


    private void queryPassengers() {
        // The reply arrives on the main thread as a GetPassengerListEvent.
        HttpExecutor.getInstance().getSticky(getActivity(), "getpassengerlist", null, GetPassengerListEvent.class, null, this);
    }

    public void onEventMainThread(GetPassengerListEvent formEvent) {
        // Marked "end" first, whatever the outcome, so a later onStart does not send the query
        // again.
        cache.put("queryPassenger", "end");
        boolean hasData = false;
        ArrayList<PassengerInfo> models = null;
        // Only API code 10000 with a non-empty list counts as data. Anything else, including an
        // error code, opens the add-passenger screen instead of the selection screen.
        if (formEvent.getApiCode() == 10000 && formEvent.getData() != null && formEvent.getData().size() > 0) {
            ArrayList<PlanePassenger2> passengers = formEvent.getData();
            models = new ArrayList<>();
            for (PlanePassenger2 passenger : passengers) {
                models.add(new PassengerInfo(passenger));
            }
            // Both insurance kinds are applied to every wrapped passenger before the selection
            // screen receives the list.
            orderModel.applyInsurance(models, "aai");
            orderModel.applyInsurance(models, "fdi");
            hasData = true;
        }
        if (hasData) {
            PlanePassengerManagerActivity.startPassengerSelect(PlaneCommitOrderFragment.this, models);
        } else {
            PlanePassengerManagerActivity.startAddPassenger(this);
        }
        ((BaseActivity) getActivity()).hideLoading();
    }

    /*********** query contacts **************/
    private void queryContacts() {
        Map<String, String> params = new HashMap<>();
        // Every request sends id 1; the contact flow and the address flow send the identical
        // request.
        params.put("id", "1");
        HttpExecutor.getInstance().getRequest(getActivity(), "getcontactslist", params, GetContactsListEvent.class, null, this);
    }

    public void onEventMainThread(GetContactsListEvent formEvent) {
        boolean pickFromContact = false;
        // The contact flow is checked first, and the address flow runs only when queryContact is
        // not at "start". A reply that matches neither only hides the loading indicator.
        if ("start".equals(cache.get("queryContact"))) {
            cache.put("queryContact", "end");
            ArrayList<ContactModel> models = null;
            if (formEvent.getApiCode() == 10000 && formEvent.getData() != null && formEvent.getData().size() > 0) {
                ArrayList<PlaneContact2> contacts = formEvent.getData();
                models = new ArrayList<>();
                for (PlaneContact2 contact : contacts) {
                    models.add(new ContactModel(contact, false));
                }
                pickFromContact = true;
            }
            if (pickFromContact) {
                // The typed name and phone are saved into the model first, so the select screen
                // receives them together with the list.
                saveInputContact();
                PlaneContactManagerActivity.startSelectContact(this, orderModel.getServiceOptions(), models);
            } else {
                PlaneContactManagerActivity.startPickContact(PlaneCommitOrderFragment.this);
            }
        } else if ("start".equals(cache.get("queryAddress"))) {
            cache.put("queryAddress", "end");
            ArrayList<ContactModel> models = null;
            if (formEvent.getApiCode() == 10000 && formEvent.getData() != null && formEvent.getData().size() > 0) {
                ArrayList<PlaneContact2> contacts = formEvent.getData();
                models = new ArrayList<>();
                for (PlaneContact2 contact : contacts) {
                    ContactModel cm = new ContactModel(contact, true);
                    models.add(cm);
                    // Contacts are built with the address flag on. The select screen opens if at
                    // least one contact has an address; otherwise the add-address screen opens
                    // even when contacts came back.
                    if (cm.getAddresses() != null && cm.getAddresses().size() > 0) {
                        pickFromContact = true;
                    }
                }
            }
            if (pickFromContact) {
                PlaneAddressManagerActivity.startSelectFromFragment(PlaneCommitOrderFragment.this, orderModel.getCheckState().getContact(), models);
            } else {
                PlaneAddressManagerActivity.startAddFromFragment(PlaneCommitOrderFragment.this);
            }
        }

        ((BaseActivity) getActivity()).hideLoading();
    }

    private void saveInputContact() {
        // Both fields are only trimmed here, not validated.
        ContactModel contact = new ContactModel(contactEdit.getText().toString().trim(), contactPhoneEdit.getText().toString().trim());
        orderModel.setServiceOptions(contact);
    }

    private void queryExpressPrice() {
        HashMap<String, String> parameters = new HashMap<>();
        // Needs a delivery contact with an address: siteno comes from the order's contact and
        // regioncode from the delivery postcode.
        parameters.put("siteno", orderModel.getContact().getSiteNo());
        parameters.put("regioncode", orderModel.getCheckState().getContact().getAddress().getPostcode());
        HttpExecutor.getInstance().getRequest(getActivity(), "Getexpressprice", parameters, GetExpressPriceEvent.class, null, PlaneCommitOrderFragment.this);
    }

    public void onEventMainThread(GetExpressPriceEvent formEvent) {
        // Closed on any reply, even a failed one, so it is not sent again.
        cache.put("queryDistributionFee", "end");
        if (formEvent.getApiCode() == 10000) {
            GetExpressPriceEvent.ExpressPrice price = formEvent.getData();
            if (price != null) {
                // The price becomes the check-state threshold, which the express way label shows
                // in whole yuan; code 32 then tells listeners that the fee changed.
                orderModel.getCheckState().setThreshold((float) price.getPrice());
                updateExpressWayLabel();
                postReimbursementChanged();
            }
        }
    }

    private void postPassengerUpdate() {
        // Code 31 is posted after every change to the passenger list made here.
        EventBus.getDefault().post(new CodeMessage(31));
    }

    private void postReimbursementChanged() {
        EventBus.getDefault().post(new CodeMessage(32));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Case 1 has an empty block with no break, so it falls through into case 3 and is
            // handled the same way.
            case 1: {
            }
            case 3:
            {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    PassengerInfo passengerInfo = (PassengerInfo) intent.getSerializableExtra("passenger");
                    if (passengerInfo != null) {
                        ArrayList<PassengerInfo> passengers = orderModel.getSegments();
                        // A missing list is created and stored in the model before the passenger
                        // is placed in it.
                        if (passengers == null) {
                            passengers = new ArrayList<>();
                            orderModel.setSegments(passengers);
                        }
                        // An edited passenger is found by equals, removed and put back at its old
                        // index, so the list order is kept. A passenger not already listed goes to
                        // the front. For example, editing B in [A, B, C] keeps [A, B, C], while
                        // adding D gives [D, A, B, C]. An edit keeps the sid but may change the
                        // card, by which equals matches, so the row of that sid is swapped first.
                        for (int i = 0; i < passengers.size(); i++) {
                            if (passengerInfo.getSid() != null && passengerInfo.getSid().equals(passengers.get(i).getSid())) {
                                passengers.set(i, passengerInfo);
                            }
                        }
                        int index = passengers.indexOf(passengerInfo);
                        if (index == -1) {
                            index = 0;
                        } else {
                            passengers.remove(passengerInfo);
                        }
                        passengers.add((index), passengerInfo);
                        updatePassengerViews();
                        updateReimbursementViews();
                        postPassengerUpdate();
                    }
                }
                break;
            }
            case 2:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    ArrayList<PassengerInfo> models = (ArrayList<PassengerInfo>) intent.getSerializableExtra("data");
                    // The returned list replaces the whole passenger list. A missing or empty list
                    // leaves the current one in place.
                    if (models != null && models.size() != 0) {
                        orderModel.setSegments(models);
                        updatePassengerViews();
                        updateReimbursementViews();
                        postPassengerUpdate();
                    }
                }
                break;
            case 4:
            {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    ContactModel model = (ContactModel) intent.getSerializableExtra("contact");
                    if (model != null) {
                        // The chosen or added contact is stored as service options and copied into
                        // the name and phone fields.
                        orderModel.setServiceOptions(model);
                        updateContactViews();
                    }
                }
                break;
            }
            case 5: {
                // parseContactResult receives the result code and intent and yields null when
                // there is no contact, in which case nothing changes.
                ContactModel model = PlaneContactSelectFragment.parseContactResult(getActivity(), resultCode, intent);
                if (model != null) {
                    orderModel.setServiceOptions(model);
                    updateContactViews();
                }
                break;
            }
            // Codes 6 and 7 are handled alike. The fee query is marked pending and sent here; if
            // no result arrives, restoreQueries sends it again when it finds "start".
            case 6:
            case 7: {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    ContactModel model = (ContactModel) intent.getSerializableExtra("contact");
                    if (model != null) {
                        orderModel.getCheckState().setContact(model);
                        updateExpressAddressViews();
                        cache.put("queryDistributionFee", "start");
                        queryExpressPrice();
                    }
                }
                break;
            }
        }
    }


    public void onEventMainThread(CodeMessage cm) {
        // Code 0 rebuilds every view from the model and, when a delivery contact is already set,
        // fetches its fee again.
        if (cm.getCode() == 0) {//refresh
            refreshAllViews();
            if (orderModel.getCheckState().getContact() != null) {
                cache.put("queryDistributionFee", "start");
                queryExpressPrice();
            }
        } else if (cm.getCode() == 33) {//start submit all
            // Code 33 starts the checks and submission steps in submitOrder.
            submitOrder();
        } else if (cm.getCode() == 11) {
            // Code 11 redraws the seat count, the passengers and the reimbursement block.
            updateLessTicketLabel();
            updatePassengerViews();
            updateReimbursementViews();
        } else if (cm.getCode() == 12) {
            // Code 12 shows its message only while childCount is 1, then sets it to 0, so a second
            // code 12 shows no toast. submitOrder sets childCount to 1 for every adult count
            // except 3.
            if (orderModel.getChildCount() == 1) {
                ((BaseActivity) getActivity()).hideLoading();
                ToastUtils.makeToast(cm.getMessage()).show();
                orderModel.setChildCount(0);
            }
        } else if (cm.getCode() == 22) {
            ((BaseActivity) getActivity()).hideLoading();
            // Code 22 always hides the loading indicator and shows its message.
            ToastUtils.makeToast(cm.getMessage()).show();
        }
    }

    private void refreshAllViews() {
        updateLessTicketLabel();
        updatePassengerViews();
        updateContactViews();
        updateReimbursementViews();
        // setChecked fires the checkbox listener when the state changes, and the listener writes
        // the same value back through setEditable.
        if (orderModel.isEditable()) {
            autoSaveCheckBox.setChecked(true);
        } else {
            autoSaveCheckBox.setChecked(false);
        }
        ((TextView) getActivity().findViewById(R.id.mOtaNameLabel)).setText(orderModel.getContact().getName());
        ((TextView) getActivity().findViewById(R.id.mServerTelLabel)).setText(orderModel.getContact().getServerTel());
        String iata = orderModel.getContact().getIataNo();
        // A null or empty IATA number hides its block; otherwise the label shows the number.
        if (iata == null || iata.isEmpty()) {
            getActivity().findViewById(R.id.mIATABlock).setVisibility(View.GONE);
        } else {
            ((TextView) getActivity().findViewById(R.id.mIATALabel)).setText(iata);
        }
    }


    private void updateLessTicketLabel() {
        TextView label = (TextView) getActivity().findViewById(R.id.mLessTicketLabel);
        int residual = orderModel.getPriceDetail().getSeatCount();
        // Shown only for 1 to 9 seats, with the count in red. For example, 3 shows the label,
        // while 0 or 12 hides it.
        if (residual > 0 && residual < 10) {
            label.setVisibility(View.VISIBLE);
            label.setText(Html.fromHtml("剩余<font color=red>" + residual + "</font>张成人票"));
        } else {
            label.setVisibility(View.GONE);
        }
    }

    private void updatePassengerViews() {
        ArrayList<PassengerInfo> models = orderModel.getSegments();
        TextView addLabel = (TextView) getActivity().findViewById(R.id.mPassengerAddLabel);
        // With no passengers only the label changes. The container is cleared and rebuilt only
        // when the list has entries, with one PassengerView per passenger, all sharing
        // passengerItemListener.
        if (models == null || models.size() == 0) {
            addLabel.setText("添加乘机人");
        } else {
            addLabel.setText("选择乘机人");
            ViewGroup container = (ViewGroup) getActivity().findViewById(R.id.mPassengerContainer);
            container.removeAllViews();
            for (PassengerInfo info : models) {
                PassengerView view = new PassengerView(getActivity());
                view.setPassengerModel(info);
                view.setListener(passengerItemListener);
                container.addView(view);
            }
        }
    }

    /**
     * A click opens the editor for that passenger. A delete removes the passenger from the model
     * and only its own view, then redraws reimbursement and posts code 31.
     */
    private PassengerView.OnPassengerActionListener passengerItemListener = new PassengerView.OnPassengerActionListener() {
        @Override
        public void onItemClicked(PassengerInfo passengerInfo) {
            PlanePassengerManagerActivity.startEditPassenger(PlaneCommitOrderFragment.this, passengerInfo);
        }

        @Override
        public void onDeleteRequested(PassengerView passengerView, PassengerInfo passengerInfo) {
            ViewGroup container = (ViewGroup) getActivity().findViewById(R.id.mPassengerContainer);
            orderModel.removeSegment(passengerInfo);
            container.removeView(passengerView);
            updateReimbursementViews();
            postPassengerUpdate();
        }
    };

    private void updateContactViews() {
        ContactModel serviceOptions = orderModel.getServiceOptions();
        // The fields are filled only when service options exist; on null they keep what the user
        // typed.
        if (serviceOptions != null) {
            ((EditText) getActivity().findViewById(R.id.mContactEdit)).setText(serviceOptions.getName());
            ((EditText) getActivity().findViewById(R.id.mContactPhoneEdit)).setText(serviceOptions.getPhone());
        }
    }

    private void updateReimbursementViews() {
        boolean chosen = orderModel.isInsuranceChosen();
        // The whole reimbursement block depends on isPayable; when it is false the block is hidden
        // and nothing below runs.
        if (orderModel.isPayable()) {
            reimbursementInfoBlock.setVisibility(View.VISIBLE);
            if (chosen) {
                // Setting the box may fire its listener, which posts code 32 again.
                reimbursementCheckBox.setChecked(true);
            } else {
                reimbursementCheckBox.setChecked(false);
            }
            setReimbursementVisible(chosen);

            ViewGroup expressContainer = (ViewGroup) getActivity().findViewById(R.id.mNoExpressTipsRoot);
            // The no-express tips show only when the price detail is not selected.
            if (orderModel.getPriceDetail().isSelected()) {
                expressContainer.setVisibility(View.GONE);
            } else {
                expressContainer.setVisibility(View.VISIBLE);
            }

            // The check state is updated before the three express views read from it.
            orderModel.updateCheckState();
            updateExpressTypeLabel();
            updateExpressWayLabel();
            updateExpressAddressViews();
        } else {
            reimbursementInfoBlock.setVisibility(View.GONE);
        }
    }

    private void setReimbursementVisible(boolean chosen) {
        if (chosen) {
            reimbursementInfoRoot.setVisibility(View.VISIBLE);
        } else {
            reimbursementInfoRoot.setVisibility(View.GONE);
        }
    }

    /**
     * The label shows the invoice type name for the current check-state index.
     */
    private void updateExpressTypeLabel() {
        ((TextView) getActivity().findViewById(R.id.mExpressTypeLabel)).setText(SearchConfig.InvoiceTypes.nameOf(orderModel.getCheckState().getIndex()));
    }

    /**
     * The threshold is cast to int, so 12.8 shows as 12.
     */
    private void updateExpressWayLabel() {
        ((TextView) getActivity().findViewById(R.id.mExpressWayLabel))
                .setText("快递（￥" + ((int) orderModel.getCheckState().getThreshold()) + "）");
    }

    private void updateExpressAddressViews() {
        ContactModel contact = orderModel.getCheckState().getContact();
        TextView label = (TextView) getActivity().findViewById(R.id.mExpressAddressLabel);
        ImageView img = (ImageView) getActivity().findViewById(R.id.mExpressAddressImageViewRightIcon);
        ViewGroup root = (ViewGroup) getActivity().findViewById(R.id.mExpressAddressRootRL);
        TextView addressLabel = (TextView) getActivity().findViewById(R.id.mAddressLabel);
        // With no delivery contact the prompt and arrow show. With one, a summary of name, phone
        // and address replaces them; the summary calls getAddress() on that contact.
        if (contact == null) {
            label.setVisibility(View.VISIBLE);
            img.setVisibility(View.VISIBLE);
            root.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            root.setVisibility(View.VISIBLE);
            addressLabel.setText(contact.getName() + " " + contact.getPhone() + "\n" + contact.getAddress().toString());
        }
    }

    private void setLabelErrorColor(TextView label) {
        label.setTextColor(AppContextUtils.getColor(R.color.plane_red_color));
    }

    private void setLabelNormalColor(TextView label) {
        label.setTextColor(AppContextUtils.getColor(R.color.plane_text_black_6));
    }

    /**
     * Checks the name, then the phone, and stops at the first failure with a toast, a red label
     * and focus on that field. On success it stores the normalized name and trimmed phone as
     * service options.
     */
    private boolean validateInput() {
        // The name is normalized and written back to the field before the check, so the user sees
        // the exact text that is validated.
        String contact = new NameVerifier().normalize(contactEdit.getText().toString().trim());
        contactEdit.setText(contact);
        NameVerifier nameVerifier = new NameVerifier();
        // This check sets a custom passengerLabel, which the verifier can use in its message.
        nameVerifier.passengerLabel = "联系人";
        if (!nameVerifier.validateName(contact)) {
            ToastUtils.makeToast(nameVerifier.getMessage()).show();
            setLabelErrorColor(contactsNameLabel);
            contactEdit.requestFocus();
            return false;
        } else {
            setLabelNormalColor(contactsNameLabel);
            String phone = contactPhoneEdit.getText().toString().trim();
            PhoneVerifier verifier = new PhoneVerifier();
            if (!verifier.validate(phone)) {
                ToastUtils.makeToast(verifier.getMessage()).show();
                setLabelErrorColor(contactsNumberLabel);
                contactPhoneEdit.requestFocus();
                return false;
            } else {
                setLabelNormalColor(contactsNumberLabel);
                orderModel.setServiceOptions(new ContactModel(contact, phone));
            }
        }
        return true;
    }

    private void submitOrder() {
        ArrayList<PassengerInfo> passengers = orderModel.getSegments();
        ContactModel serviceOptions = orderModel.getServiceOptions();
        // Passengers must number 1 to 9. A count of 0 or 10 stops with a toast before the fields
        // are checked.
        if (passengers == null || passengers.size() == 0) {
            ToastUtils.makeToast("请选择乘机人").show();
            return;
        } else if (passengers.size() > 9) {
            ToastUtils.makeToast("乘机人数量不能大于9位").show();
            return;
        }
        boolean inputValid = validateInput();
        if (!inputValid) {
            return;
        }
        // A delivery address is required only when reimbursement is both chosen and payable.
        if (orderModel.isInsuranceChosen() && orderModel.isPayable()
                && orderModel.getCheckState().getContact() == null) {
            ToastUtils.makeToast("请选择配送地址").show();
        } else {
            ((BaseActivity) getActivity()).showLoading("正在提交订单");
            // The adult count picks the next step. A count of 2 sets childCount to 1 and posts
            // nothing, 3 posts code 20 without touching childCount, and any other count sets
            // childCount to 1 and posts code 10.
            int adultCount = orderModel.getAdultCount();
            if (adultCount == 2) {
                orderModel.setChildCount(1);
            } else if (adultCount == 3) {
                EventBus.getDefault().post(new CodeMessage(20));
            } else {
                orderModel.setChildCount(1);
                EventBus.getDefault().post(new CodeMessage(10));
            }
        }

    }

}
