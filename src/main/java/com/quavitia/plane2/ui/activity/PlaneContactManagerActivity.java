/*
 * Shows the contact select fragment in a container built in code. It also relays the result of the
 * system contact picker back to whoever started this activity. The "mode" extra defaults to
 * select, which is the only handled mode, and the optional "data" bundle becomes the fragment's
 * arguments.
 */
package com.quavitia.plane2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.quavitia.plane2.ui.fragment.PlaneContactSelectFragment;

public class PlaneContactManagerActivity extends BaseActivity {
	/**
	 * Analytics page type, also read by PlaneContactSelectAddLaberHolder when it logs the import
	 * tap.
	 */
	public static String pagetype = "m.jipiao.form" ;
	public final static int MODE_SELECT = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RelativeLayout base = new RelativeLayout(getApplicationContext()) ;
		RelativeLayout content = new RelativeLayout(getApplicationContext()) ;
		content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)) ;
		base.addView(content);
		content.setId(1) ;
		this.setContentView(base);

		int mode = getIntent().getIntExtra("mode" , MODE_SELECT) ;
		if ( mode == MODE_SELECT ) {
			PlaneContactSelectFragment frgment =new PlaneContactSelectFragment() ;
			Bundle data = getIntent().getBundleExtra("data") ;
			if ( data != null ) {
				frgment.setArguments(data);
			}
			getSupportFragmentManager().beginTransaction().replace(1,frgment ).commitAllowingStateLoss() ;
		} 
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 4: result of the system contact picker, passed straight back to the caller
		if ( requestCode == 4 ) {
			// The caller gets the resultCode the picker returned; data may
			// be null after a cancel.
			setResult(resultCode ,data); 
			finish() ;
		} 
		// The base class still runs for every request code, including the forwarded 4.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
