/*
 * Holds the footer of the order form, which shows the OTA's name and service phone from an
 * OTABean, sets up the safety tips view, and offers a checkbox for saving the entered contact
 * automatically. The framework calls init to inflate the layout, then initView to set up the tips
 * view and the checkbox. The checkbox starts checked. Tapping anywhere on its row flips it.
 * Callers read or set it through isCheck and setCheck.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.ui.activity.PlaneContactManagerActivity;
import com.quavitia.plane2.ui.activity.view.PlaneSafeTipsView;
import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 提交订单底部视图holder
 *
 */

public class PlaneCommitOrderFootHolder extends AbsHolder<OTABean> {


    @InjectView(id = R.id.mOtaNameLabel)
    private TextView mOtaNameLabel;

    @InjectView(id = R.id.mAutoSaveRoot)
    private LinearLayout mAutoSaleRoot;
    @InjectView(id = R.id.mAutoSaveCheckBox)
    private CheckBox mAutoSaleCheckBox;

    @InjectView(id = R.id.mServerTelLabel)
    private TextView mServerTelLabel;
    @InjectView(id = R.id.safeTipsBtn)
    private PlaneSafeTipsView mPlaneSafeTipsView;

    /**
     * Page type handed to the safety tips view in initView; the row click logs under the contact
     * manager's page type instead.
     */
    private String pagetype="m.jipiao.form";

    @Override
    protected View init() {
        return  View.inflate(UIUtils.getContext(), R.layout.view_plane_commit_order_footer, null);

    }

    @Override
    public void refreshView(OTABean data) {
        // The labels are written only once the holder holds data; with no data both labels keep
        // their previous text.
        if(getData()==null){

        }else{
            mOtaNameLabel.setText(data.getName());
            mServerTelLabel.setText(data.getOtaDetail().getServerTel());
        }
    }

    @Override
    protected void initView() {
        mPlaneSafeTipsView.setPagetype(pagetype);
        mPlaneSafeTipsView.setEventStr("formpage_Securitysystembanner");

        // Checked by default, so the contact is saved unless the user opts out.
        mAutoSaleCheckBox.setChecked(true);
        // The listener sits on the whole row, not the box, so a tap anywhere on the row logs the
        // event and then flips the box.
        mAutoSaleRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KxMobclickAgent.onEvent(PlaneContactManagerActivity.pagetype,"formpage_saveMessage");
                mAutoSaleCheckBox.setChecked(!mAutoSaleCheckBox.isChecked());
            }
        });
    }

    /**
     * 是否自动保存为联系人
     */
    public boolean isCheck(){
        // Read by the form owner when the order is submitted, to decide whether to save the
        // contact.
        return mAutoSaleCheckBox.isChecked();
    }

    /**
     * 设置选中状态
     */
    public void setCheck(boolean isCheck){
        mAutoSaleCheckBox.setChecked(isCheck);
    }
}
