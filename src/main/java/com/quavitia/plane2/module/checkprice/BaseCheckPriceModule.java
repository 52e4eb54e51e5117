/*
 * Holds the state and listener fan-out shared by each price-check step. Status starts at INIT, and
 * the step also keeps a typed result, an error message and a listener list. Subclasses implement
 * setData and checkPrice, then report outcomes through the protected onCheckPrice* methods, which
 * call the listeners in list order. registerToBus and unRegisterFromBus wrap the default EventBus
 * with an isRegistered check, so repeated calls do nothing. init and clear both empty the listener
 * list and drop the result. init also resets the status to INIT, while clear also drops the error
 * message.
 */
package com.quavitia.plane2.module.checkprice;

import com.quavitia.plane2.module.checkprice.round.ICheckPrice;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * T is the concrete result type returned by getCheckPriceResult, narrowing the interface's Object
 * return.
 */
public abstract class BaseCheckPriceModule<T> implements ICheckPrice {

    protected CheckPriceModuleController checkPriceController;

    protected PlaneCheckPriceStatus checkPriceStatus = PlaneCheckPriceStatus.INIT;
    protected T checkPriceResult;
    protected String checkPriceErrMsg;

    protected PlaneCheckPriceType checkPriceType;

    /**
     * Listeners are called in insertion order, and addListener does no duplicate check, so a
     * listener added twice is called twice.
     */
    protected List<ICheckPriceListener> listeners = new ArrayList<>();

    /*
     * 设置验价参数
     */
    @Override
    public abstract void setData(Map<String, Object> dataMap);

    /*
     * 添加验价回调方法
     */
    @Override
    public void addListener(ICheckPriceListener listener) {
        listeners.add(listener);
    }

    /*
     * 初始化，恢复初始状态
     */
    @Override
    public void init() {
        // The error message is left untouched here; only clear resets it.
        checkPriceStatus = PlaneCheckPriceStatus.INIT;
        checkPriceResult = null;
        listeners.clear();
    }

    /*
     * 返回验价的状态
     */
    @Override
    public PlaneCheckPriceStatus getStatus() {
        return checkPriceStatus;
    }

    /*
     * 返回验价的结果
     */
    @Override
    public T getCheckPriceResult() {
        return checkPriceResult;
    }


    /*
     * 返回验价的错误提示
     */
    @Override
    public String getCheckPriceErrMsg(){
        return checkPriceErrMsg;
    }

    /*
     * 执行验价方法
     */
    @Override
    public abstract void checkPrice();

    /*
     * 验价操作的状态发生变化后，需更新
     */
    @Override
    public void update(Observable observable, Object data) {
    }


    /*
     * 开始验价
     */
    protected void onCheckPriceStart() {
        for (ICheckPriceListener listener : listeners) {
            listener.onCheckPriceStart();
        }
    }

    /*
     * 验价数据改变
     */
    protected void onCheckPriceChanged(Object obj) {
        for (ICheckPriceListener listener : listeners) {
            if(listener != null){
                listener.onCheckPriceChanged(obj);
            }
        }
    }

    /*
     * 验价成功
     */
    protected void onCheckPriceSuccess(Object obj) {
        for (ICheckPriceListener listener : listeners) {
            if(listener != null){
                listener.onCheckPriceSuccess(obj);
            }
        }
    }


    /*
     * 验价失败
     */
    protected void onCheckPriceFailed(String msg) {
        for (ICheckPriceListener listener : listeners) {
            if(listener != null){
                listener.onCheckPriceFailed(msg);
            }
        }
    }

    /*
     * 注册到EventBus
     */
    public void registerToBus(){
        // The guard matters because the default EventBus throws if the same subscriber is
        // registered twice while still registered.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /*
     * 在验价结束后，需取消订阅
     */
    public void unRegisterFromBus(){
        // Subclasses call this first in their response handler, so each checkPrice call handles
        // one response event.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void clear() {

        // Unlike init, clear leaves checkPriceStatus as it was.
        if(listeners != null){
            listeners.clear();
        }

        checkPriceResult = null;

        checkPriceErrMsg = null;
    }
}
