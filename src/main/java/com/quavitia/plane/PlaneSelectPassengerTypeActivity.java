/*
 * Lets the user choose adult or child and returns the choice under the "selected_type" extra, with
 * 0 for adult and 1 for child. onCreate labels both buttons, marks the current type from the
 * incoming extra and attaches one listener to both. A tap sets RESULT_OK with the chosen code and
 * closes, and close leaves without a result.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quavitia.model.BaseActivity;
import com.quavitia.dalritec.plane.R;

public class PlaneSelectPassengerTypeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plane_select_passenger_type);
		
		Button btnAdult = (Button)findViewById(R.id.type_adult);
		Button btnChild = (Button)findViewById(R.id.type_child);
		
		btnAdult.setText("成人（>=12岁）");
		btnChild.setText("儿童（2-12岁）");
		
		// 监听对应事件
		btnAdult.setOnClickListener(typeClickListener);
		btnChild.setOnClickListener(typeClickListener);
		
		ImageView checkAdult = (ImageView)findViewById(R.id.type_adult_check);
		ImageView checkChild = (ImageView)findViewById(R.id.type_child_check);
		// 从前一页面获取已选类型
		int type = getIntent().getIntExtra("selected_type", 0);
		// 对选择状态图片进行修改
		checkAdult.setBackgroundResource(type == 0 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		// Any value other than 0 or 1 leaves both checks off.
		checkChild.setBackgroundResource(type == 1 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
		
		// 页面被恢复时直接关闭
		if (savedInstanceState != null) {
			finish();
			overridePendingTransition(R.anim.plane_input_activity_close_enter, R.anim.plane_input_activity_close_exit);
		}
	}
	
	// 关闭页面
	public void close(View view) {
		finish();
		overridePendingTransition(R.anim.plane_input_activity_close_enter, R.anim.plane_input_activity_close_exit);
	}
	
	// 点击后将选中类型回传到之前页面
	private android.view.View.OnClickListener typeClickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Only the result is set here, and the check images stay as they were until the screen
			// closes.
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.type_adult:
				intent.putExtra("selected_type", 0);
				PlaneSelectPassengerTypeActivity.this.setResult(RESULT_OK, intent);
				break;

			case R.id.type_child:
				intent.putExtra("selected_type", 1);
				PlaneSelectPassengerTypeActivity.this.setResult(RESULT_OK, intent);
				break;
			}
			// This runs for any clicked view, so an unmatched id closes the screen without a
			// result.
			finish();
			overridePendingTransition(R.anim.plane_input_activity_close_enter, R.anim.plane_input_activity_close_exit);
		}
	};
}
