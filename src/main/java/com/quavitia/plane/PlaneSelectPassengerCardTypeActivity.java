/*
 * Shows a picker of seven identity document types and returns the chosen one as an integer code
 * under "selected_type". Each button's label is set in code, and all seven buttons share one click
 * listener. That listener maps the button id to a code from 0 to 6, sets RESULT_OK and closes the
 * picker with a custom exit animation. The caller's current choice, read from the same extra,
 * decides which check image is shown as on.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quavitia.model.BaseActivity;
import com.quavitia.dalritec.plane.R;

public class PlaneSelectPassengerCardTypeActivity extends BaseActivity {

    /**
     * The codes follow button order: ident 0, passport 1, hkamp 2, mtps 3, hvps 4, militaryid 5,
     * other 6; the caller must read the result with the same mapping.
     */
    private View.OnClickListener cardTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            switch (v.getId()) {
                case R.id.card_type_ident:
                    data.putExtra("selected_type", 0);
                    setResult(RESULT_OK, data);
                    break;
                case R.id.card_type_passport:
                    data.putExtra("selected_type", 1);
                    setResult(RESULT_OK, data);
                    break;
                case R.id.card_type_hkamp:
                    data.putExtra("selected_type", 2);
                    setResult(RESULT_OK, data);
                    break;
                case R.id.card_type_mtps:
                    data.putExtra("selected_type", 3);
                    setResult(RESULT_OK, data);
                    break;
                case R.id.card_type_hvps:
                    data.putExtra("selected_type", 4);
                    setResult(RESULT_OK, data);
                    break;
                case R.id.card_type_militaryid:
                    data.putExtra("selected_type", 5);
                    setResult(RESULT_OK, data);
                    break;
                case R.id.card_type_other:
                    data.putExtra("selected_type", 6);
                    setResult(RESULT_OK, data);
                    break;
            }

            // A click from a view outside the seven ids sets no result, so in that case the caller
            // receives RESULT_CANCELED.
            finish();
            // The same close animation pair follows every finish in this class, so the picker
            // always leaves the same way.
            overridePendingTransition(R.anim.plane_input_activity_close_enter, R.anim.plane_input_activity_close_exit);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_select_passenger_card_type);

        Button btnIdent = (Button) findViewById(R.id.card_type_ident);
        Button btnPassport = (Button) findViewById(R.id.card_type_passport);
        Button btnHkamp = (Button) findViewById(R.id.card_type_hkamp);
        Button btnMtps = (Button) findViewById(R.id.card_type_mtps);
        Button btnHvps = (Button) findViewById(R.id.card_type_hvps);
        Button btnMilitaryId = (Button) findViewById(R.id.card_type_militaryid);
        Button btnOther = (Button) findViewById(R.id.card_type_other);

        // These labels replace whatever text the layout gives the buttons.
        btnIdent.setText("身份证");
        btnPassport.setText("护照");
        btnHkamp.setText("港澳通行证");
        btnMtps.setText("台胞证");
        btnHvps.setText("回乡证");
        btnMilitaryId.setText("军人证");
        btnOther.setText("其它");

        btnIdent.setOnClickListener(cardTypeClickListener);
        btnPassport.setOnClickListener(cardTypeClickListener);
        btnHkamp.setOnClickListener(cardTypeClickListener);
        btnMtps.setOnClickListener(cardTypeClickListener);
        btnHvps.setOnClickListener(cardTypeClickListener);
        btnMilitaryId.setOnClickListener(cardTypeClickListener);
        btnOther.setOnClickListener(cardTypeClickListener);

        ImageView identCheck = (ImageView) findViewById(R.id.card_type_ident_check);
        ImageView passportCheck = (ImageView) findViewById(R.id.card_type_passport_check);
        ImageView hkampCheck = (ImageView) findViewById(R.id.card_type_hkamp_check);
        ImageView mtpsCheck = (ImageView) findViewById(R.id.card_type_mtps_check);
        ImageView hvpsCheck = (ImageView) findViewById(R.id.card_type_hvps_check);
        ImageView militaryidCheck = (ImageView) findViewById(R.id.card_type_militaryid_check);
        ImageView otherCheck = (ImageView) findViewById(R.id.card_type_other_check);

        // Without the extra, the first type (0) is marked, and a value outside 0 to 6 leaves every
        // check off. For example, 2 turns on only the hkamp check.
        int selectedType = getIntent().getIntExtra("selected_type", 0);
        identCheck.setBackgroundResource(selectedType == 0 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
        passportCheck.setBackgroundResource(selectedType == 1 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
        hkampCheck.setBackgroundResource(selectedType == 2 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
        mtpsCheck.setBackgroundResource(selectedType == 3 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
        hvpsCheck.setBackgroundResource(selectedType == 4 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
        militaryidCheck.setBackgroundResource(selectedType == 5 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
        otherCheck.setBackgroundResource(selectedType == 6 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);

        // When the activity is recreated from saved state, it closes at once without setting a
        // result, so the caller gets RESULT_CANCELED and has to reopen the picker.
        if (savedInstanceState != null) {
            finish();
            overridePendingTransition(R.anim.plane_input_activity_close_enter, R.anim.plane_input_activity_close_exit);
        }
    }

    /**
     * Closes without setting a result, which the caller sees as RESULT_CANCELED; the View
     * parameter lets it serve as a click handler.
     */
    public void close(View view) {
        finish();
        overridePendingTransition(R.anim.plane_input_activity_close_enter, R.anim.plane_input_activity_close_exit);
    }
}
