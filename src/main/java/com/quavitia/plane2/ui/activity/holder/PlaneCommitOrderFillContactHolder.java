/*
 * Contact section of the order form, showing a PlaneContact2's name and phone in two edit fields.
 * The import button registers the holder on EventBus and sends a sticky contact-list request. The
 * reply in onEventMainThread opens either the in-app contact manager or the system contact picker,
 * both with request code 4. setData(Uri) turns a picked contact back into a PlaneContact2.
 * refreshData reads the fields back, normalizes the name and keeps the result only if onFilter
 * accepts it.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.framework.utils.http.HttpExecutor;
import com.quavitia.plane2.bean.PlaneContact2;
import com.quavitia.plane2.ui.activity.PlaneContactManagerActivity;
import com.quavitia.plane2.eventbus.GetContactsListEvent;
import com.quavitia.plane2.module.verify.NameVerifier;
import com.quavitia.plane2.module.verify.VerifyName;
import com.quavitia.plane2.module.verify.VerifyPhone;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.dalritec.plane.R;

import de.greenrobot.event.EventBus;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneCommitOrderFillContactHolder extends
        AbsHolder<PlaneContact2> implements View.OnFocusChangeListener {

    @InjectView(id = R.id.select_contacts_btn)
    private ImageButton mContactBtn;

    @InjectView(id = R.id.mContactEdit)
    private EditText mContactEdit;

    @InjectView(id = R.id.mContactPhoneEdit)
    private EditText mContactPhoneEdit;

    @Override
    protected View init() {
        // Inflated from the app context with no parent, so the caller decides where the root is
        // attached.
        return View.inflate(UIUtils.getContext(),
                R.layout.view_plane_commit_order_fill_contact,
                null);
    }

    @Override
    public void refreshView(PlaneContact2 data) {
        // A null contact leaves whatever text the fields already hold.
        if (data != null) {
            mContactEdit.setText(data.getName());
            mContactPhoneEdit.setText(data.getPhonenum());
        }
    }

    @Override
    protected void initView() {
        mContactBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 打点
                KxMobclickAgent.onEvent(PlaneContactManagerActivity.pagetype,
                        "formpage_import_contacts");
                UIUtils.showLoadingProgress("正在查询常用联系人");
                // The check means repeated taps register the holder only once. The reply is then
                // delivered to onEventMainThread, which unregisters it.
                if (!EventBus.getDefault().isRegistered(PlaneCommitOrderFillContactHolder.this)) {
                    EventBus.getDefault().register(PlaneCommitOrderFillContactHolder.this);
                }
                HttpExecutor.getInstance().getSticky(
                        UIUtils.getContext(), "getcontactslist", null,
                        GetContactsListEvent.class, null, this);
            }
        });
        mContactEdit.setOnFocusChangeListener(this);
        mContactPhoneEdit.setOnFocusChangeListener(this);
    }
    
    public  void onEventMainThread(GetContactsListEvent event){
		// Unregistering first makes each subscription last for one tap, so a later
		// GetContactsListEvent does not reopen a screen.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
        // The loading indicator from the click is hidden for every api code, but only 10000 and
        // 10001 open a screen.
        UIUtils.getForegroundActivity().hideLoading();
        Intent i = new Intent(UIUtils.getContext(),
                PlaneContactManagerActivity.class);
        int mode = PlaneContactManagerActivity.MODE_SELECT;
        int requestCode = 4;
        // With 10000, mode stays MODE_SELECT. The current contact is attached only when the list is
        // non-empty and the holder has data. An empty list still opens the manager, without data.
        if (event.getApiCode() == 10000) {
            // 查询到常用联系人
            if (event.getData() != null && event.getData().size() > 0) {
                mode = PlaneContactManagerActivity.MODE_SELECT;
                // 在跳转到Activity前先判断当前的holder数据是否为空
                if (getData() != null) {
                    Bundle bundle = new Bundle();
                    PlaneContact2 tmp = getData();
                    bundle.putSerializable("data", tmp);
                    i.putExtra("data", bundle);
                }
            }
            i.putExtra("mode", mode);
            UIUtils.getForegroundActivity().startActivityForResult(i,
                    requestCode);

        } else if (event.getApiCode() == 10001) {
            // 未查询到常用联系人
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            // Uses the same request code 4 as the contact manager path, so both kinds of result
            // come back under one code.
            UIUtils.getForegroundActivity().startActivityForResult(intent, 4);
        }
    }

    /**
     * Reads the display name and id of the picked contact, then takes the first phone row whose
     * CONTACT_ID matches. The result goes to setData(PlaneContact2), which also redraws the
     * fields. An empty cursor leaves the data unchanged, and a contact with no phone row gets a
     * name only.
     */
    public void setData(Uri contactData) {
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone._ID };
        Cursor c = UIUtils.getContext().getContentResolver()
                .query(contactData, projection, null, null, null);

        if (c.moveToFirst()) {
            String name = c.getString(c
                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            PlaneContact2 contact = new PlaneContact2();
            contact.setName(name);
            // Phone._ID and Contacts._ID both come from BaseColumns, so this finds the "_id"
            // column that the projection asked for.
            String ContactId = c.getString(c
                    .getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phoneC = UIUtils
                    .getContext()
                    .getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "=" + ContactId, null, null);

            if (phoneC.moveToNext()) {
                String phone = phoneC
                        .getString(phoneC
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Only spaces are removed, so "1 23 45" becomes "12345" while dashes or other
                // separators are kept.
                phone = phone.replaceAll(" ", "");
                contact.setPhonenum(phone);
            }
            phoneC.close();
            setData(contact);
        }
        c.close();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // hasFocus is not checked, so the name is normalized and the event is logged both when a
        // field gains focus and when it loses it.
        switch (v.getId()) {
            case R.id.mContactEdit:
                String str = mContactEdit.getText().toString();
                mContactEdit.setText(new NameVerifier().normalize(str));
                KxMobclickAgent.onEvent(PlaneContactManagerActivity.pagetype,
                        "formpage_Contacts");
                break;
            case R.id.mContactPhoneEdit:
                KxMobclickAgent.onEvent(PlaneContactManagerActivity.pagetype,
                        "formpage_phonenumber");
                break;
        }


    }

    /**
     * The phone number is taken as typed. Only the name goes through NameVerifier.normalize, and the filtered
     * name stays in the field even if validation then fails. On rejection, the old data is kept.
     */
    @Override
    public boolean refreshData() {
        PlaneContact2 planeContact = new PlaneContact2();
        String name = mContactEdit.getText().toString();
        name = new NameVerifier().normalize(name);
        mContactEdit.setText(name);
        planeContact.setName(name);
        planeContact.setPhonenum(mContactPhoneEdit.getText().toString());
        // onFilter returns true to reject, and it has already shown the reason as a toast.
        if (onFilter(planeContact)) {
            return false;
        }
        setData(planeContact);
        return true;
    }

    /**
     * Returns true to reject. The name is checked first with the label "联系人", and the phone is
     * checked only once the name passes, so at most one toast appears. For example, a valid name
     * with a bad phone shows the phone message and returns true.
     */
    @Override
    public boolean onFilter(PlaneContact2 data) {
        VerifyName verifyName = new VerifyName();
        verifyName.TITLE = "联系人";
        boolean isValidate = verifyName.verify(data.getName());
        if (!isValidate) {
            ToastUtils.makeToast(verifyName.getMsg()).show();
        } else {
            VerifyPhone verifyPhone = new VerifyPhone();
            isValidate = verifyPhone.verify(data.getPhonenum());
            if (!isValidate) {
                ToastUtils.makeToast(verifyPhone.getMsg()).show();
            } else {
                return false;
            }
        }
        return true;
    }
}
