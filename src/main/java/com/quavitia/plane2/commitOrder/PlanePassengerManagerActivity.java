/*
 * Hosts passenger screens selected by the "mode" extra: 1 shows the selection fragment, 2 and 3
 * show one shared add-or-edit fragment, and anything else finishes the activity. Each static
 * launcher starts it for a result from a Fragment and hands over its payload in a "data" Bundle
 * that becomes the fragment's arguments. The request codes do not follow the modes: select returns
 * under 2, add under 1 and edit under 3, so the caller must check the request code, not the mode.
 */
package com.quavitia.plane2.commitOrder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

import com.quavitia.plane2.commitOrder.fragment.PlanePassengerAddOrEditFragment;
import com.quavitia.plane2.commitOrder.fragment.PlanePassengerSelectFragment;
import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.plane2.ui.activity.BaseActivity;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

/**
 * 管理乘机人Activity
 *
 */
public class PlanePassengerManagerActivity extends BaseActivity {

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
        // Fragments are only added on first creation, because after a configuration change the
        // fragment manager re-attaches the existing one.
        if (savedInstanceState == null) {
            int mode = getIntent().getIntExtra("mode", -1);
            if(mode == 1){
                PlanePassengerSelectFragment selectFragment = new PlanePassengerSelectFragment();
                Bundle args = getIntent().getBundleExtra("data");
                selectFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.common_container, selectFragment).commit();
            }else if(mode == 2 || mode == 3){
                PlanePassengerAddOrEditFragment addOrEditFragment = new PlanePassengerAddOrEditFragment();
                Bundle args = getIntent().getBundleExtra("data");
                // Tells the shared add-or-edit fragment whether it is adding (2) or editing (3).
                // This relies on the launcher having put a "data" Bundle, which startAddPassenger
                // does with an empty one.
                args.putInt("mode",mode);
                addOrEditFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.common_container, addOrEditFragment).commit();
            }else{
                PlanePassengerManagerActivity.this.finish();
            }
        }
    }

    /**
     * 1:选择乘机人
     * @param fragment
     */
    public static void startPassengerSelect(Fragment fragment, ArrayList<PassengerInfo> queryPassengerList) {
        Intent mIntent = new Intent(fragment.getActivity(), PlanePassengerManagerActivity.class);
        mIntent.putExtra("mode", 1);
        Bundle args = new Bundle();
        args.putSerializable("queryPassengerList",queryPassengerList);
        mIntent.putExtra("data", args);
        fragment.startActivityForResult(mIntent, 2);
    }

    /**
     * 2：新增乘机人
     * @param fragment
     */
    public static void startAddPassenger(Fragment fragment) {
        Intent mIntent = new Intent(fragment.getActivity(), PlanePassengerManagerActivity.class);
        mIntent.putExtra("mode", 2);
        // An empty Bundle is still sent so that onCreate has arguments to write the mode into.
        mIntent.putExtra("data", new Bundle());
        fragment.startActivityForResult(mIntent, 1);
    }

    /**
     * 3：编辑乘机人
     * @param fragment
     */
    public static void startEditPassenger(Fragment fragment, PassengerInfo passenger) {
        Intent mIntent = new Intent(fragment.getActivity(), PlanePassengerManagerActivity.class);
        mIntent.putExtra("mode", 3);
        Bundle args = new Bundle();
        // The passenger to edit travels as a Serializable under the "passenger" key.
        args.putSerializable("passenger",passenger);
        mIntent.putExtra("data", args);
        fragment.startActivityForResult(mIntent, 3);
    }

}
