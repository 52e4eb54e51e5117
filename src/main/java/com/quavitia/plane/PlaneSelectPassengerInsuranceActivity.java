/*
 * Offers a choice between two insurance options, returned as 0 or 1 under "selected_Insurance",
 * and fills a tip text with the insurance limit and amount passed by the caller.
 */
package com.quavitia.plane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.model.BaseActivity;
import com.quavitia.dalritec.plane.R;

public class PlaneSelectPassengerInsuranceActivity extends BaseActivity {
    private ImageView maleCheck;
    private ImageView femaleCheck;
    private TextView insuranceTips;

    private String insuranceLimit;
    private int insuranceAmount;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            switch (v.getId()) {
                case R.id.male_button:
                    maleCheck.setBackgroundResource(R.drawable.plane_btn_check_on);
                    femaleCheck.setBackgroundResource(R.drawable.plane_btn_check_off);
                    // The check images are updated, but finish() follows within the same call, so
                    // the caller depends only on the returned code.
                    data.putExtra("selected_Insurance", 0);
                    setResult(RESULT_OK, data);
                    break;
                case R.id.famale_button:
                    maleCheck.setBackgroundResource(R.drawable.plane_btn_check_off);
                    femaleCheck.setBackgroundResource(R.drawable.plane_btn_check_on);
                    data.putExtra("selected_Insurance", 1);
                    setResult(RESULT_OK, data);
                    break;
            }
            finish();
            overridePendingTransition(R.anim.plane_input_activity_close_enter, R.anim.plane_input_activity_close_exit);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_select_passenger_insurance);

        Button btnMale = (Button) findViewById(R.id.male_button);
        Button btnFemale = (Button) findViewById(R.id.famale_button);
        insuranceTips = (TextView) findViewById(R.id.insurance_tips);
        maleCheck = (ImageView) findViewById(R.id.male_check);
        femaleCheck = (ImageView) findViewById(R.id.famale_check);

        // Without the extra, option 1 is shown as the current choice.
        int titleType = getIntent().getIntExtra("selected_Insurance", 1);
        maleCheck.setBackgroundResource(titleType == 0 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);
        femaleCheck.setBackgroundResource(titleType == 1 ? R.drawable.plane_btn_check_on : R.drawable.plane_btn_check_off);

        btnMale.setOnClickListener(clickListener);
        btnFemale.setOnClickListener(clickListener);

        // COMMIT_InsuranceLimit must be present, because String.replace throws
        // NullPointerException when the replacement is null.
        insuranceLimit=getIntent().getStringExtra("COMMIT_InsuranceLimit");
        insuranceAmount = getIntent().getIntExtra("COMMIT_InsuranceAmount", 0);

        // The cast requires the layout text to be a plain String. Every "#" becomes the limit and
        // every "@" the amount, so "limit # amount @" with "500" and 20 yields "limit 500 amount
        // 20".
        String tip = (String) insuranceTips.getText();
        tip = tip.replace("#",insuranceLimit);
        tip = tip.replace("@",""+insuranceAmount);

        insuranceTips.setText(tip);
    }

    /**
     * Closes without setting a result, so the caller sees RESULT_CANCELED, and applies the same
     * exit animation as a choice does.
     */
    public void close(View view) {
        finish();
        overridePendingTransition(R.anim.plane_input_activity_close_enter, R.anim.plane_input_activity_close_exit);
    }
}
