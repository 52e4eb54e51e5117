/*
 * Hosts the contact selection fragment when launched with mode 1 and closes itself for any other
 * mode. The "data" Bundle, holding the current choice and the list to choose from, becomes the
 * fragment's arguments. A second launcher skips this activity and opens the system contacts
 * picker, so a calling fragment tells the two results apart by request codes 4 and 5.
 */
package com.quavitia.plane2.commitOrder;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

import com.quavitia.plane2.commitOrder.fragment.PlaneContactSelectFragment;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

/**
 * 管理联系人Activity
 */
public class PlaneContactManagerActivity extends BaseActivity {

	public static String formKey = "m.jipiao.form";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout layout = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(relativeParams);
        layout.setId(R.id.common_container);
        
        RelativeLayout detailLayout = new RelativeLayout(getApplicationContext());
        detailLayout.addView(layout);  
        setContentView(detailLayout);
        // The fragment is added only on first creation, because on recreation the fragment manager
        // has already restored it.
        if (savedInstanceState == null) {
            int mode = getIntent().getIntExtra("mode", -1);
            if(mode == 1){
            	PlaneContactSelectFragment selectFragment = new PlaneContactSelectFragment();
            	Bundle args = getIntent().getBundleExtra("data");
            	selectFragment.setArguments(args);
            	getSupportFragmentManager().beginTransaction().add(R.id.common_container, selectFragment).commit();
            }else{
                PlaneContactManagerActivity.this.finish();
            }
        }
    }

    /**
     * Request code 4 distinguishes this in-app selection from the device picker below.
     */
    public static void startSelectContact(Fragment fragment, ContactModel selectContact, ArrayList<ContactModel> queryContactList) {
        Intent mIntent = new Intent(fragment.getActivity(), PlaneContactManagerActivity.class);
        mIntent.putExtra("mode", 1);
        Bundle args = new Bundle();
        args.putSerializable("selectContact",selectContact);
        args.putSerializable("queryContactList",queryContactList);
        mIntent.putExtra("data", args);
        fragment.startActivityForResult(mIntent, 4);
    }

    public static void startPickContact(Fragment fragment) {
		// ACTION_PICK on the Contacts content URI lets the user pick from the device address book,
		// and the result returns to the fragment under code 5.
		Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		fragment.startActivityForResult(i, 5);
    }

}
