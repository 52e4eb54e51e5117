/*
 * Immutable message pairing an int type code with an untyped payload for EventBus subscribers.
 */
package com.quavitia.plane2.otaList.event;

public class OtaItemClickEvent {
    private int type;
    private Object data;
    public OtaItemClickEvent(int type , Object data){
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
