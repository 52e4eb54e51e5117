/*
 * Runs a form that fills one Receiver: a copy passed in under "receiver_params" is edited,
 * otherwise a new one is built. Text watchers copy the name, phone and street into the receiver.
 * The area comes back from SelectSSQActivity as province, city and county. Saving checks the
 * fields, joins them into the full address and updates the postcode. It then hands the receiver to
 * ReceiverStore, with the unchanged receiverDraft copy when editing, and returns the receiver. No
 * server query is used and the query callbacks are empty.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitia.dalritec.plane.bean.Receiver;

import unnamed.AppUtils;
import android.text.Editable;
import android.widget.Toast;
import unnamed.ReceiverStore;

public abstract class BaseEditReceiverActivity extends RootActivity {
    @Override
    protected String getPageName() {
        return "Z";
    }
    
    @Override
    protected void onQueryStart(String queryType) {
    }
    
    @Override
    protected void onQueryEnd(String queryType, String json) {
    }
    
    @Override
    protected void onQueryError(String queryType) {
    }
    
    public Receiver receiver;
    public boolean isEditMode;
    /**
     * In edit mode, a copy made from the receiver's JSON before any change, passed to
     * ReceiverStore.save as the earlier version; in add mode, a blank receiver that only picks up
     * the chosen area.
     */
    public Receiver receiverDraft;
    
    public EditText nameEdit;
    public EditText phoneEdit;
    public EditText addressEdit;
    
    protected Button areaButton;

    /**
     * Static entry to the private isDigitsOnly.
     */
    public static boolean checkDigits(BaseEditReceiverActivity activity, String raw) {
        return activity.isDigitsOnly(raw);
    }
    
    protected View.OnClickListener saveListener = new SaveListener(this);
    
    protected TextWatcher nameWatcher = new ReceiverNameWatcher(this);
    protected TextWatcher phoneWatcher = new PhoneWatcher(this);
    protected TextWatcher addressWatcher = new AddressWatcher(this);

    
    /**
     * True only for a non-empty string of digits; an empty string, as judged by AppUtils.isEmpty,
     * gives false. Character.isDigit also accepts non-ASCII digits. For example "12345678901"
     * passes and "123-4567" fails.
     */
    private boolean isDigitsOnly(String raw) {
        if (!AppUtils.isEmpty(raw)) {
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (!Character.isDigit(c)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }    
    
    protected View.OnClickListener areaClickListener = new AreaClickListener(this);
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 17969 returns the three area parts; a missing or empty part is stored as an
        // empty string.
        if (requestCode == 17969 
            && resultCode == RESULT_OK && data != null) {
            String tempSheng = data.getStringExtra("params_sheng");
            String tempShi = data.getStringExtra("params_shi");
            String tempXian = data.getStringExtra("params_xian");
            tempSheng = AppUtils.isEmpty(tempSheng) ? "" : tempSheng;
            tempShi = AppUtils.isEmpty(tempShi) ? "" : tempShi;
            tempXian = AppUtils.isEmpty(tempXian) ? "" : tempXian;
            
            receiver.setAddsheng(tempSheng);
            receiver.setAddshi(tempShi);
            receiver.setAddxian(tempXian);
            // Only in add mode does the draft follow the area, which keeps the edit-mode draft
            // equal to the receiver as it arrived.
            if (!isEditMode) {
                receiverDraft.setAddsheng(receiver.getAddsheng());
                receiverDraft.setAddshi(receiver.getAddshi());
                receiverDraft.setAddxian(receiver.getAddxian());
            }
            // The label reads province/city/county, so the parts A, B and C show as "A/B/C".
            areaButton.setText(receiver.getAddsheng() + "/" + receiver.getAddshi() + "/" + receiver.getAddxian());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        receiver = getIntent().getParcelableExtra("receiver_params");
        isEditMode = (receiver != null);
        if (receiver == null) {
            receiver = new Receiver();
        }
        
        // Built from the receiver's JSON before any watcher or area pick can change it.
        receiverDraft = (isEditMode)
            ? new Receiver(receiver.getJSONObject())
            : new Receiver();
        
        setContentView(R.layout.edit_receiver);
        
        TextView pageTitle = (TextView) findViewById(R.id.general_title_text);
        pageTitle.setText(isEditMode ? "编辑邮寄地址" : "新增邮寄地址");
        Button back = (Button) findViewById(R.id.general_back_btn);
        back.setOnClickListener(new ReceiverBackListener(this));
        Button save = (Button) findViewById(R.id.edit_passenger_input_type);
        save.setOnClickListener(saveListener);
        
        nameEdit = (EditText) findViewById(R.id.doc_recver_name_edit);
        phoneEdit = (EditText) findViewById(R.id.doc_recver_phone_edit);
        areaButton = (Button) findViewById(R.id.doc_recver_area_button);
        addressEdit = (EditText) findViewById(R.id.doc_recver_address_edit);
        
        areaButton.setText(receiver.getAddsheng() + "/" + receiver.getAddshi() + "/" + receiver.getAddxian());
        
        // Watchers are attached before the edit-mode setText calls, so loading also copies the
        // trimmed text back into the receiver.
        nameEdit.addTextChangedListener(nameWatcher);
        phoneEdit.addTextChangedListener(phoneWatcher);
        addressEdit.addTextChangedListener(addressWatcher);
        
        areaButton.setOnClickListener(areaClickListener);
        
        if (isEditMode) {
            nameEdit.setText(receiver.getName());
            nameEdit.setSelection(nameEdit.getText().length());
            phoneEdit.setText(receiver.getPhonenum());
            phoneEdit.setSelection(phoneEdit.getText().length());
            addressEdit.setText(receiver.getAddother());
            addressEdit.setSelection(addressEdit.getText().length());
            areaButton.setText(receiver.getAddsheng() + "/" + receiver.getAddshi() + "/" + receiver.getAddxian());
        }

        // When rebuilt from saved state the screen closes at once instead of restoring the form.
        if (savedInstanceState != null) {
            finish();
        }
    }

    private static class ReceiverBackListener implements View.OnClickListener {
        private final BaseEditReceiverActivity activity;

        ReceiverBackListener(BaseEditReceiverActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** Name, an 11-digit phone, the area and the street are needed; the receiver is stored and goes back. */
    private static class SaveListener implements View.OnClickListener {
        private final BaseEditReceiverActivity activity;

        SaveListener(BaseEditReceiverActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Receiver r = activity.receiver;
            String message = null;
            // Only the first problem is shown. The phone must be all digits and exactly 11 long,
            // and only the province part is checked for the area.
            if (AppUtils.isEmpty(r.getName())) {
                message = "请填写收件人姓名";
            } else if (!(activity.isDigitsOnly(r.getPhonenum()) && r.getPhonenum().length() == 11)) {
                message = "请填写正确的手机号码";
            } else if (AppUtils.isEmpty(r.getAddsheng())) {
                message = "请选择所在地区";
            } else if (AppUtils.isEmpty(r.getAddother())) {
                message = "请填写详细地址";
            }
            if (message != null) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            // The parts are joined with no separator, so province A, city B, county C and street D
            // give "ABCD".
            r.setAddress(r.getAddsheng() + r.getAddshi() + r.getAddxian() + r.getAddother());
            r.updatePostcode(activity);
            // Edit mode passes the pre-edit draft together with the new receiver; add mode passes
            // null as the earlier version.
            ReceiverStore.save(activity, activity.isEditMode ? activity.receiverDraft : null, r);
            Intent data = new Intent();
            data.putExtra("receiver_params", r);
            activity.setResult(RESULT_OK, data);
            activity.finish();
        }
    }

    /** Field watchers: each keeps its field's text in the receiver. */
    private abstract static class FieldWatcher implements TextWatcher {
        protected final BaseEditReceiverActivity activity;

        FieldWatcher(BaseEditReceiverActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private static class ReceiverNameWatcher extends FieldWatcher {
        ReceiverNameWatcher(BaseEditReceiverActivity activity) {
            super(activity);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed on each change, as are the phone and street below.
            activity.receiver.setName(s.toString().trim());
        }
    }

    private static class PhoneWatcher extends FieldWatcher {
        PhoneWatcher(BaseEditReceiverActivity activity) {
            super(activity);
        }

        @Override
        public void afterTextChanged(Editable s) {
            activity.receiver.setPhonenum(s.toString().trim());
        }
    }

    private static class AddressWatcher extends FieldWatcher {
        AddressWatcher(BaseEditReceiverActivity activity) {
            super(activity);
        }

        @Override
        public void afterTextChanged(Editable s) {
            activity.receiver.setAddother(s.toString().trim());
        }
    }

    /** The area (province, city, county) is chosen from the lists (request 17969). */
    private static class AreaClickListener implements View.OnClickListener {
        private final BaseEditReceiverActivity activity;

        AreaClickListener(BaseEditReceiverActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The current parts are passed so the picker can start from them; the answer arrives
            // in onActivityResult.
            Intent intent = new Intent(activity, SelectSSQActivity.class);
            intent.putExtra("params_sheng", activity.receiver.getAddsheng());
            intent.putExtra("params_shi", activity.receiver.getAddshi());
            intent.putExtra("params_xian", activity.receiver.getAddxian());
            activity.startActivityForResult(intent, 17969);
        }
    }
}
