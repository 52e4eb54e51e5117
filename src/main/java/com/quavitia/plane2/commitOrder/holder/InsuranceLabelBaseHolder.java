/*
 * A passenger-form row that lets the user choose how many copies of an insurance to buy. The
 * constructor flattens the insurance list into an indexed list of choices: a zero choice at index
 * 0, then one choice for each positive count of each insurance. It then builds a string-keyed text
 * map for the picker and selects a default choice. Tapping the row opens a picker whose chosen key
 * is turned back into a position in choiceMap, after which the listener is told this row's
 * insType. Tapping the title icon opens a dialog with the selected insurance's description.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.quavitia.framework.module.analyst.KxMobclickAgent;
import com.quavitia.framework.utils.UIUtils;
import com.quavitia.plane2.commitOrder.PlaneContactManagerActivity;
import com.quavitia.plane2.model.InsuranceModel;
import com.quavitia.plane2.model.PassengerModel;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;
import com.quavitia.plane2.ui.activity.dialog.PlaneInsuranceDialogActivity;
import com.quavitia.plane2.ui.activity.holder.PlanePassengerLabelHolder;
import com.quavitia.plane2.utils.StringUtils;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

public abstract class InsuranceLabelBaseHolder extends PlanePassengerLabelHolder<InsuranceLabelBaseHolder.InsChoice> {


    /**
     * One selectable entry, holding an insurance, a count of copies and the entry's position in
     * choiceMap. The zero choice has a null insurance and a count of 0.
     */
    public static class InsChoice {
        private InsuranceModel insurance;
        /**
         * 份数
         */
        private int num;
        /**
         * Display text is built once, in the constructor, by computeText. setNum and setInsurance
         * leave it unchanged, so only setText changes it afterwards.
         */
        private String text;
        /**
         * Equals the choice's position in choiceMap and also serves as its picker key.
         */
        private int index;

        public InsChoice(InsuranceModel insurance, int num, int index) {
            this.insurance = insurance;
            this.num = num;
            this.index = index;
            computeText();
        }

        public InsuranceModel getInsurance() {
            return insurance;
        }

        public void setInsurance(InsuranceModel insurance) {
            this.insurance = insurance;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * A count of 0 gives "0份" without reading insurance, which is why the zero choice may
         * carry null. Otherwise the price is cast to int, so a count of 2 at price 20.5 reads
         * "2份(￥20元/份)".
         */
        private void computeText() {
            if (num == 0) {
                text = "0份";
            } else {
                text = num + "份(￥" + (int) insurance.getPrice() + "元/份)";
            }
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }


    /**
     * Position i holds the choice whose index is i; the picker callback relies on this to find a
     * choice from its key.
     */
    protected ArrayList<InsChoice> choiceMap;
    /**
     * Picker entries, keyed by each choice's index as a decimal string and valued by its text,
     * built from choiceMap.
     */
    protected ArrayMap<String,String> choiceTextMap;
    protected InsChoice defaultChoise;
    protected InsChoice zeroChoise;
    protected String insType;
    protected ChoiceInsuranceListenr choiceInsuranceListenr;
    protected ArrayList<InsuranceModel> insList;

    /**
     * Order matters here: the text map is read from choiceMap, and initViewByData needs
     * defaultChoise, which computeChoiceMap sets.
     */
    public InsuranceLabelBaseHolder(ArrayList<InsuranceModel> insurances) {
        insList = insurances;
        computeChoiceMap();
        computeChoiceTextMap();
        initViewByData();
    }

    protected void computeChoiceMap() {
        // index grows only for counts above zero, which keeps each choice's index equal to its
        // list position.
        int index = 0;
        zeroChoise = new InsChoice(null, 0,index);
        choiceMap = new ArrayList<InsChoice>();
        choiceMap.add(zeroChoise);
        Boolean isFindDefault = false;
        if (insList != null) {
            for (InsuranceModel insurance : insList) {
                int[] clist = insurance.getCountList();
                if (clist != null && clist.length > 0) {
                    for (int c : clist) {
                        if (c > 0) {
                            index++;
                            InsChoice choice = new InsChoice(insurance, c,index);
                            choiceMap.add(choice);
                            // The first positive count becomes the fallback default. The first
                            // count that matches its insurance's default count then replaces it,
                            // and later matches are ignored. Example: counts {0, 1, 2} with
                            // default count 2 give choices 0份 (0), 1份 (1) and 2份 (2), and the
                            // default moves from index 1 to index 2.
                            if (defaultChoise == null) {
                                defaultChoise = choice;
                            }
                            if (isFindDefault == false && c == insurance.getDefaultCount()) {
                                isFindDefault = true;
                                defaultChoise = choice;
                            }
                        }
                    }
                }
            }
        }
        // A null list, or no positive count anywhere, leaves only the zero choice, which then
        // serves as the default.
        if (defaultChoise == null) {
            defaultChoise = zeroChoise;
        }
    }

    protected void computeChoiceTextMap() {
        choiceTextMap = new ArrayMap<String, String>();
        for (InsChoice choice : choiceMap) {
            choiceTextMap.put(choice.getIndex()+"", choice.getText());
        }
    }

    @Override
    protected void initView() {

        level = 1;
        mRightIcon.setVisibility(View.GONE);
        mTitleIcon.setImageResource(R.drawable.bg_plane_question_selector);
        mTitleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The zero choice has no insurance, so the description dialog opens only for a
                // real selection.
                InsuranceModel insurance = getData().getInsurance();
                if (insurance != null) {
                    KxMobclickAgent.onEvent(PlaneContactManagerActivity.formKey, "formpage_add_insuranceDescription");
                    Intent intent = new Intent(getView().getContext(), PlaneInsuranceDialogActivity.class);
                    intent.putExtra("toast_text", insurance.getDescription());
                    UIUtils.getForegroundActivity().startActivity(intent);
                }
            }
        });
        mTitle.setText(InsuranceModel.InsuranceTypeEnum.getNameByType(insType));
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current choice's index is passed as the preselected key.
                PickerDialogs.createPickerDialog(choiceTextMap, new PickerDialogs.ItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(String key) {
                        // The key comes from choiceTextMap, so it is an index and maps straight
                        // back to a position in choiceMap.
                        int index = StringUtils.str2int(key, 0);
                        setData(choiceMap.get(index));
                        if(choiceInsuranceListenr != null){
                            choiceInsuranceListenr.choiceInsuranceFinished(insType);
                        }
                    }
                }, getData().getIndex() + "").show();

            }
        });
    }

    private void initViewByData() {
        setData(defaultChoise);
    }

    @Override
    public void refreshView(InsChoice data) {
        mContentLabel.setText(data.getText());
    }

    /**
     * Maps a passenger's stored purchase to a choice: null gives the default and count 0 gives the
     * zero choice. Otherwise the choice with the same insurance and count is shown. With no match
     * the row keeps its value.
     */
    public void setData(PassengerModel.PassengerBuyIns buyIns) {
        if(buyIns == null) {
            setData(defaultChoise);
        }else if (buyIns.getNum()==0) {
            setData(zeroChoise);
        } else{
            InsuranceModel insurance = buyIns.getInsurance();
            for (InsChoice choice : choiceMap){
                // insurance must be non-null here, since equals is called on it. If several
                // choices match, each is set in turn and the last one stays.
                if (insurance.equals(choice.getInsurance()) && choice.getNum() == buyIns.getNum()){
                    setData(choice);
                }
            }
        }
    }

    /**
     * Called after the user picks a count in the picker, with this row's insType.
     */
    public interface ChoiceInsuranceListenr {
        void choiceInsuranceFinished(String insType);
    }

    public void setChoiceInsuranceListenr(ChoiceInsuranceListenr choiceInsurance) {
        choiceInsuranceListenr = choiceInsurance;
    }
}
