/*
 * Hosts one contact-address screen chosen by an integer "mode" extra: 0 shows the selection
 * fragment, 1 and 2 show the add-or-edit fragment, and any other value closes the activity. The
 * static launchers build the intent with that mode plus a "data" Bundle, which onCreate passes to
 * the fragment as its arguments. They start it for a result with request code 6 for select, 7 for
 * add and 8 for edit, so the caller must match those codes in its own onActivityResult, whether it
 * launched from an Activity or a Fragment.
 */
package com.quavitia.plane2.commitOrder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

import com.quavitia.plane2.commitOrder.fragment.PlaneAddressAddOrEditFragment;
import com.quavitia.plane2.commitOrder.fragment.PlaneAddressSelectFragment;
import com.quavitia.plane2.model.ContactModel;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

/**
 * 选择、添加或编辑联系人地址Activity
 *
 */
public class PlaneAddressManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inner layout is the fragment container. It gets the common_container id so the
        // transactions below can target it, and it is wrapped in a second RelativeLayout that
        // becomes the content view.
        RelativeLayout layout = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);
        RelativeLayout detailLayout = new RelativeLayout(getApplicationContext());
        detailLayout.addView(layout);
        layout.setId(R.id.common_container);
        setContentView(detailLayout);

        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // restores the one already added and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            int mode = getIntent().getIntExtra("mode", -1);
            if(mode == 0){
                PlaneAddressSelectFragment selectFragment = new PlaneAddressSelectFragment();
                Bundle args = getIntent().getBundleExtra("data");
                selectFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.common_container, selectFragment).commit();
            }else if(mode == 1 || mode == 2){
                PlaneAddressAddOrEditFragment addOrEditFragment = new PlaneAddressAddOrEditFragment();
                Bundle args = getIntent().getBundleExtra("data");
                // The mode is copied into the arguments so the single add-or-edit fragment can
                // tell adding (1) from editing (2). This needs the "data" extra, which every
                // launcher here supplies, even as an empty Bundle when adding.
                args.putInt("mode",mode);
                addOrEditFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.common_container, addOrEditFragment).commit();
            }else{
                PlaneAddressManagerActivity.this.finish();
            }
        }
    }

    public static void startSelectForResult(Activity activity, ContactModel selectContact, ArrayList<ContactModel> queryContactList) {
        Intent mIntent = new Intent(activity, PlaneAddressManagerActivity.class);
        mIntent.putExtra("mode", 0);
        Bundle args = new Bundle();
        args.putSerializable("selectContact",selectContact);
        args.putSerializable("queryContactList",queryContactList);
        mIntent.putExtra("data", args);
        // Request code 6 marks a selection result. The Fragment variant below uses the same code
        // so that the result is delivered to the calling fragment instead.
        activity.startActivityForResult(mIntent, 6);
    }

    public static void startSelectFromFragment(Fragment fragment, ContactModel selectContact, ArrayList<ContactModel> queryContactList) {
        Intent mIntent = new Intent(fragment.getActivity(), PlaneAddressManagerActivity.class);
        mIntent.putExtra("mode", 0);
        Bundle args = new Bundle();
        args.putSerializable("selectContact",selectContact);
        args.putSerializable("queryContactList",queryContactList);
        mIntent.putExtra("data", args);
        fragment.startActivityForResult(mIntent, 6);
    }

    public static void startAddForResult(Activity activity) {
        Intent mIntent = new Intent(activity, PlaneAddressManagerActivity.class);
        mIntent.putExtra("mode", 1);
        mIntent.putExtra("data", new Bundle());
        activity.startActivityForResult(mIntent, 7);
    }

    public static void startAddFromFragment(Fragment fragment) {
        Intent mIntent = new Intent(fragment.getActivity(), PlaneAddressManagerActivity.class);
        mIntent.putExtra("mode", 1);
        mIntent.putExtra("data", new Bundle());
        fragment.startActivityForResult(mIntent, 7);
    }

    public static void startEditFromFragment(Fragment fragment, ContactModel contact) {
        Intent mIntent = new Intent(fragment.getActivity(), PlaneAddressManagerActivity.class);
        mIntent.putExtra("mode", 2);
        Bundle args = new Bundle();
        args.putSerializable("contact",contact);
        mIntent.putExtra("data", args);
        fragment.startActivityForResult(mIntent, 8);
    }
}
