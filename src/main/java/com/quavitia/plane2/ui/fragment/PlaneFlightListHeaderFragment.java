/*
 * Drives the date strip above a flight result list. It shows the selected day with its price and
 * the prices of the days before and after, steps the date, opens a low-price calendar and slides
 * itself in or out. The selected date and the priceTrends list are the shared state. Each date
 * change asks the host PlaneFlightListActivity to reload flights, and then refreshPrices looks the
 * new date up in the list. The list is filled from EventBus events registered in onCreate and
 * dropped in onDestroy. The host must be a PlaneFlightListActivity, because several methods cast
 * getActivity() to it.
 */
package com.quavitia.plane2.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.DateUtils;
import com.quavitia.plane.PlaneSelectDateActivity;
import com.quavitia.plane2.bean.PriceTrendArr;
import com.quavitia.plane2.bean.PriceTrendArr.PriceTrend;
import com.quavitia.plane2.eventbus.GetFlightWithQushiEvent;
import com.quavitia.plane2.eventbus.SetMinPriceEvent;
import com.quavitia.plane2.ui.activity.PlaneFlightListActivity;
import com.quavitia.dalritec.plane.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import de.greenrobot.event.EventBus;
import net.duohuo.dhroid.ioc.ann.InjectView;

public class PlaneFlightListHeaderFragment extends BaseFragment implements View.OnClickListener {
    @InjectView(id = R.id.next_day_price) private TextView nextDayPriceView;
    @InjectView(id = R.id.low_price_calendar)
    private TextView lowPriceCalendarView;

    @InjectView(id = R.id.before_day_ll)
    private View beforeDayLayout;
    @InjectView(id = R.id.next_day_ll)
    private View nextDayLayout;
    @InjectView(id = R.id.current_day_ll)
    private View currentDayLayout;
    @InjectView(id = R.id.mAnimBlock)
    private View animBlockView;

    @InjectView(id = R.id.current_day) private TextView currentDayText;
    @InjectView(id = R.id.current_day_price)
    private TextView currentDayPriceView;
    @InjectView(id = R.id.before_day_price)
    private TextView beforeDayPriceView;

    /**
     * Page name sent with every analytics event this header records, paired with a separate event
     * name for each action.
     */
    String analyticsPage = "m.jipiao.result";
    /**
     * Per-day prices in list order. refreshPrices takes the entries just before and after the
     * matching one as the previous and next day, so the neighbour prices only belong to the
     * adjacent days when the list is in day order without gaps. It starts empty, so no price shows
     * until an event or updatePrice fills it.
     */
    private ArrayList<PriceTrend>  priceTrends = new ArrayList<>();

    /**
     * Null until setDateFromString or a calendar result sets it; updateDateText skips a null date.
     */
    private Date selectedDate;
    /**
     * Used only for the on-screen day text. Lookups and reloads use DateUtils.formatDate instead,
     * so changing this pattern does not affect price matching.
     */
    private SimpleDateFormat dateFormat = DateUtils.getDateFormat("MM月dd日");

    public static int STATE_SHOWN = 1;
    public static int STATE_HIDDEN = 0;
    /**
     * Starts as shown, so showHeader does nothing until hideHeader has run once.
     */
    private int state =STATE_SHOWN;

    @Override
    public void initContent(Bundle savedInstanceState) {
        // This only picks the layout; the views are bound to the annotated fields afterwards, so
        // initData must not run before this.
        setLayoutResId(R.layout.view_flight_list_header);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // If setDateFromString ran before the views were bound, its text update returned early on
        // the null TextView; this call puts that date on screen.
        updateDateText(selectedDate);
        lowPriceCalendarView.setOnClickListener(this);

        beforeDayLayout.setOnClickListener(this);
        nextDayLayout.setOnClickListener(this);
        currentDayLayout.setOnClickListener(this);

        // Pressing the next-day area slides animBlockView right by its own width, and releasing
        // slides it back to 0. Each slide starts from the block's current offset, so a quick tap
        // reverses a half-finished slide smoothly. Returning false lets the event continue to the
        // click listener set above, which does the actual date change.
        nextDayLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ObjectAnimator animator;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    animator = ObjectAnimator.ofFloat(animBlockView, "translationX", ViewHelper.getTranslationX(animBlockView), animBlockView.getWidth());
                    animator.setDuration(70);
                    animator.start();
                    break;
                case MotionEvent.ACTION_UP:
                    animator = ObjectAnimator.ofFloat(animBlockView, "translationX", ViewHelper.getTranslationX(animBlockView), 0);
                    animator.setDuration(70);
                    animator.start();
                    break;
                default:
                    break;
                }
                return false;
            }
        });

        // Mirror of the next-day handling, sliding the block left to minus its width. Only press
        // and release move it, so other actions leave the block where it is.
        beforeDayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ObjectAnimator animator;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animator =  ObjectAnimator.ofFloat(animBlockView,"translationX", ViewHelper.getTranslationX(animBlockView), -animBlockView.getWidth());
                        animator.setDuration(70);
                        animator.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        animator = ObjectAnimator.ofFloat(animBlockView,"translationX", ViewHelper.getTranslationX(animBlockView), 0);
                        animator.setDuration(70);
                        animator.start();
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Steps one day back. On success it reloads the host's flights for that day, updates the text,
     * records the event and refreshes the prices, in that order. A refused or failing step leaves
     * selectedDate unchanged, because the field is only assigned after the check. Example: with
     * today selected, the candidate is yesterday, the check refuses it and nothing happens.
     */
    public void onBeforeDayClick(View v) {
        if (getActivity() == null) {
            return;
        }

        Date date = DateUtils.addDays(selectedDate, -1);
        try {
            // only move back while the new date is not before today
            int res = DateUtils.compareDate(DateUtils.today(), date);
            if (res <= 0) {
                selectedDate = date;
                ((PlaneFlightListActivity)getActivity()).reloadFlights(DateUtils.formatDate(selectedDate));
                updateDateText(selectedDate);
                AnalystManager.trackPage(analyticsPage, "resultpage_thedaybefore");

                refreshPrices();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the previous-day step, there is no bound here: every click advances one day and then
     * follows the same reload, text, tracking and price order.
     */
    public void onNextDayClick(View v) {

        if (getActivity() == null) {
            return;
        }
        selectedDate = DateUtils.addDays(selectedDate, 1);
        ((PlaneFlightListActivity)getActivity()).reloadFlights(DateUtils.formatDate(selectedDate));
        updateDateText(selectedDate);
        AnalystManager.trackPage(analyticsPage, "resultpage_thedayafter");

        refreshPrices();
    }

    /**
     * Keeps the date and only asks the host to fetch the same day's flights again.
     */
    public void onCurrentDayClick(View v) {
        if (getActivity() == null) {
            return;
        }
        ((PlaneFlightListActivity)getActivity()).refreshFlights();
    }

    /**
     * Because registration is sticky, a trend response posted before this fragment existed is
     * still delivered. Only an event with api code 10000 replaces the whole list with its go list;
     * any other code leaves the current prices in place.
     */
    public void onEventMainThread(GetFlightWithQushiEvent event) {
        if (event.getApiCode() == 10000) {
            PriceTrendArr group = event.getData();
            priceTrends = group.getGo();
            refreshPrices();
        }
    }

    /**
     * Patches a single day's price, which updatePrice either overwrites or appends.
     */
    public void onEventMainThread(SetMinPriceEvent event) {
        updatePrice(event.date, event.price);
    }

    /**
     * Scans the whole list. For each entry matching the selected day, it shows that entry's price
     * and fills the neighbours by list position, hiding a neighbour that is missing or has an
     * empty price. Example: entries priced 500, 620 and empty, with the middle one selected, give
     * current ¥620, before ¥500 and the next view hidden. When nothing matches, all three views
     * keep what they showed before.
     */
    private void refreshPrices() {
        for (int i = 0; i<priceTrends.size(); i++) {
            PriceTrend trend = priceTrends.get(i);

            // the trend is matched against the formatted date of the selected day
            if (trend.equals(DateUtils.formatDate(selectedDate))) {
                currentDayPriceView.setVisibility(View.VISIBLE);
                currentDayPriceView.setText("¥"+trend.getPrice());
                if (i>0 && !TextUtils.isEmpty(priceTrends.get(i - 1).getPrice())) {
                    beforeDayPriceView.setVisibility(View.VISIBLE);
                    beforeDayPriceView.setText("¥"+priceTrends.get(i - 1).getPrice());
                }else {
                    beforeDayPriceView.setVisibility(View.GONE);
                }
                if (i< priceTrends.size()-1 && !TextUtils.isEmpty(priceTrends.get(i+1).getPrice())) {
                    nextDayPriceView.setVisibility(View.VISIBLE);
                    nextDayPriceView.setText("¥"+priceTrends.get(i + 1).getPrice());
                }else {
                    nextDayPriceView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A string that fails to parse is only logged, so the previous date and text stay.
     */
    public void setDateFromString(String date) {
        try {
            selectedDate = DateUtils.parseDate(date);
            updateDateText(selectedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early before the views are bound or while no date is set; initData repeats the call
     * later.
     */
    public void updateDateText(Date date) {
        if (currentDayText == null || date == null) {
            return;
        }
        String text = dateFormat.format(date);
        currentDayText.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events reach the fragment for its whole lifetime
        // and stop once it is destroyed.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 刷新某一天的价格
     *
     * @param date
     *            日期
     * @param price
     *            价格
     */
    public void updatePrice(String date, int price) {
        // An existing entry matched by the same equals check as refreshPrices gets the price as a
        // decimal string, and the method stops there. Otherwise a new entry is built from the
        // parsed date (month-day and year) and appended at the end. Example: price 680 for an
        // unknown day becomes a new last entry with price "680", so it counts only as the next day
        // of the entry before it. A date that fails to parse is logged and nothing is appended,
        // but the prices are still refreshed.
        if (priceTrends != null)
            for (int i = 0; i < priceTrends.size(); i++) {
                PriceTrend trend = priceTrends.get(i);
                if (trend.equals(date)) {
                    trend.setPrice(price + "");
                    refreshPrices();
                    return;
                }
            }
        try {
            PriceTrend newTrend = new PriceTrend();
            newTrend.setDate(DateUtils.getDateFormat("MM-dd").format(DateUtils.parseDate(date)));
            newTrend.setYear(DateUtils.getDateFormat("yyyy").format(DateUtils.parseDate(date)));
            newTrend.setPrice("" + price);
            priceTrends.add(newTrend);
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshPrices();
    }

    /**
     * Each animator is created on first use with the parent's height at that moment and then
     * reused, so a later change of height is not reflected in the slide distance.
     */
    ObjectAnimator hideAnimator;
    ObjectAnimator showAnimator;

    /**
     * Slides the view that contains this fragment up by its full height over 300 ms; the state
     * check makes repeated calls do nothing while already hidden. getView() must be non-null, so
     * this only works once the view exists.
     */
    public void hideHeader() {
        ViewParent parent = getView().getParent();
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(parent, "translationY", 0, -((View) parent).getHeight());
        }
        if (this.state != STATE_HIDDEN) {
            if (hideAnimator.isRunning()) {
                hideAnimator.cancel();
            }
            this.state = STATE_HIDDEN;
            hideAnimator.setDuration(300);
            hideAnimator.start();
        }
    }

    /**
     * Reverse of hideHeader: slides the parent from minus its height back to 0 and marks the
     * header shown.
     */
    public void showHeader() {
        ViewParent parent = getView().getParent();
        if (showAnimator == null) {
            showAnimator = ObjectAnimator.ofFloat(parent, "translationY", -((View) parent).getHeight(), 0);
        }
        if (this.state != STATE_SHOWN) {
            if (showAnimator.isRunning()) {
                showAnimator.cancel();
            }
            this.state = STATE_SHOWN;
            showAnimator.setDuration(300);
            showAnimator.start();
        }
    }

    /**
     * Opens the date picker with the current date and the host's depart and arrive cities; request
     * code 2000 ties the answer to onActivityResult below.
     */
    public void onCalendarClick(View v) {
        AnalystManager.trackPage(analyticsPage, "resultpage_calendar");

        Intent intent = new Intent(getActivity(), PlaneSelectDateActivity.class);
        intent.putExtra("PlaneSelectDateActivity.SelectedFlag", 1);
        intent.putExtra("PlaneSelectDateActivity.title", "低价日历");
        intent.putExtra("PlaneSelectDateActivity.SelectedDate", DateUtils.formatDate(selectedDate));
        intent.putExtra("PlaneSelectDateActivity.SelectedArrive", ((PlaneFlightListActivity) getActivity()).arriveCity);
        intent.putExtra("PlaneSelectDateActivity.SelectedDepart", ((PlaneFlightListActivity) getActivity()).departCity);
        startActivityForResult(intent, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 for that request is handled. The returned array holds year, month and
        // day, joined without padding, e.g. month 3 and day 7 end as "-3-7", so setDateFromString
        // has to accept unpadded parts. The host then reloads flights for the new date; the
        // neighbour prices are not refreshed here.
        if (requestCode == 2000 && resultCode == 1) {
            if (data == null) {
                return;
            }
            int[] selectedTime = data.getIntArrayExtra("date");
            String dateText = selectedTime[0] + "-" + selectedTime[1] + "-"
                    + selectedTime[2];
            setDateFromString(dateText);
            ((PlaneFlightListActivity)getActivity()).reloadFlights(DateUtils.formatDate(selectedDate));
        }
        // Runs for every request code, after any calendar result has been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Routes each click by view id to its handler; the two day areas get here because their
        // touch listeners return false.
        int viewId = view.getId();
        if (viewId == R.id.low_price_calendar) {
            onCalendarClick(view);
        } else if (viewId == R.id.before_day_ll) {
            onBeforeDayClick(view);
        } else if (viewId == R.id.next_day_ll) {
            onNextDayClick(view);
        } else if (viewId == R.id.current_day_ll) {
            onCurrentDayClick(view);
        }
    }
}
