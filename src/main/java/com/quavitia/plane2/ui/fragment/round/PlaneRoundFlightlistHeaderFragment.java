/*
 * Shows the round-trip flight list header: the outbound and return dates, the number of days
 * between them, and a slide-up/slide-down animation of its parent view. Dates passed through
 * setGoDate and setBackDate before initData are copied into the date views there. Tapping either
 * date opens the shared PlaneRoundDateSelector, whose callbacks update the dates. Only picking the
 * return range recalculates the day count and posts a RoundSelectDateChangeEvent.
 */
package com.quavitia.plane2.ui.fragment.round;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane2.bean.PlaneSelectedDate;
import com.quavitia.plane2.eventbus.round.RoundSelectDateChangeEvent;
import com.quavitia.plane2.ui.activity.round.dateselector.PlaneRoundDateSelector;
import com.quavitia.plane2.ui.activity.view.PlaneFlightListDateInputView;
import com.quavitia.plane2.ui.fragment.BaseFragment;
import com.quavitia.dalritec.plane.R;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Date;

import de.greenrobot.event.EventBus;
import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneRoundFlightlistHeaderFragment extends BaseFragment implements
        View.OnClickListener, PlaneRoundDateSelector.DateSelectListener {

    public static int STATE_SHOWN = 1;
    public static int STATE_HIDDEN = 0;
    /**
     * The header starts as shown, so showHeader does nothing until hideHeader has run once.
     */
    private int state = PlaneRoundFlightlistHeaderFragment.STATE_SHOWN;
    String resultAction = "m.jipiao.result";
    @InjectView(id = R.id.time_cost_view)
    private TextView timeCostView;
    @InjectView(id = R.id.go_date_view)
    private PlaneFlightListDateInputView goDateView;
    @InjectView(id = R.id.back_date_view)
    private PlaneFlightListDateInputView backDateView;
    private PlaneRoundDateSelector dateSelector;
    private Date goDate;
    private Date backDate;

    {
        // The selector comes from getInstance rather than being constructed here; bindListeners
        // registers this fragment as its callback.
        dateSelector = PlaneRoundDateSelector.getInstance();
    }

    @Override
    public void initContent(Bundle bundle) {
        setLayoutResId(R.layout.view_flight_list_round_header);
    }

    @Override
    public void initData(Bundle bundle) {
        // Dates set after initData only change the fields, not the views or the day count, so
        // callers must set them first.
        bindListeners();
        if (goDate != null) {
            goDateView.setDate(goDate);
        }

        if (backDate != null) {
            backDateView.setDate(backDate);
        }
        timeCostView.setText(getStayDays()
                + getActivity().getResources().getString(R.string.text_plane_flight_list_sub_title_unit_day));
    }

    private void bindListeners() {
        goDateView.setOnClickListener(this);
        backDateView.setOnClickListener(this);
        dateSelector.registerCallback(this);
    }

    // Whole days between go and back date, never negative
    private int getStayDays() {
        int days = 0;
        if (goDate != null && backDate != null) {
            // Integer division drops partial days: leaving day 1 at 10:00 and returning day 4 at
            // 08:00 is 70 hours, giving 2. With either date null the result stays 0.
            days = (int) ((backDate.getTime() - goDate.getTime()) / 1000 / 24 / 60 / 60);
            days = days > 0 ? days : 0;
        }
        return days;
    }

    ObjectAnimator hideAnimator;

    public void hideHeader() {
        View parent = (View) getView().getParent();
        if (hideAnimator == null) {
            // The animator is built once, using the parent height measured on the first call.
            // Later calls reuse that offset even if the height changes.
            hideAnimator = ObjectAnimator.ofFloat(parent, "translationY", 0, -parent.getHeight());
        }

        // The state check makes repeated hide calls do nothing while the header is already hidden.
        if (state != STATE_HIDDEN) {
            if (hideAnimator.isRunning()) {
                hideAnimator.cancel();
            }

            state = STATE_HIDDEN;
            hideAnimator.setDuration(300L);
            hideAnimator.start();
        }

    }

    ObjectAnimator showAnimator;

    public void showHeader() {
        View parent = (View) getView().getParent();
        if (showAnimator == null) {
            showAnimator = ObjectAnimator.ofFloat(parent, "translationY", -parent.getHeight(), 0);
        }

        if (state != STATE_SHOWN) {
            if (showAnimator.isRunning()) {
                showAnimator.cancel();
            }

            state = STATE_SHOWN;
            showAnimator.setDuration(300L);
            showAnimator.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_date_view:
                selectGoDate();
                break;
            case R.id.back_date_view:
                selectBackDate();
                break;
            default:
                break;
        }
    }

    private void selectBackDate() {
        dateSelector
                .openBackSelectDate(PlaneSelectedDate.newInstance(goDate),
                        PlaneSelectedDate.newInstance(backDate), null);
    }

    private void selectGoDate() {
        // The dates are read from the views here, whereas selectBackDate reads the fields; both
        // callbacks update the field and the view together.
        dateSelector.openGoSelectDate(
                PlaneSelectedDate.newInstance(goDateView.getDate()),
                PlaneSelectedDate.newInstance(backDateView.getDate()));
    }

    public void setGoDate(Date date) {
        goDate = date;
    }

    public void setBackDate(Date date) {
        backDate = date;
    }

    public Date getGoDate() {
        return goDate;
    }

    public Date getBackDate() {
        return backDate;
    }

    @Override
    public void onDateSelected(PlaneSelectedDate date) {
        // The picked date is turned into a Date through its string form. With no return date set,
        // nothing is reopened and no event is posted.
        goDate = DateUtils.parseDate(date.toString());
        goDateView.setDate(goDate);

        if (backDate != null) {
            // A return date earlier than the new outbound date is dropped by passing null, so the
            // picker opens without a preselected return. Otherwise the existing return date stays
            // selected.
            if (goDate.after(backDate)) {
                dateSelector.openBackSelectDate(PlaneSelectedDate.newInstance(goDate),
                        null,
                        getActivity().getResources().getString(R.string.prompt_plane_select_date_select_back_date));
            } else {
                dateSelector.openBackSelectDate(PlaneSelectedDate.newInstance(goDate),
                        PlaneSelectedDate.newInstance(backDate),
                        getActivity().getResources().getString(R.string.prompt_plane_select_date_select_back_date));
            }
        }
    }

    @Override
    public void onDateRangeSelected(PlaneSelectedDate startDate, PlaneSelectedDate endDate) {
        // Only endDate is used; goDate keeps the value set by onDateSelected or setGoDate.
        backDate = DateUtils.parseDate(endDate.toString());
        backDateView.setDate(backDate);

        timeCostView.setText(getStayDays()
                + getActivity().getResources().getString(R.string.text_plane_flight_list_sub_title_unit_day));

        RoundSelectDateChangeEvent e = new RoundSelectDateChangeEvent();
        e.setGoDate(goDate);
        e.setBackDate(backDate);
        // Listeners on the default EventBus receive both dates at once, after the header views are
        // already updated.
        EventBus.getDefault().post(e);
    }
}
