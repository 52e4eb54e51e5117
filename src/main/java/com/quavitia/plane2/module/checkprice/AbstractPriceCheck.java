/*
 * Base for one stage of a price check: holds a state, a typed result, an info text and a listener
 * list, and passes each event to every listener. Subclasses call the notify methods. reset and
 * release both drop listeners, so listeners must be added again after either.
 */
package com.quavitia.plane2.module.checkprice;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import de.greenrobot.event.EventBus;

public abstract class AbstractPriceCheck<T> implements PriceCheckController {
    /**
     * Starts at INIT; reset puts it back there, and release leaves it as is.
     */
    protected PriceCheckState state = PriceCheckState.INIT;
    protected T result;
    protected String info;
    protected List<PriceCheckListener> listeners = new ArrayList<PriceCheckListener>();
    @Override
    public void addListener(PriceCheckListener listener) {
        listeners.add(listener);
    }

    @Override
    public void reset() {
        state = PriceCheckState.INIT;
        result = null;
        // Listeners are cleared too, but unlike release, info is kept.
        listeners.clear();
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    protected void notifyStarted(){
        for(PriceCheckListener listener : listeners){
            listener.onStart();
        }
    }

    /**
     * A passed check: listeners go on at once (to the cashier or to pay) in onSuccess.
     */
    protected void notifyProgress(Object message){
        for(PriceCheckListener listener : listeners){
            if(listener!=null){
                listener.onSuccess(message);
            }
        }
    }

    /**
     * A changed price: listeners ask the user before going on, in onResult.
     */
    protected void notifyResult(Object data){
        for(PriceCheckListener listener : listeners){
            if(listener!=null){
                listener.onResult(data);
            }
        }
    }

    protected void notifyMessage(String message){
        for(PriceCheckListener listener : listeners){
            if(listener!=null){
                listener.onMessage(message);
            }
        }
    }

    /**
     * Guarded by isRegistered, so calling it twice keeps one registration; unregisterEventBus
     * mirrors the check and does nothing when not registered.
     */
    public void registerEventBus(){
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus(){
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void release(){
        // Clears listeners, result and info but leaves state untouched.
        if(listeners!=null){
            listeners.clear();
        }
        result=null;
        info=null;
    }

}
