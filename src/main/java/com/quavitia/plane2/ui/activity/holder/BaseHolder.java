/*
 * Base for list-row holders that each own one item view and bind a data object to it. The
 * constructor runs createView, tags the view with the holder, injects annotated fields, then calls
 * initView and onCreated, so subclass views exist before initView reads them. setData stores the
 * object and calls bindData, and refresh rebinds the stored one.
 */
package com.quavitia.plane2.ui.activity.holder;

import android.view.View;

import com.quavitia.plane2.ui.common.RawGroupView;

import net.duohuo.dhroid.ioc.ContentView;
import net.duohuo.dhroid.ioc.InjectUtil;

import java.util.Observable;

public abstract class BaseHolder<T> extends Observable implements ContentView {
    public int mode = 0;
    /**
     * content view
     */
    protected View contentView;

    /**
     * data
     */
    protected T data;

    /**
     * click listener
     */
    private View.OnClickListener clickListener;

    private RawGroupView groupView;

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 得到要放进Item中的view
     */
    protected abstract View createView();

    /**
     * 数据绑定, 不会调用initview
     */
    public abstract void bindData(T t);

    /**
     * 创建holder时进行初始化
     */
    protected abstract void initView();

    /**
     * Runs before subclass field initializers, so createView and initView must not depend on
     * fields that have initializers in the subclass.
     */
    public BaseHolder() {
        contentView = createView();
        contentView.setTag(this);
        /**
         * 自动注入
         */
        InjectUtil.inject(this); // 注入view
        // Follows injection because subclasses read their @InjectView fields here without
        // assigning them.
        initView();
        onCreated();
    }

    public void setData(T data) {
        this.data = data;
        bindData(data);
    }

    public T getData() {
        return data;
    }

    public View getView() {
        return contentView;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    public boolean isAvailable() {
        return true;
    }

    public void refresh() {
        bindData(getData());
    }

    protected void onCreated() {
    }

    public int getVisibility() {
        return contentView.getVisibility();
    }

    public void setGroupView(RawGroupView groupView) {
        this.groupView = groupView;
    }

    /**
     * Does nothing until setGroupView supplies a group view.
     */
    public void refreshGroup() {
        if (groupView != null) {
            groupView.rebuildItems();
        }
    }
}
