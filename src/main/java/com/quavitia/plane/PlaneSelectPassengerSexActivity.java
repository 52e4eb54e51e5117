/*
 * Lets the user pick one of two sexes and returns the choice to the launching screen as an
 * activity result. onCreate marks the check image for any earlier choice from the "selected_sex"
 * extra, then gives both buttons one shared listener. A tap stores 1 or 2 under the same key, sets
 * RESULT_OK and closes with the same animation as close, which returns without a result.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quavitia.model.BaseActivity;
import com.quavitia.dalritec.plane.R;

public class PlaneSelectPassengerSexActivity extends BaseActivity {
	private ImageView maleCheck;
	private ImageView femaleCheck;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plane_select_passenger_sex);
		
		Button btnMale = (Button)findViewById(R.id.male_button);
		Button btnFemale = (Button)findViewById(R.id.famale_button);
		maleCheck = (ImageView)findViewById(R.id.male_check);
		femaleCheck = (ImageView)findViewById(R.id.famale_check);
		
		// 0 means nothing is chosen yet, and the checks then keep their layout backgrounds.
		int sex = getIntent().getIntExtra("selected_sex", 0);
		if (sex != 0) {
			// For example, 1 turns the male check on and the female check off, while a value such
			// as 3 turns both off.
			maleCheck.setBackgroundResource(sex == 1 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
			femaleCheck.setBackgroundResource(sex == 2 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		}
		
		btnMale.setOnClickListener(sexClickListener);
		btnFemale.setOnClickListener(sexClickListener);
	}
	
	/**
	 * No result is set here, so the caller gets RESULT_CANCELED and no extra.
	 */
	public void close(View view) {
		finish();
		overridePendingTransition(R.anim.plane_input_activity_close_enter, R.anim.plane_input_activity_close_exit);
	}
	
	// 点击事件，点击后将选中的性别返回到前一页面
	private android.view.View.OnClickListener sexClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.male_button: 
				maleCheck.setBackgroundResource(R.drawable.plane_btn_check_on);
				femaleCheck.setBackgroundResource(R.drawable.plane_btn_check_off);
				intent.putExtra("selected_sex", 1);
				PlaneSelectPassengerSexActivity.this.setResult(RESULT_OK, intent);
				break;

			case R.id.famale_button: 
				maleCheck.setBackgroundResource(R.drawable.plane_btn_check_off);
				femaleCheck.setBackgroundResource(R.drawable.plane_btn_check_on);
				intent.putExtra("selected_sex", 2);
				PlaneSelectPassengerSexActivity.this.setResult(RESULT_OK, intent);
				break;
			}
			// This runs for any clicked view, so an unmatched id closes the screen without setting
			// a result.
			finish();
			overridePendingTransition(R.anim.plane_input_activity_close_enter, R.anim.plane_input_activity_close_exit);
		}
	};
}
