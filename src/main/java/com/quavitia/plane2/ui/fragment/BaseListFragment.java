/*
 * Uses R.layout.fragment_passenger_select as its layout and loads no data, so subclasses start
 * from that view.
 */
package com.quavitia.plane2.ui.fragment;

import android.os.Bundle;

import com.quavitia.dalritec.plane.R;

public class BaseListFragment extends BaseFragment {


    @Override
    public void initContent(Bundle savedInstanceState) {
        setLayoutResId(R.layout.fragment_passenger_select);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }


}
