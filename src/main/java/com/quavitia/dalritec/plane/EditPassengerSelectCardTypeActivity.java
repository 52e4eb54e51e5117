/*
 * Offers seven ID card types as buttons, each paired with a check image. The index arriving in
 * "selected_type" decides which image gets the selected drawable. One shared listener maps the
 * tapped button to its index, returns it under the same key with RESULT_OK, and finishes.
 */
package com.quavitia.dalritec.plane;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.content.Intent;


public class EditPassengerSelectCardTypeActivity extends RootInputAnimActivity {
	/**
	 * A single listener serves all seven buttons and tells them apart by view id.
	 */
	private View.OnClickListener cardTypeListener = new CardTypeClickListener(
			this);

	@Override
	protected void onQueryStart(String queryName) {
	}

	@Override
	protected void onQueryEnd(String queryName, String results) {
	}

	@Override
	protected void onQueryError(String queryName) {
	}

	/**
	 * Public and taking a View, so a layout onClick attribute can close the picker without
	 * returning a result.
	 */
	public void close(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_center_select_card_type);

		Button identityCardText = (Button) findViewById(R.id.card_type_identity_card_text);
		Button passportText = (Button) findViewById(R.id.card_type_passport_text);
		Button passportHkText = (Button) findViewById(R.id.card_type_pass_hk_macao_text);
		Button passportTwText = (Button) findViewById(R.id.card_type_pass_taiwan_text);
		Button passportHsText = (Button) findViewById(R.id.card_type_home_return_text);
		Button passportArmyText = (Button) findViewById(R.id.card_type_army_text);
		Button passportOtherText = (Button) findViewById(R.id.card_type_other_text);

		identityCardText.setText("身份证");
		passportText.setText("护照");
		passportHkText.setText("港澳通行证");
		passportTwText.setText("台胞证");
		passportHsText.setText("回乡证");
		passportArmyText.setText("军人证");
		passportOtherText.setText("其它");

		identityCardText.setOnClickListener(cardTypeListener);
		passportText.setOnClickListener(cardTypeListener);
		passportHkText.setOnClickListener(cardTypeListener);
		passportTwText.setOnClickListener(cardTypeListener);
		passportHsText.setOnClickListener(cardTypeListener);
		passportArmyText.setOnClickListener(cardTypeListener);
		passportOtherText.setOnClickListener(cardTypeListener);

		ImageView identityCardCheck = (ImageView) findViewById(R.id.card_type_identity_card_check);
		ImageView passportCheck = (ImageView) findViewById(R.id.card_type_passport_check);
		ImageView passportHkCheck = (ImageView) findViewById(R.id.card_type_pass_hk_macao_check);
		ImageView passportTwCheck = (ImageView) findViewById(R.id.card_type_pass_taiwan_check);
		ImageView passportHsCheck = (ImageView) findViewById(R.id.card_type_home_return_check);
		ImageView passportArmyCheck = (ImageView) findViewById(R.id.card_type_army_check);
		ImageView passportOtherCheck = (ImageView) findViewById(R.id.card_type_other_check);

		// Without the extra, the default 0 marks the ID card row. A value outside 0 to 6 marks no
		// row.
		int selType = getIntent().getIntExtra(
				"selected_type", 0);

		// Indices 0 to 6 here follow the same order as the IDS array in CardTypeClickListener, so
		// the two must change together.
		identityCardCheck
				.setBackgroundResource(selType == 0 ? R.drawable.selected
						: R.drawable.select);
		passportCheck
				.setBackgroundResource(selType == 1 ? R.drawable.selected
						: R.drawable.select);
		passportHkCheck
				.setBackgroundResource(selType == 2 ? R.drawable.selected
						: R.drawable.select);
		passportTwCheck
				.setBackgroundResource(selType == 3 ? R.drawable.selected
						: R.drawable.select);
		passportHsCheck
				.setBackgroundResource(selType == 4 ? R.drawable.selected
						: R.drawable.select);
		passportArmyCheck
				.setBackgroundResource(selType == 5 ? R.drawable.selected
						: R.drawable.select);
		passportOtherCheck
				.setBackgroundResource(selType == 6 ? R.drawable.selected
						: R.drawable.select);

		// FIXME: State recovery
		if (savedInstanceState != null) {
			finish();
		}
	}

	/** The card type chosen goes back (0 ID card ... 6 other, in the list's order). */
	private static class CardTypeClickListener implements View.OnClickListener {
		/**
		 * The position in this array is the type index returned to the caller.
		 */
		private static final int[] IDS = {R.id.card_type_identity_card_text, R.id.card_type_passport_text,
				R.id.card_type_pass_hk_macao_text, R.id.card_type_pass_taiwan_text, R.id.card_type_home_return_text,
				R.id.card_type_army_text, R.id.card_type_other_text};
		private final EditPassengerSelectCardTypeActivity activity;

		CardTypeClickListener(EditPassengerSelectCardTypeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// An id not found in IDS leaves type at 0. For example, the passport button matches
			// IDS[1] and returns 1.
			int type = 0;
			for (int i = 0; i < IDS.length; i++) {
				if (IDS[i] == v.getId()) {
					type = i;
				}
			}
			Intent data = new Intent();
			data.putExtra("selected_type", type);
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}
}
