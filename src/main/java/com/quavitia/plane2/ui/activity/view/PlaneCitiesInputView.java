/*
 * Lets the user pick a departure and an arrival city and swap the two with a sliding animation.
 * Two fixed root areas take the clicks, and the two city text views inside them slide sideways on
 * each swap. Each text view's slot, 1 or 2, records which root position it shows in now, and the
 * text view in slot 1 is treated as the departure. updateCities, setDepart and setArrive all apply
 * that rule. A click on the first root goes to the depart listener and a click on the second root
 * goes to the arrive listener, which matches whichever text view has slid there.
 */
package com.quavitia.plane2.ui.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.plane2.bean.PlaneCity2;
import com.quavitia.dalritec.plane.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import net.duohuo.dhroid.ioc.ContentViewProvider;
import net.duohuo.dhroid.ioc.Injector;
import net.duohuo.dhroid.ioc.ann.ViewInject;

/**
 * 用于输入出发地和目的地的View
 * 
 *
 */
public class PlaneCitiesInputView extends LinearLayout implements OnClickListener, ContentViewProvider {
    @ViewInject(id = R.id.city_input1_root)
    private RelativeLayout city1Root;
    @ViewInject(id = R.id.city_input2_root)
    private RelativeLayout city2Root;

    @ViewInject(id = R.id.city_swap)
    private ImageButton swapButton;

    @ViewInject(id = R.id.city_input1)
    private PlaneCityTextView city1View;

    @ViewInject(id = R.id.city_input2)
    private PlaneCityTextView city2View;

    private PlaneCity2 arriveCity;
    private PlaneCity2 departCity;

    private View contentView;

    private OnClickListener departClickListener;

    private OnClickListener arriveClickListener;

    public PlaneCitiesInputView(Context context) {
        super(context);
        initView();
    }

    public PlaneCitiesInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        contentView = View.inflate(getContext(), R.layout.view_plane_cities_input2, null);
        addView(contentView);
        // Must follow inflation and addView, because the annotated fields stay null until they are
        // injected and every line below dereferences them.
        Injector.inject(this);
        city1Root.setOnClickListener(this);
        city2Root.setOnClickListener(this);
        swapButton.setOnClickListener(this);
        // Both views start unswapped, so the first text view begins as the departure.
        city1View.slot = 1;
        city2View.slot = 2;
        updateCities();

    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * 点击交换
     * 
     * @param v
     */
    public void onSwapClick(final View v) {
        com.umeng.analytics.MobclickAgent.onEvent(this.getContext(), "home_cityswitch_click");
        AnalystManager.trackPage("m.jipiao.homepage", "homepage_ExchangeCity");
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1;
        int start1;
        int end1;
        ObjectAnimator animator2;
        int start2;
        int end2;
        // Each view flips its slot and animates between its own spot and the other root, using the
        // difference of the roots' left edges. E.g. with roots at left 0 and 400, the first swap
        // moves the first view from 0 to 400 and the second from 0 to -400. The next swap plays
        // both back to 0.
        if (city1View.slot == 2) {
            start1 = city2Root.getLeft() - city1Root.getLeft();
            end1 = 0;
            city1View.slot = 1;
        } else {
            start1 = 0;
            end1 = city2Root.getLeft() - city1Root.getLeft();
            city1View.slot = 2;
        }
        animator1 = ObjectAnimator.ofFloat(city1View, "translationX", new float[] { start1, end1 });
        animator1.setDuration(300);
        if (city2View.slot == 2) {
            end2 = city1Root.getLeft() - city2Root.getLeft();
            start2 = 0;
            city2View.slot = 1;
        } else {
            start2 = city1Root.getLeft() - city2Root.getLeft();
            end2 = 0;
            city2View.slot = 2;
        }
        // Runs after both slots flip but before the animation plays, so getDepart and getArrive
        // report the swapped cities at once.
        updateCities();
        animator2 = ObjectAnimator.ofFloat(city2View, "translationX", new float[] { start2, end2 });
        animator2.setDuration(300);
        animatorSet.playTogether(animator1, animator2);
        animatorSet.start();
    }

    /**
     * Reads both cities back from the text views by slot. The cached fields are refreshed only
     * here and in the two setters.
     */
    private void updateCities() {
        if (city1View.slot == 2) {
            // 目的地在city1位
            arriveCity = city1View.getCity();
            departCity = city2View.getCity();
        } else {
            // 出发地在city1位
            departCity = city1View.getCity();
            arriveCity = city2View.getCity();
        }
    }

    public PlaneCity2 getArrive() {
        return arriveCity;
    }

    /**
     * Writes into whichever text view is in slot 2, so after a swap the new arrival still shows in
     * the arrival position.
     */
    public void setArrive(PlaneCity2 city) {
        if (city1View.slot == 2) {
            city1View.setCity(city);
        } else {
            city2View.setCity(city);
        }
        this.arriveCity = city;
    }

    public PlaneCity2 getDepart() {
        return departCity;
    }

    /**
     * Writes into whichever text view is in slot 1. E.g. after one swap that is the second text
     * view.
     */
    public void setDepart(PlaneCity2 city) {
        if (city1View.slot == 2) {
            city2View.setCity(city);
        } else {
            city1View.setCity(city);
        }
        this.departCity = city;
    }

    /**
     * 点击出发地时执行事件
     * 
     * @param v
     */
    public void onDepartClick(final View v) {
        if (departClickListener != null) {
            departClickListener.onClick(v);
        }
    }

    /**
     * 点击目的地时执行事件
     * 
     * @param v
     */
    public void onArriveClick(final View v) {
        if (arriveClickListener != null) {
            arriveClickListener.onClick(v);
        }
    }

    public void setDepartClickListener(OnClickListener the) {
        departClickListener = the;
    }

    public void setArriveClickListener(OnClickListener the) {
        arriveClickListener = the;
    }

    /**
     * Dispatches by view id. The roots never move, so the id alone picks departure or arrival.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.city_input1_root) {
            onDepartClick(v);
        } else if (v.getId() == R.id.city_input2_root) {
            onArriveClick(v);
        } else if (v.getId() == R.id.city_swap) {
            onSwapClick(v);
        }

    }

}
