/*
 * One row in a passenger selection list, bound to a PassengerModel. init inflates the row and
 * gives it AbsListView layout params so it can sit in a list widget. A tap on the row toggles the
 * model's checked flag and the checkbox together. A tap on the right icon hands the current
 * passenger to OnChangeListener.onEdit. refreshView fills in the name, the child marker, the
 * document type and number, and an insurance summary. The summary is built only for the insurance
 * types the shared OrderModel offers.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.model.InsuranceModel;
import com.quavitia.plane2.model.OrderModel;
import com.quavitia.plane2.model.PassengerModel;
import com.quavitia.plane2.ui.activity.holder.AbsHolder;
import com.quavitia.dalritec.plane.R;

import java.util.HashMap;

public class PlanePassengerSelectItemLaberHolder extends AbsHolder<PassengerModel> implements View.OnClickListener {
    public CheckBox mLeftIcon;
    public TextView mTitleLabel;
    public TextView mSubTitleLabel;
    public ImageView mRightIcon;
    public TextView mCardTypeStrLabel;
    public TextView mCardNumLabel;
    public TextView mInsuranceLabel;

    /**
     * Receives edit requests; may be null, in which case taps on the right icon do nothing.
     */
    private OnChangeListener listener;

    /**
     * Decides which insurance types appear in the summary line.
     */
    private OrderModel orderModel ;

    public PlanePassengerSelectItemLaberHolder(OnChangeListener listener, OrderModel orderModel) {
        this.listener = listener;
        this.orderModel = orderModel;
    }

    @Override
    protected View init() {
        View view = View.inflate(UIUtils.getContext(), R.layout.item_plane_select_passenger_label, null);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLeftIcon = (CheckBox) view.findViewById(R.id.mLeftIcon);
        mSubTitleLabel = (TextView) view.findViewById(R.id.mSubTitleLabel);
        mTitleLabel = (TextView) view.findViewById(R.id.mTitleLabel);
        mRightIcon = (ImageView) view.findViewById(R.id.mRightIcon);
        mCardTypeStrLabel = (TextView) view.findViewById(R.id.content_key0);
        mCardNumLabel = (TextView) view.findViewById(R.id.content_value0);
        mInsuranceLabel = (TextView) view.findViewById(R.id.content_key1);
        // The holder itself handles clicks on the right icon; clicks on the rest of the row go to
        // the listener set below.
        mRightIcon.setOnClickListener(this);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCheckStatus();
            }
        });
        return view;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onEdit(getData());
    }

    /**
     * Flips the flag on the model first and then mirrors it on the checkbox, so both stay equal.
     * Requires data to be bound, because getData() is dereferenced.
     */
    public void changeCheckStatus() {
        boolean checkStatus = !getData().isChecked();
        getData().setIsChecked(checkStatus);
        mLeftIcon.setChecked(checkStatus);

    }

    @Override
    public void refreshView(PassengerModel data) {
        // With null data, nothing is touched, so the row keeps whatever it showed before.
        if (data != null) {
            mTitleLabel.setText(data.getName());
            // Only type 1 gets the extra sub-title; every other type hides it so a reused row does
            // not keep a stale one.
            if (data.getType() == 1) {
                mSubTitleLabel.setVisibility(View.VISIBLE);
                mSubTitleLabel.setText("儿童票");
            } else {
                mSubTitleLabel.setVisibility(View.GONE);
            }
            mCardTypeStrLabel.setText(PassengerModel.IdentifyTypeEnum.getTypeName(data.getIdentifyType()));
            mCardNumLabel.setText(data.getIdentifyNo());
            HashMap<String, PassengerModel.PassengerBuyIns> buyList = data.getBuyInsList();
            // The label is shown whenever the map exists, even if the built text ends up empty
            // because the order offers no insurance.
            if (buyList != null) {
                mInsuranceLabel.setVisibility(View.VISIBLE);
                mInsuranceLabel.setText(getBuyString(data));
            } else {
                mInsuranceLabel.setVisibility(View.GONE);
            }
            // Resyncs the checkbox with the model on each bind.
            mLeftIcon.setChecked(data.isChecked());

        }
    }

    /**
     * Appends one " <name><count>份" part for "aai" and then for "fdi", each only when the order
     * offers that type, and trims the leading space. For example, if only "fdi" is offered and the
     * passenger bought 2, the result is the fdi name followed by "2份". If neither is offered, the
     * result is an empty string.
     */
    private String getBuyString(PassengerModel passenger) {
        String result = "";
        if (orderModel.hasInsurance("aai")) {
            int count = passenger.getBuyInsNumByType("aai");
            result += " " + InsuranceModel.InsuranceTypeEnum.getNameByType("aai") + count + "份";
        }
        if (orderModel.hasInsurance("fdi")) {
            int count = passenger.getBuyInsNumByType("fdi");
            result += " " + InsuranceModel.InsuranceTypeEnum.getNameByType("fdi") + count + "份";
        }
        return result.trim();
    }


    public interface OnChangeListener {
        void onEdit(PassengerModel data);
    }
}
