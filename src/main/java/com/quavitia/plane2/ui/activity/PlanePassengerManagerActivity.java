/*
 * Hosts either passenger selection or passenger add/edit, chosen by the "mode" extra. A missing
 * mode defaults to add/edit, and every mode other than select ends up there too. That path reads a
 * serializable passenger from "data" and wraps it in a new Bundle under the same key, so the
 * fragment always gets arguments, holding null when no passenger was sent.
 */
package com.quavitia.plane2.ui.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.quavitia.plane2.bean.PlanePassenger2;
import com.quavitia.plane2.ui.fragment.PlanePassengerAddOrEditFragment;
import com.quavitia.plane2.ui.fragment.PlanePassengerSelectFragment;

public class PlanePassengerManagerActivity extends BaseActivity {
	
	public final static int MODE_SELECT = 0 ;
	public final static int MODE_ADDOREDIT = 1 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RelativeLayout base = new RelativeLayout(getApplicationContext()) ;
		RelativeLayout content = new RelativeLayout(getApplicationContext()) ;
		content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)) ;
		base.addView(content);
		content.setId(1) ;
		this.setContentView(base);

		int mode = getIntent().getIntExtra("mode" , MODE_ADDOREDIT) ;
		if ( mode == MODE_SELECT ) {
			PlanePassengerSelectFragment frgment =new PlanePassengerSelectFragment() ;
			Bundle data = getIntent().getBundleExtra("data") ;
			if ( data != null ) {
				frgment.setArguments(data);
			}
			getSupportFragmentManager().beginTransaction().replace(1,frgment ).commitAllowingStateLoss() ;
		} else {
			// Unlike in select mode, "data" here is a PlanePassenger2 itself rather than a Bundle.
			PlanePassenger2 passenger = (PlanePassenger2)getIntent().getSerializableExtra("data") ;
			PlanePassengerAddOrEditFragment frgment =new PlanePassengerAddOrEditFragment() ;
			Bundle data = new Bundle() ;
			data.putSerializable("data", passenger);
			frgment.setArguments(data) ;
			getSupportFragmentManager().beginTransaction().replace(1,frgment ).commitAllowingStateLoss() ;
		}
	}
}
