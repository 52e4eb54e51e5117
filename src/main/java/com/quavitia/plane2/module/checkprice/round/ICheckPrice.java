/*
 * Declares the steps every price check follows: configure it with setData, attach listeners, run
 * checkPrice, then read the status, result or error message. It extends Observer, so a step can
 * also receive Observable updates.
 */
package com.quavitia.plane2.module.checkprice.round;

import com.quavitia.plane2.module.checkprice.ICheckPriceListener;
import com.quavitia.plane2.module.checkprice.PlaneCheckPriceStatus;

import java.util.Map;
import java.util.Observer;

public interface ICheckPrice extends Observer {

    /*
    * 设置参数
    */
    public void setData(Map<String, Object> dataMap);

    /*
     * 初始化，恢复初始状态
     */
    public void init();

    /*
     * 返回验价的状态
     */
    public PlaneCheckPriceStatus getStatus();

    /*
     * 返回验价的结果
     */
    public Object getCheckPriceResult();

    /*
     * 返回验价的错误提示
     */
    public String getCheckPriceErrMsg();

    /*
     * 执行验价方法
     */
    public void checkPrice();

    /*
     * 添加验价回调方法
     */
    public void addListener(ICheckPriceListener listener);

    /**
     * In the modules shown, this empties the listener list and nulls the result and error message,
     * and subclasses also drop their input model.
     */
    public void clear();
}
