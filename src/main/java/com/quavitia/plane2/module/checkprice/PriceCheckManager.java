/*
 * Keeps one manager per trip type, each owning three price-check stage controllers chosen by
 * whether the trip is one-way. Callers get a manager, add listeners and parameters per stage,
 * start the first or second check, and confirm the third with a pay channel. release frees the
 * controllers but keeps the manager cached.
 */
package com.quavitia.plane2.module.checkprice;

import com.quavitia.framework.utils.AppContextUtils;
import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.module.checkprice.round.RoundOrderPriceCheck;
import com.quavitia.plane2.module.checkprice.round.RoundPayChannelPriceCheck;
import com.quavitia.plane2.module.checkprice.round.RoundTripPriceCheck;
import com.quavitia.plane2.module.checkprice.single.SingleFlightPriceCheck;
import com.quavitia.plane2.module.checkprice.single.SingleOrderPriceCheck;
import com.quavitia.plane2.module.checkprice.single.SinglePayChannelPriceCheck;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class PriceCheckManager{
    private static Map<TripType, PriceCheckManager> instances = new HashMap<TripType, PriceCheckManager>();

    private TripType type;
    private Map<PriceCheckStage, PriceCheckController> modules = new HashMap<PriceCheckStage, PriceCheckController>();
    private PriceCheckManager(){}

    public static PriceCheckManager get(TripType tripType, boolean isRequest){
        PriceCheckManager core;
        // isRequest true always builds a fresh manager and replaces the cached one without
        // releasing it; otherwise a manager is built only the first time a trip type is seen.
        if(isRequest || (!instances.containsKey(tripType))){
            core = PriceCheckManager.create(tripType);
            core.initModules();
            instances.put(tripType, core);
        }else{
            core = instances.get(tripType);
        }
        return core;
    }

    /**
     * Sets only the type; modules stays empty until initModules runs, so addListener and setParams
     * would hit a null controller before then.
     */
    public static PriceCheckManager create(TripType type){
        PriceCheckManager core = new PriceCheckManager();
        core.type = type;
        return core;
    }

    public void initModules(){
        modules.put(PriceCheckStage.FIRST, createModule(PriceCheckStage.FIRST));
        modules.put(PriceCheckStage.SECOND, createModule(PriceCheckStage.SECOND));
        modules.put(PriceCheckStage.THIRD, createModule(PriceCheckStage.THIRD));
        for(PriceCheckController module : modules.values()){
            if(module!=null){
                module.reset();
            }
        }
    }

    private PriceCheckController createModule(PriceCheckStage stage){
        // ONEWAY gets the single-trip classes and every other trip type gets the round-trip ones;
        // within each, a stage that is neither FIRST nor SECOND gets the pay-channel check.
        if(type.ordinal()==TripType.ONEWAY.ordinal()){
            if(stage.ordinal()==PriceCheckStage.FIRST.ordinal()){
                return new SingleFlightPriceCheck();
            }else if(stage.ordinal()==PriceCheckStage.SECOND.ordinal()){
                return new SingleOrderPriceCheck();
            }else{
                return new SinglePayChannelPriceCheck();
            }
        }else{
            if(stage.ordinal()==PriceCheckStage.FIRST.ordinal()){
                return new RoundTripPriceCheck();
            }else if(stage.ordinal()==PriceCheckStage.SECOND.ordinal()){
                return new RoundOrderPriceCheck();
            }else{
                return new RoundPayChannelPriceCheck();
            }
        }
    }

    public void addListener(PriceCheckStage stage, PriceCheckListener listener){
        modules.get(stage).addListener(listener);
    }

    public void setParams(PriceCheckStage stage, Map<String,Object> params){
        modules.get(stage).setParams(params);
    }

    public void release(){
        // Unregisters this manager only if it was registered; after release the controllers stay
        // in the map and the manager stays cached.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if(modules!=null){
            for(PriceCheckController module : modules.values()){
                if(module != null){
                    module.release();
                }
            }
        }
    }

    public void startCheck(PriceCheckStage stage){
        Map<String,Object> params = new HashMap<String,Object>();
        // FIRST and SECOND start through confirmPay with no channel; THIRD does nothing here and
        // is started by confirmPrice instead.
        switch(stage){
            case FIRST:
            case SECOND:
                modules.get(stage).confirmPay(null);
                break;
            case THIRD:
        }
    }

    public void confirmPrice(PlanePayChannelFragment.PayChannelType channel){
        AppContextUtils.showLoading("正在确认价格和舱位…");
        modules.get(PriceCheckStage.THIRD).confirmPay(channel);
    }

}
