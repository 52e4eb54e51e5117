/*
 * Picks a passenger type, adult or child. The check images show the "selected_type" from the
 * intent, and tapping either button returns 0 or 1 under the same key.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.content.Intent;


public class EditPassengerSelectTypeActivity extends RootInputAnimActivity {
	private View.OnClickListener typeListener = new TypeClickListener(this);

	@Override
	protected void onQueryStart(String queryName) {
	}

	@Override
	protected void onQueryEnd(String queryName, String results) {
	}

	@Override
	protected void onQueryError(String queryName) {
	}

	public void close(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_center_select_type);

		Button adultText = (Button) findViewById(R.id.type_adult_text);
		Button childText = (Button) findViewById(R.id.type_child_text);

		adultText.setText("成人（12岁以上）");
		childText.setText("儿童（2-12岁）");

		adultText.setOnClickListener(typeListener);
		childText.setOnClickListener(typeListener);

		ImageView ageAdult = (ImageView) findViewById(R.id.type_adult_check);
		ImageView ageChild = (ImageView) findViewById(R.id.type_child_check);

		// 0 = adult, 1 = child
		int selectType = getIntent().getIntExtra(
				"selected_type", 0);
		// A missing extra means 0, so the adult row is marked; any other value marks neither row.
		ageAdult.setBackgroundResource(selectType == 0 ? R.drawable.selected
				: R.drawable.select);
		ageChild.setBackgroundResource(selectType == 1 ? R.drawable.selected
				: R.drawable.select);

		// FIXME: State recovery
		if (savedInstanceState != null) {
			finish();
		}
	}

	/** The type chosen goes back (0 adult, 1 child). */
	private static class TypeClickListener implements View.OnClickListener {
		private final EditPassengerSelectTypeActivity activity;

		TypeClickListener(EditPassengerSelectTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// Only the child button gives 1; any other view that reaches this listener returns 0,
			// the adult type.
			data.putExtra("selected_type", v.getId() == R.id.type_child_text ? 1 : 0);
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}
}
