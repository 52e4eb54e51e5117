package com.quavitia.plane2.common.round;

import com.quavitia.plane2.bean.PlaneFlight2;

import java.util.List;

/**
 * 往返机票信息基本接口
 */
public interface RoundFlightInfo {
    /**
     * 获取起飞站
     */
    String getDepartStation();

    /**
     * 获取到达站
     */
    String getArriveStation();

    /**
     * 获取起飞机场名称
     */
    String getDepartAirportName();

    /**
     * 获取降落机场名称
     */
    String getArriveAirportName();

    /**
     * 获取起飞时间
     */
    String getDepartTime();

    /**
     * 到达时间
     */
    String getArriveTime();

    /**
     * 获取航班号
     */
    String getFlightNo();

    /**
     * 获取经停信息
     */
    List<PlaneFlight2.DuringCity> getStops();

    /**
     * 飞机类型
     */
    String getPlaneType();

    /**
     * 获取航空公司名称
     */
    String getCompanyName();

    /**
     * 是否有餐食
     */
    String getIsMeals();

    /**
     * 获取飞机编码
     */
    String getPlaneCode();

    /**
     * 获取准点率
     */
    int getPunctualRate();
}
