/*
 * Editable row for the passenger's name. The editor text is the source of truth: getData re-reads
 * it on every call and overwrites mData. refreshData normalises the typed name with NameVerifier
 * and writes it back through setData. It then validates the name with VerifyName. On failure it
 * shows the verifier's message, turns the title red and focuses the editor. The question icon logs
 * an analytics event and shows the naming rules as a toast.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.commitOrder.PlaneContactManagerActivity;
import com.quavitia.plane2.module.verify.NameVerifier;
import com.quavitia.plane2.module.verify.VerifyName;
import com.quavitia.plane2.ui.activity.dialog.ToastUtils;
import com.quavitia.plane2.ui.activity.holder.IWaningable;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerEditorHolder;
import com.quavitia.dalritec.plane.R;

public class PlanePassengerNameEditorHolder extends PlanePassengerEditorHolder<String> implements IWaningable{

    /**
     * Naming rules shown as a toast when the question icon is tapped.
     */
    private static String tips = "请严格按照办理登机手续时所持有效证件上的姓名填写（如：张三）\n\n如果您的姓名中含有生僻字，请用拼音代替生僻字（如：赵jian）\n\n英文名请将姓与名用/分隔，并按证件的姓名顺序填写（如：Lee/Angelia）";

    @Override
    protected void initView() {
        level = 1;
        mImageViewRightIcon.setVisibility(View.GONE);
        mTitle.setText("乘机人姓名");
        mEditor.setHint("请填写乘机人姓名");
        mRightIcon.setBackgroundResource(R.drawable.bg_plane_question_selector);
        mRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KxMobclickAgent.onEvent(PlaneContactManagerActivity.formKey,"formpage_add_how");
                ToastUtils.makeToast(tips).show();
            }
        });
    }

    @Override
    public String getData() {
        // Read from the editor rather than returning the cached value, so typing that never went
        // through setData is still picked up.
        mData = mEditor.getText().toString();
        return mData;
    }

    @Override
    public void refreshView(String data) {
        mEditor.setText(data);
    }

    @Override
    public boolean refreshData() {
        //格式化姓名
        String name = new NameVerifier().normalize(getData());
        // Stores the normalised form so the submitted value and the one that was checked are the
        // same.
        setData(name);
        // onFilter returns true for an invalid name. In that case refreshData returns false and
        // leaves the row in its warning state.
        if (onFilter(name)){
            isWaning();
            mEditor.requestFocus();
            return false;
        }else {
            reset();
            return true;
        }
    }

    @Override
    public boolean onFilter(String data) {
        VerifyName verifyName=new VerifyName();
        boolean valid=verifyName.verifyOnly(data);
        if (!valid) {
            ToastUtils.makeToast(verifyName.getMsg()).show();
        }
        return !valid;
    }

    @Override
    public void isWaning() {
        mTitle.setTextColor(UIUtils.getColor(R.color.plane_red_color));
    }

    @Override
    public void reset() {
        mTitle.setTextColor(UIUtils.getColor(R.color.plane_text_black_6));
    }

    }
