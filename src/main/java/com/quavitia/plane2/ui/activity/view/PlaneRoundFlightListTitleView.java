/*
 * A title bar for the round-trip flight list that replaces the inherited title and subtitle with a
 * centred row. The row has an image in the middle, the departure city text to its left and the
 * arrival city text to its right. initTitleViews builds the row and keeps the two text views.
 * Callers fetch them through the getters and write the city names over the placeholder text.
 */
package com.quavitia.plane2.ui.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.dalritec.plane.R;

public class PlaneRoundFlightListTitleView extends KxTitleView {

    private TextView departCityView;
    private TextView arriveCityView;

    public PlaneRoundFlightListTitleView(Context context) {
        super(context);
    }

    public PlaneRoundFlightListTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaneRoundFlightListTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initTitleViews(Context context) {
        super.initTitleViews(context);
        // The inherited views are hidden, not removed, so they stay in the view tree.
        titleView.setVisibility(View.GONE);
        subTitleView.setVisibility(View.GONE);

        RelativeLayout title = new RelativeLayout(context);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(param);
        title.setGravity(Gravity.CENTER);
        container.addView(title);

        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        // This local image hides the inherited titleView field for the rest of the method.
        ImageView titleView = new ImageView(context);
        // The id has to be set before the rules below read it with getId(), otherwise they would
        // anchor to View.NO_ID.
        titleView.setId(0x1000);
        titleView.setLayoutParams(titleParam);
        titleView.setImageResource(R.drawable.flightlist_round_title);
        title.addView(titleView);

        this.departCityView = new TextView(context);
        RelativeLayout.LayoutParams departCityParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        departCityParam.addRule(RelativeLayout.LEFT_OF, titleView.getId());
        departCityView.setLayoutParams(departCityParam);
        departCityView.setId(0x0011);
        // Padding is given in pixels while the text size is in sp, so the gap does not grow with
        // the user's font setting.
        departCityView.setPadding(20, 0, 20, 0);
        // Right gravity keeps the departure name close to the image, and the arrival name mirrors
        // this with left gravity.
        departCityView.setGravity(Gravity.RIGHT);
        departCityView.setTextColor(0xFFFFFFFF);
        departCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        departCityView.setText("depart");
        title.addView(departCityView);

        this.arriveCityView = new TextView(context);
        RelativeLayout.LayoutParams arriveCityParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arriveCityParam.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        arriveCityView.setLayoutParams(arriveCityParam);
        arriveCityView.setId(0x0012);
        arriveCityView.setPadding(20, 0, 20, 0);
        arriveCityView.setGravity(Gravity.LEFT);
        arriveCityView.setTextColor(0xFFFFFFFF);
        arriveCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        arriveCityView.setText("arrive");
        title.addView(arriveCityView);

    }

    public TextView getDepartCityView() {
        return departCityView;
    }

    public TextView getArriveCityView() {
        return arriveCityView;
    }

}
