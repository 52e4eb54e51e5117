package com.quavitia.plane2.module.checkprice;

import com.quavitia.plane2.common.TripType;
import com.quavitia.plane2.module.checkprice.round.ICheckPrice;
import com.quavitia.plane2.ui.fragment.pay.PlanePayChannelFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the three price-check steps of one trip type. Each step is the module named by
 * PlaneCheckPriceType for the type ("single"/"round"), made with this controller.
 */
public class CheckPriceModuleController {
    private static Map<TripType, CheckPriceModuleController> controllers = new HashMap<TripType, CheckPriceModuleController>();

    private TripType type;
    private Map<PlaneCheckPriceType, ICheckPrice> modules = new HashMap<PlaneCheckPriceType, ICheckPrice>();

    private CheckPriceModuleController(TripType type) {
        this.type = type;
    }

    /**
     * With renew true (a new order) the steps start afresh; otherwise the controller of the type
     * is reused.
     */
    public static CheckPriceModuleController getCheckPriceController(TripType type, boolean renew) {
        CheckPriceModuleController controller = controllers.get(type);
        if (renew || controller == null) {
            if (controller != null) {
                controller.clear();
            }
            controller = new CheckPriceModuleController(type);
            controllers.put(type, controller);
        }
        return controller;
    }

    private ICheckPrice getModule(PlaneCheckPriceType step) {
        ICheckPrice module = modules.get(step);
        if (module == null) {
            String kind = type.toString().toLowerCase();
            String name = String.format(step.toString(), kind,
                    Character.toUpperCase(kind.charAt(0)) + kind.substring(1));
            try {
                module = (ICheckPrice) Class.forName(name).getConstructor(CheckPriceModuleController.class)
                        .newInstance(this);
            } catch (Exception e) {
                throw new IllegalStateException("no price check module " + name, e);
            }
            module.init();
            modules.put(step, module);
        }
        return module;
    }

    public void addCheckPriceListener(PlaneCheckPriceType step, ICheckPriceListener listener) {
        getModule(step).addListener(listener);
    }

    public void setData(PlaneCheckPriceType step, Map<String, Object> data) {
        getModule(step).setData(data);
    }

    /** The third step checks the price once more before paying through the channel. */
    public void checkThirdPrice(PlanePayChannelFragment.PayChannelType channel) {
        getModule(PlaneCheckPriceType.THIRD).checkPrice();
    }

    private void clear() {
        for (ICheckPrice module : modules.values()) {
            module.clear();
        }
        modules.clear();
    }
}
