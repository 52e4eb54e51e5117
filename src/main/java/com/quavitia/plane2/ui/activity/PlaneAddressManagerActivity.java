/*
 * Hosts the address select, add and edit screens in one activity. onCreate builds a RelativeLayout
 * in code whose child container gets id 1, reads the "mode" extra (default select) and puts the
 * matching fragment into that container. Select mode passes the optional "data" bundle as fragment
 * arguments, edit mode passes it as is and add mode passes nothing; any other mode shows no
 * fragment.
 */
package com.quavitia.plane2.ui.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.quavitia.plane2.ui.fragment.PlaneAddressAddOrEditFragment;
import com.quavitia.plane2.ui.fragment.PlaneAddressSelectFragment;

public class PlaneAddressManagerActivity extends BaseActivity {
	public final static int MODE_SELECT = 0 ;
	public final static int MODE_ADD = 1 ;
	public final static int MODE_EDIT = 2 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RelativeLayout base = new RelativeLayout(getApplicationContext()) ;
		RelativeLayout content = new RelativeLayout(getApplicationContext()) ;
		content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)) ;
		base.addView(content);
		// Every replace(1, ...) below targets this id, so it must be set on the container.
		content.setId(1) ;
		this.setContentView(base);

		int mode = getIntent().getIntExtra("mode" , MODE_SELECT) ;
		if ( mode == MODE_SELECT ) {
			PlaneAddressSelectFragment frgment =new PlaneAddressSelectFragment() ;
			Bundle data = getIntent().getBundleExtra("data") ;
			if ( data != null ) {
				frgment.setArguments(data);
			}
			getSupportFragmentManager().beginTransaction().replace(1,frgment ).commitAllowingStateLoss() ;
		} else if ( mode == MODE_ADD ) {
			PlaneAddressAddOrEditFragment fragment = new PlaneAddressAddOrEditFragment() ;
			getSupportFragmentManager().beginTransaction().replace(1, fragment).commitAllowingStateLoss() ;
		} else if ( mode == MODE_EDIT ) {
			// This bundle comes from PlaneAddressSelectItemLaberHolder and carries the receiver
			// under "data".
			Bundle data = getIntent().getBundleExtra("data") ;
			PlaneAddressAddOrEditFragment fragment = new PlaneAddressAddOrEditFragment() ;
			fragment.setArguments(data);
			getSupportFragmentManager().beginTransaction().replace(1, fragment).commitAllowingStateLoss() ;
		}
	}
}
