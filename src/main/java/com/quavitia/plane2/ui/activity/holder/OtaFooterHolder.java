/*
 * Footer of the order form showing the OTA name and its service phone, a safety-tips banner and an
 * auto-save checkbox. initView configures the banner, checks the box by default and makes the
 * whole row toggle it while logging an analytics event. Callers read the final choice through
 * isAutoSaveChecked.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.bean.OTABean;
import com.quavitia.plane2.commitOrder.PlaneContactManagerActivity;
import com.quavitia.plane2.ui.activity.view.PlaneSafeTipsView;
import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.ann.InjectView;

public class OtaFooterHolder extends BaseHolder<OTABean> {
    @InjectView(id = R.id.mOtaNameLabel)
    private TextView otaNameLabel;
    @InjectView(id = R.id.mServerTelLabel)
    private TextView serverTelLabel;
    @InjectView(id = R.id.mAutoSaveRoot)
    private LinearLayout autoSaveRoot;
    @InjectView(id = R.id.mAutoSaveCheckBox)
    private CheckBox autoSaveCheckBox;
    @InjectView(id = R.id.safeTipsBtn)
    private PlaneSafeTipsView safeTipsView;

    private String pageType;


    @Override
    protected View createView() {
        return View.inflate(AppContextUtils.getAppContext(), R.layout.view_plane_commit_order_footer, null);
    }


    @Override
    public void bindData(OTABean bean) {
        // When reached through setData, getData() is the same object as bean; with no data set,
        // the labels keep their previous text.
        if (getData() != null) {
            otaNameLabel.setText(bean.getName());
            serverTelLabel.setText(bean.getOtaDetail().getServerTel());
        }
    }

    @Override
    protected void initView() {
        safeTipsView.setPagetype(pageType);
        safeTipsView.setEventStr("formpage_Securitysystembanner");
        // 默认选中
        autoSaveCheckBox.setChecked(true);
        // The listener is on the row, not the checkbox, so taps anywhere on the row toggle it; the
        // page track is sent before the state flips.
        autoSaveRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalystManager.trackPage(
                        PlaneContactManagerActivity.formKey, "formpage_saveMessage");
                autoSaveCheckBox.setChecked(!autoSaveCheckBox.isChecked());
            }
        });
    }

    public boolean isAutoSaveChecked() {
        return autoSaveCheckBox.isChecked();
    }
}
