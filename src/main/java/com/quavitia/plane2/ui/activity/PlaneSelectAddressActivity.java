/*
 * Activity that runs only the base class setup and sets no layout of its own.
 */
package com.quavitia.plane2.ui.activity;

import android.os.Bundle;

public class PlaneSelectAddressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
