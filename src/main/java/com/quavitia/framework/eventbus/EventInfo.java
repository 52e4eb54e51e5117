/*
 * Plain data holder describing one event-bus event by its flags, code, class, message and
 * stickiness.
 */
package com.quavitia.framework.eventbus;

public class EventInfo {
    /** 事件标志位 */
    public int eventFlags;
    /** domian事件代码 */
    public int eventCode;
    /** domian事件的类的名称 */
    public Class<?> eventClass;
    /** domian的message */
    public String eventMessage;
    /** domian的sticy设置 */
    public boolean sticky;
}
