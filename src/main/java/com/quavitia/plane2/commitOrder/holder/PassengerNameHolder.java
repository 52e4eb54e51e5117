/*
 * An editable passenger-name row. The name lives in the editor text, which getName and getData
 * read and cache in data, and a help icon shows the naming rules as a toast. isAvailable
 * normalizes the typed name with NameVerifier, stores the normalized form and validates it. On
 * failure it turns the title red and focuses the editor.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.commitOrder.PlaneContactManagerActivity;
import com.quavitia.plane2.module.verify.NameVerifier;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.EditableItemHolder;
import com.quavitia.dalritec.plane.R;

/**
 * 乘机人姓名输入项
 */
public class PassengerNameHolder extends EditableItemHolder {
    /**
     * Help text shown when the right icon is tapped; one copy is shared by all instances.
     */
    private static String tipText = "请严格按照办理登机手续时所持有效证件上的姓名填写（如：张三）\n\n" +
            "如果您的姓名中含有生僻字，请用拼音代替生僻字（如：赵jian）\n\n" +
            "英文名请将姓与名用/分隔，并按证件的姓名顺序填写（如：Lee/Angelia）";

    @Override
    protected void initView() {
        this.mode = 1;
        rightImageView.setVisibility(View.GONE);
        titleLabel.setText("乘机人姓名");
        editor.setHint("请填写乘机人姓名");

        // The right icon serves as a help button, and each tap is also tracked under the form's
        // page key.
        rightIcon.setBackgroundResource(R.drawable.bg_plane_question_selector);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalystManager.trackPage(PlaneContactManagerActivity.formKey,"formpage_add_how");
                ToastUtils.makeToast(tipText).show();
            }
        });
    }

    @Override
    public void bindData(Object data) {
        setName((String) data);
    }

    public String getName() {
        // Each read refreshes the cached data field from the editor.
        data = editor.getText().toString();
        return (String) data;
    }

    public void setName(String name) {
        editor.setText(name);
    }

    @Override
    public Object getData() {
        return getName();
    }


    @Override
    public boolean isAvailable() {
        NameVerifier nameFilter = new NameVerifier();
        // Validation runs on the normalized name, not on the raw editor text.
        String name = nameFilter.normalize(getName());
        setData(name);

        if (validate(name)) {
            showErrorColor();
            editor.requestFocus();
            return false;
        } else {
            showNormalColor();
            return true;
        }
    }

    /**
     * Returns true when the name is rejected, after showing the verifier's message.
     */
    public boolean validate(String name) {
        NameVerifier nameVerifier = new NameVerifier();
        if (!nameVerifier.validateName(name)) {
            ToastUtils.makeToast(nameVerifier.getMessage()).show();
            return true;
        } else {
            return false;
        }
    }

    public void showErrorColor() {
        titleLabel.setTextColor(AppContextUtils.getColor(R.color.plane_red_color));
    }

    public void showNormalColor() {
        titleLabel.setTextColor(AppContextUtils.getColor(R.color.plane_text_black_6));
    }
}
