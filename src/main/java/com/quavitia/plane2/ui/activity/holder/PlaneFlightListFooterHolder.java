/*
 * Holds the footer bar at the bottom of the flight list, which has no data to bind and only slides
 * out and back. hiden animates translationY down by the view's height, and show animates it back
 * to zero, each over 300 ms.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.widget.RelativeLayout;

import com.quavitia.core.util.AppUtils;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.dalritec.plane.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class PlaneFlightListFooterHolder extends AbsHolder<Void> {


    @Override
    protected View init() {
        View view= View.inflate(UIUtils.getContext(), R.layout.view_plane_flight_list_footer, null);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,AppUtils.px2dp(UIUtils.getContext(),48)) ;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return view;

    }

    @Override
    public void refreshView(Void data) {

    }

    @Override
    protected void initView() {

    }
    /**
     * Each animator is built on its first call and reused, so it keeps the height or translation
     * read then; a call while it is running is ignored.
     */
    ObjectAnimator anim1=null;
    ObjectAnimator anim2=null;
    public void hiden(){
        if(anim1==null){
            anim1=ObjectAnimator.ofFloat(getView(), "translationY", 0, getView().getHeight());
        }
        if(!anim1.isRunning()){
            anim1.setDuration(300);
            anim1.start();
        }

    }
    public void show(){
        if(anim2==null){
            anim2=ObjectAnimator.ofFloat(getView(), "translationY", ViewHelper.getTranslationY(getView()), 0);
        }
        if(!anim2.isRunning()){
            anim2.setDuration(300);
            anim2.start();
        }
    }
}
