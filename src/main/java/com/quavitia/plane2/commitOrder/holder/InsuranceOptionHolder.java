/*
 * A picker row for choosing how many copies of an insurance to buy. The constructor turns the
 * insurance list into numbered Options, always starting with a zero-copy none option, builds an
 * index-to-label map for the picker dialog and selects a default before any view exists.
 * Subclasses supply the insurance code in key, which names the row and is reported to
 * OnOptionSelectedListener after each pick. applySelection restores a choice from a price entry.
 */
package com.quavitia.plane2.commitOrder.holder;

import android.content.Intent;
import android.view.View;

import com.quavitia.framework.module.analyst.AnalystManager;
import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.commitOrder.PlaneContactManagerActivity;
import com.quavitia.plane2.model.InsuranceItem;
import com.quavitia.plane2.model.PassengerInfo;
import com.quavitia.plane2.ui.activity.dialog.PickerDialogs;
import com.quavitia.plane2.ui.activity.dialog.PlaneInsuranceDialogActivity;
import com.quavitia.plane2.ui.activity.holder.CommonItemHolder;
import com.quavitia.plane2.utils.ParseUtils;
import com.quavitia.dalritec.plane.R;

import java.util.ArrayList;

/**
 * 保险备选方案选择器
 */
public abstract class InsuranceOptionHolder extends CommonItemHolder<InsuranceOptionHolder.Option> {

    /**
     * Keys are option indexes as strings, so the picker's chosen key parses straight back to a
     * position in options.
     */
    protected android.support.v4.util.ArrayMap<String, String> labelMap;
    protected Option defaultOption;
    protected ArrayList<Option> options;
    protected ArrayList<InsuranceItem> insurances;
    /**
     * Shared zero-copy option with no insurance, kept so applySelection can select it directly.
     */
    protected Option noneOption;
    /**
     * Set by subclasses in createView; used for the title and as the value handed to the listener.
     */
    protected String key;
    protected OnOptionSelectedListener listener;

    /**
     * Order matters: the label map reads options, and selectInitial needs defaultOption, and
     * buildOptions creates both.
     */
    public InsuranceOptionHolder(ArrayList<InsuranceItem> insurances) {
        this.insurances = insurances;
        buildOptions();
        buildLabelMap();
        selectInitial();
    }

    protected void buildOptions() {
        noneOption = new Option(null, 0, 0);
        //创建备选策略列表
        options = new ArrayList<>();
        options.add(noneOption);
        //默认保险是否已确定
        Boolean isDefaultSet = false;
        //如果保险不为空，则创建选项列表
        if (insurances != null) {
            // index counts only options actually added, so each option's index equals its position
            // in options, with none at 0.
            int index = 0;
            // Example: insurance A with counts {0,1,2} and default count 2, then B with counts
            // {1}, yield none=0, A×1=1, A×2=2 and B×1=3. The default is first A×1, then A×2
            // because it matches A's default count, and B cannot replace it since isDefaultSet is
            // already true.
            for (InsuranceItem insurance : insurances) {
                int[] counts = insurance.getCounts();
                if (counts != null && counts.length > 0) {
                    for (int count : counts) {
                        // Counts of zero or less are skipped without using up an index.
                        if (count > 0) {
                            index++;
                            Option option = new Option(insurance, count, index);
                            options.add(option);
                            //如果默认选项还不存在，则设置该选项为默认
                            if (defaultOption == null) {
                                defaultOption = option;
                            }
                            //该选项份数与保险的默认份数一致，因而将其设定为默认选项
                            if (!isDefaultSet && count == insurance.getDefaultCount()) {
                                isDefaultSet = true;
                                defaultOption = option;
                            }
                        }
                    }
                }
            }
        }
        //如果既没有保险，也没有指定默认选项
        if (defaultOption == null) {
            defaultOption = noneOption;
        }
    }
    protected void buildLabelMap() {
        labelMap = new android.support.v4.util.ArrayMap<>();
        for (Option option : options) {
            // options is walked in index order, so the map keys run 0, 1, 2 and so on.
            labelMap.put(option.getIndex() + "", option.getLabel());
        }
    }

    @Override
    protected void initView() {
        mode = 1;
        rightIcon.setVisibility(View.GONE);
        titleIcon.setImageResource(R.drawable.bg_plane_question_selector);
        titleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The none option has no insurance, so the help icon does nothing while none is
                // selected.
                InsuranceItem insurance = getData().getInsurance();
                if (insurance != null) {
                    AnalystManager.trackPage(PlaneContactManagerActivity.formKey,"formpage_add_insuranceDescription");
                    Intent intent = new Intent(getView().getContext(), PlaneInsuranceDialogActivity.class);
                    intent.putExtra("toast_text", insurance.getDescription());
                    AppContextUtils.getCurrentContext().startActivity(intent);
                }
            }
        });
        // key must already be set here, which the subclasses do in createView.
        titleLabel.setText(InsuranceItem.InsuranceCodeNames.nameOfCode(key));
        //点击事件
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerDialogs.createPickerDialog(labelMap, new PickerDialogs.ItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(String key) {
                        // This key parameter shadows the field, so the listener receives the
                        // insurance code through InsuranceOptionHolder.this.key.
                        int index = ParseUtils.parseInt(key, 0);
                        // The lookup holds because labelMap keys equal positions in options.
                        setData(options.get(index));
                        if (listener != null)
                            listener.onSelected(InsuranceOptionHolder.this.key);
                    }
                }, getData().getIndex() + "").show();
            }
        });
    }

    private void selectInitial() {
        setData(defaultOption);
    }

    @Override
    public void bindData(Option option) {
        // Dereferences the option without a null check; the options set here come from options or
        // the stored defaults.
        contentLabel.setText(option.getLabel());
    }

    /**
     * A null entry restores the default and a zero count selects none. Otherwise the option
     * matching the entry is selected.
     */
    public void applySelection(PassengerInfo.PriceEntry entry) {
        if (entry == null) {
            setData(defaultOption);
        }else if(entry.getCount()==0){
            setData(noneOption);
        }else {
            // The option of the entry's insurance with the entry's number of copies.
            int count = entry.getCount();
            // Every option is scanned, so if several match, the last one wins; if none matches,
            // the selection stays as it was.
            for (Option option : options) {
                if (count == option.getCount() && entry.getPrice() != null
                        && entry.getPrice().equals(option.getInsurance()))
                    setData(option);
            }
        }
    }

    /**
     * Pairs an insurance with a copy count and its position in the picker; the label is computed
     * once, in the constructor.
     */
    public static class Option {
        private InsuranceItem insurance;
        private int count;
        private int index;
        private String label;

        public Option(InsuranceItem insurance, int count, int index) {
            this.insurance = insurance;
            this.count = count;
            this.index = index;
            buildLabel();
        }

        public InsuranceItem getInsurance() {
            return insurance;
        }

        public int getCount() {
            return count;
        }

        public String getLabel() {
            return label;
        }

        private void buildLabel() {
            // A zero count never touches insurance, which is null for the none option.
            if (count == 0) {
                this.label = "0份";
            } else {
                // The price is truncated to int, e.g. count 2 at 30.8 shows "2份(￥30元/份)".
                this.label = count + "份" + "(￥" + (int) insurance.getPrice() + "元/份)";
            }
        }

        public int getIndex() {
            return index;
        }
    }

    public void setListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnOptionSelectedListener {
        void onSelected(String key);
    }
}
