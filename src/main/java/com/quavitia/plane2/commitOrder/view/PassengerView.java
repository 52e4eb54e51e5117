/*
 * A passenger row on the flight order form: it inflates its layout, fills the annotated child
 * views, and passes taps on to an OnPassengerActionListener. A tap on the row reports the bound
 * passenger. A tap on the delete icon logs an analytics event, then reports a delete request only
 * once the user confirms it in a dialog. setPassengerModel stores the passenger and fills the
 * name, ticket type, ID type and number, and the insurance summary at once. Both click handlers
 * read the listener and the model when the tap happens, so either can be set before or after the
 * other.
 */
package com.quavitia.plane2.commitOrder.view;

import android.app.AlertDialog;
import net.duohuo.dhroid.ioc.InjectUtil;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.plane2.commitOrder.PlaneContactManagerActivity;
import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.dalritec.plane.R;

import net.duohuo.dhroid.ioc.ann.InjectView;

/**
 * 机票订单填写 - 乘机人选择
 */
public class PassengerView extends LinearLayout {
    /**
     * The inflated layout is this view's only child; bindData looks up the content1 row inside it.
     */
    public LinearLayout contentView;

    private OnPassengerActionListener listener;

    @InjectView(id = R.id.title)
    private TextView titleView;

    @InjectView(id = R.id.subtitle)
    private TextView subtitleView;

    @InjectView(id = R.id.content_key0)
    private TextView contentKey0View;

    @InjectView(id = R.id.content_key1)
    private TextView contentKey1View;

    @InjectView(id = R.id.content_value0)
    private TextView contentValue0View;

    @InjectView(id = R.id.mDeleteBtn)
    private ImageView deleteButton;

    /**
     * Null until setPassengerModel is called, so a tap before that passes null to the listener.
     */
    private PassengerInfo passengerModel;

    public PassengerView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent, then attached as the single child by the
        // addView call below.
        contentView = (LinearLayout)
                View.inflate(getContext(),
                        R.layout.view_item_ios_delete_style, null);

        super.addView(contentView);

        // 注入带注解的子视图
        InjectUtil.inject(this);

        // A tap anywhere on the row sends the current model, or nothing at all when no listener is
        // set.
        contentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(passengerModel);
                }
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event is logged as soon as the icon is tapped, so it is recorded even when
                // the user then cancels.
                AnalystManager.trackPage(PlaneContactManagerActivity.formKey,
                        "formpage_delate_person");

                AlertDialog dialog = new AlertDialog.Builder(contentView
                        .getContext()).create();
                dialog.setMessage("是否删除该乘机人？");
                // Only the confirm button reports the deletion. This view is not removed here; the
                // listener receives it so the host can remove it.
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "删除",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (listener != null) {
                                    listener.onDeleteRequested(
                                            PassengerView.this, passengerModel);
                                }
                            }
                        });
                // Cancel only closes the dialog and leaves the passenger in place.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });
    }

    public PassengerInfo getPassengerModel() {
        return passengerModel;
    }

    /**
     * The model must be non-null, because bindData reads its fields directly and at once.
     */
    public void setPassengerModel(PassengerInfo passengerModel) {
        this.passengerModel = passengerModel;

        bindData();
    }

    private void bindData() {
        titleView.setText(passengerModel.getName());
        // Type 0 shows an adult ticket, and any other value shows a child ticket.
        subtitleView.setText(passengerModel.getType() == 0 ? "成人票" : "儿童票");

        // The numeric card type is turned into its display name by PassengerInfo.CardTypeNames.
        contentKey0View.setText(PassengerInfo.CardTypeNames.getCardTypeName(
                passengerModel.getCardType()));
        contentValue0View.setText(passengerModel.getCardNum());

        // Example: 1 copy of "aai" and 2 of "fdi" give " 航意险1份 延误险2份", and trim removes the
        // leading space.
        String contentText = "";

        // A null entry means this insurance was not chosen, so it is left out of the summary.
        PassengerInfo.PriceEntry aia = passengerModel.getPriceEntry("aai");
        if (aia != null)
            contentText += " 航意险" + aia.getCount() + "份";

        PassengerInfo.PriceEntry fdia = passengerModel.getPriceEntry("fdi");
        if (fdia != null)
            contentText += " 延误险" + fdia.getCount() + "份";

        contentText = contentText.trim();

        // Visibility is set in both branches, so binding a passenger with no insurance after one
        // with insurance hides the row again.
        if (contentText.isEmpty()) {
            contentView.findViewById(R.id.content1).setVisibility(GONE);
        } else {
            contentView.findViewById(R.id.content1).setVisibility(VISIBLE);

            contentKey1View.setText(contentText);
        }
    }

    public OnPassengerActionListener getListener() {
        return listener;
    }

    public void setListener(OnPassengerActionListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host screen: item clicks open the passenger, and delete requests carry
     * the view so it can be removed.
     */
    public static interface OnPassengerActionListener {
        /**
         * 点击乘机人项
         */
        void onItemClicked(PassengerInfo passenger);

        /**
         * 删除乘机人项
         */
        void onDeleteRequested(PassengerView view, PassengerInfo passenger);
    }
}
