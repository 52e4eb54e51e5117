package com.quavitia.plane2.ui.fragment;

/**
 * Fragment基类
 */
public abstract class CommonItemListFragment extends BaseListFragment {

}
