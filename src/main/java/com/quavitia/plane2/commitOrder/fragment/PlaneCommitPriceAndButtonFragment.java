/*
 * Shows the order total, a collapsible price breakdown and a submit button, all fed from the
 * OrderModel cached in onCreate. An EventBus CodeMessage with code 0, 11, 31 or 32 runs
 * refreshPriceView, which sets the total label and rebuilds priceContainer from a PriceSummary:
 * ticket and tax rows for passenger types 0 and 1, then insurance and extra-fee rows. toggleDetail
 * slides detailListRoot and rotates the arrow, and detailExpanded survives recreation through the
 * saved bundle. Submitting posts a CodeMessage with code 33 to the bus.
 */
package com.quavitia.plane2.commitOrder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.plane2.commitOrder.event.CodeMessage;
import com.quavitia.plane2.model.InsuranceItem;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.PassengerFormData;
import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.plane2.model.PriceSummary;
import com.quavitia.dalritec.plane.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class PlaneCommitPriceAndButtonFragment extends Fragment {

    /**
     * Page key passed to every AnalystManager.trackPage call here, on expanding the detail and on
     * submitting.
     */
    private static String pageName = "m.jipiao.form";

    private View rootView;
    /**
     * Set in onCreate and cleared in onDestroy; toggleDetail and refreshPriceView call it without
     * a null check, so they rely on onCreate having returned a model.
     */
    private OrderModel orderPrice;
    /**
     * The list panel that slides; detailRoot below is the outer view whose visibility is switched
     * around the slide.
     */
    private ViewGroup detailListRoot;
    private ViewGroup detailRoot;
    /**
     * Emptied and refilled on every refresh, so it only ever holds rows for the latest summary.
     */
    private ViewGroup priceContainer;
    private View arrowView;
    /**
     * Milliseconds, shared by the slide and the arrow rotation so both finish together.
     */
    private int animationDuration = 300;
    /**
     * Changed only by toggleDetail; saved and restored so a recreated fragment reopens the detail.
     */
    private boolean detailExpanded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.orderPrice = OrderModel.getCached();
        if (savedInstanceState != null) {
            this.detailExpanded = savedInstanceState.getBoolean("detailState");
        } else {
            this.detailExpanded = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key must match the one read back in onCreate(Bundle).
        outState.putBoolean("detailState", this.detailExpanded);
    }

    // Inflates the price bar and wires its buttons.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment is registered here and unregistered in onDestroyView(); onEventMainThread reads
        // orderPrice, so both must stay paired.
        EventBus.getDefault().register(this);

        // attachToRoot is false because the returned view is attached to the container by the
        // fragment manager.
        this.rootView = inflater.inflate(R.layout.fragment_plane_commit_price_and_button, container, false);
        this.arrowView = this.rootView.findViewById(R.id.mAmountArrow);
        this.detailRoot = (ViewGroup) this.rootView.findViewById(R.id.mAmountDetailRoot);
        this.detailListRoot = (ViewGroup) this.rootView.findViewById(R.id.mAmountDetailListRoot);
        this.priceContainer = (ViewGroup) this.rootView.findViewById(R.id.mPriceContainer);
        this.rootView.findViewById(R.id.mAmountShowBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetail();
            }
        });

        // Toggles on ACTION_DOWN only; returning true for every action consumes the whole gesture,
        // so it never reaches views underneath.
        this.rootView.findViewById(R.id.mAmountDetailBG).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        toggleDetail();
                        break;
                }

                return true;
            }
        });

        this.rootView.findViewById(R.id.mSubmitOrderBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });

        // Runs before the first layout, when detailListRoot.getHeight() is 0, so the slide goes
        // from 0 to 0 and the panel simply appears while the arrow still rotates.
        if (this.detailExpanded) {
            expandDetail();
        }

        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the cached model when the fragment is destroyed.
        this.orderPrice = null;
    }

    private void toggleDetail() {
        if (this.detailExpanded) {
            this.detailExpanded = false;
            collapseDetail();
        } else {
            // Expanding needs a positive total fee; with a total of 0 a tap does nothing and
            // nothing is tracked, while collapsing is always allowed.
            if (this.orderPrice.getTotalFee() > 0) {
                this.detailExpanded = true;
                expandDetail();
                AnalystManager.trackPage(pageName, "formpage_price");
            }
        }
    }

    private void submitOrder() {
        AnalystManager.trackPage(pageName, "formpage_order");
        // This fragment's own handler ignores code 33, so only other subscribers act on the
        // submit.
        EventBus.getDefault().post(new CodeMessage(33));
    }

    private void expandDetail() {
        // Slides up from one panel height below its resting place to 0; with a height of 240 px
        // translationY goes 240 to 0 over 300 ms. detailRoot turns visible at the start so the
        // slide can be seen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(detailListRoot, "translationY", new float[]{detailListRoot.getHeight(), 0.0F});
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                detailRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        animator.setDuration(animationDuration);

        // Pivots on the arrow's centre; fillAfter keeps it at 180 degrees after the animation,
        // which is why collapseDetail starts its rotation at 180.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(animationDuration);
        this.arrowView.startAnimation(rotateAnimation);
        animator.start();
    }

    private void collapseDetail() {
        // Reverse of expandDetail; detailRoot is hidden only in onAnimationEnd, so the panel stays
        // visible while it slides down.
        ObjectAnimator animator = ObjectAnimator.ofFloat(detailListRoot, "translationY", new float[]{0.0F, detailListRoot.getHeight()});
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                detailRoot.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        animator.setDuration(animationDuration);

        RotateAnimation rotateAnimation = new RotateAnimation(180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(animationDuration);
        this.arrowView.startAnimation(rotateAnimation);
        animator.start();
    }

    /**
     * EventBus delivers this method on the main thread, which the view updates need. The four
     * codes all run the same refresh; any other code, 33 included, is ignored.
     */
    public void onEventMainThread(CodeMessage message) {
        if (message.getCode() == 0) {
            refreshPriceView();
        } else if (message.getCode() == 11) {
            refreshPriceView();
        } else if (message.getCode() == 31) {
            refreshPriceView();
        } else if (message.getCode() == 32) {
            refreshPriceView();
        }
    }

    private void refreshPriceView() {
        // The summary may be null; showPriceDetail then leaves the container empty after clearing
        // it.
        PriceSummary priceSummary = this.orderPrice.buildSummary();
        TextView totalPriceLabel = (TextView) this.rootView.findViewById(R.id.mAmountLabel);
        // The fee is truncated, not rounded: 1234.8 shows as 1234. A total of zero or less shows
        // the placeholder instead.
        if (this.orderPrice.getTotalFee() > 0) {
            totalPriceLabel.setText("" + (int) this.orderPrice.getTotalFee());
        } else {
            totalPriceLabel.setText("---");
        }

        showPriceDetail(priceSummary);
    }

    private void showPriceDetail(PriceSummary priceSummary) {
        // Clearing first keeps repeated events from stacking duplicate rows.
        this.priceContainer.removeAllViews();

        if (priceSummary != null) {
            // Sections are added in a fixed order: passenger type 0, passenger type 1, then the
            // ancillary fees.
            addTicketPrices(0, priceSummary);
            addTicketPrices(1, priceSummary);
            addAncillaryPrices(priceSummary);
        }
    }

    private void addTicketPrices(int passengerType, PriceSummary priceSummary) {
        // A type with no fare-map entry gets no section and no divider.
        if (priceSummary.getFareMap() == null) return;
        if (priceSummary.getFareMap().get(passengerType) == null) return;

        addDivider();
        int count = 0;
        // The CODE_SECOND group is read before the CODE_FIRST group. Each group found adds a
        // ticket row and its count, and the tax row takes the last group found. For example, 2
        // passengers in CODE_SECOND and 1 in CODE_FIRST give two ticket rows and a tax row of x3
        // priced from the CODE_FIRST group.
        PriceSummary.FareGroup fareGroup = priceSummary.getFare(passengerType, PassengerFormData.CODE_SECOND);

        if (fareGroup != null) {
            count += fareGroup.getCount();
            addTicketRow(passengerType, fareGroup);
        }

        PriceSummary.FareGroup noInsure = priceSummary.getFare(passengerType, PassengerFormData.CODE_FIRST);

        if (noInsure != null) {
            count += noInsure.getCount();
            addTicketRow(passengerType, noInsure);
            fareGroup = noInsure;
        }

        // One tax row covers all passengers of this type
        if (fareGroup != null) {
            // If neither group exists, the divider has already been added but no rows follow it.
            addTaxRow(count, fareGroup);
        }
    }

    private void addAncillaryPrices(PriceSummary priceSummary) {
        // The section is skipped only when there is no insurance map and the extra fee is 0;
        // either one alone is enough to add the divider.
        if ((priceSummary.getInsuranceMap() == null) && (priceSummary.getExtraFee() == 0)) {
            return;
        }

        addDivider();
        // getInsuranceCounts returns a map from unit price to number of copies, one map per
        // insurance code.
        addFeeRows("aai", priceSummary.getInsuranceCounts("aai"));
        addFeeRows("fdi", priceSummary.getInsuranceCounts("fdi"));
        addDeliveryRow(priceSummary);
    }

    private void addDivider() {
        LinearLayout divider = new LinearLayout(getActivity());
        // Height 1 is in pixels, giving a hairline separator across the full width.
        LinearLayout.LayoutParams pLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(pLayoutParam);
        divider.setBackgroundResource(R.color.plane_divider_color);
        this.priceContainer.addView(divider);
    }

    private void addTicketRow(int passengerType, PriceSummary.FareGroup fareGroup) {
        View row = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
        TextView priceType = (TextView) row.findViewById(R.id.mPriceTypeLabel);
        TextView priceValue = (TextView) row.findViewById(R.id.mPriceLabel);
        TextView priceCount = (TextView) row.findViewById(R.id.mPriceCountLabel);
        TextView additionalLabel = (TextView) row.findViewById(R.id.mAdditionalItemLabel);

        priceType.setText(PassengerInfo.PassengerTypeNames.getPassengerTypeLabel(passengerType) + "票");
        priceValue.setText("￥" + (int) fareGroup.getPrice());
        priceCount.setText("x" + fareGroup.getCount() + "人");
        // Only CODE_FIRST groups show the extra label; otherwise it is INVISIBLE rather than GONE,
        // so the row keeps the same layout.
        if (fareGroup.getFareType() == PassengerFormData.CODE_FIRST) {
            additionalLabel.setText("无航意险");
        } else {
            additionalLabel.setVisibility(View.INVISIBLE);
        }

        this.priceContainer.addView(row);
    }

    private void addTaxRow(int passengerCount, PriceSummary.FareGroup fareGroup) {
        View row = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
        TextView priceType = (TextView) row.findViewById(R.id.mPriceTypeLabel);
        TextView priceValue = (TextView) row.findViewById(R.id.mPriceLabel);
        TextView priceCount = (TextView) row.findViewById(R.id.mPriceCountLabel);
        TextView additionalLabel = (TextView) row.findViewById(R.id.mAdditionalItemLabel);

        priceType.setText("机建+燃油");
        // The group's total fee is shown as the per-passenger amount, with passengerCount as the
        // multiplier.
        priceValue.setText("￥" + (int) fareGroup.getTotalFee());
        priceCount.setText("x" + passengerCount + "人");
        additionalLabel.setVisibility(View.INVISIBLE);

        this.priceContainer.addView(row);
    }

    /**
     * Adds one row per distinct unit price, e.g. {30:2, 20:1} gives ￥30 x2 and ￥20 x1. HashMap
     * order is unspecified, so the row order is not fixed. A null or empty map adds nothing.
     */
    private void addFeeRows(String rowName, HashMap<Integer, Integer> feeRowDict) {
        if ((feeRowDict == null) || (feeRowDict.size() <= 0)) return;
        String label = InsuranceItem.InsuranceCodeNames.nameOfCode(rowName);

        for (Integer price : feeRowDict.keySet()) {
            View row = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
            TextView priceType = (TextView) row.findViewById(R.id.mPriceTypeLabel);
            TextView priceValue = (TextView) row.findViewById(R.id.mPriceLabel);
            TextView priceCount = (TextView) row.findViewById(R.id.mPriceCountLabel);
            TextView additionalLabel = (TextView) row.findViewById(R.id.mAdditionalItemLabel);

            priceType.setText(label);
            priceValue.setText("￥" + price.intValue());
            priceCount.setText("x" + feeRowDict.get(price).intValue() + "份");
            additionalLabel.setVisibility(View.INVISIBLE);

            this.priceContainer.addView(row);
        }
    }

    private void addDeliveryRow(PriceSummary priceSummary) {
        float fee = priceSummary.getExtraFee();

        // Exact float compare: only a fee of exactly 0 skips the row, and the count is always
        // shown as 1.
        if (fee == 0) return;
        View row = View.inflate(getActivity(), R.layout.view_plane_price_and_nextbtn_item, null);
        TextView priceType = (TextView) row.findViewById(R.id.mPriceTypeLabel);
        TextView priceValue = (TextView) row.findViewById(R.id.mPriceLabel);
        TextView priceCount = (TextView) row.findViewById(R.id.mPriceCountLabel);
        TextView additionalLabel = (TextView) row.findViewById(R.id.mAdditionalItemLabel);

        priceType.setText("快递费");
        priceValue.setText("￥" + (int) fee);
        priceCount.setText("x1份");
        additionalLabel.setVisibility(View.INVISIBLE);

        this.priceContainer.addView(row);
    }
}
