/*
 * Reuses the single-trip third price check unchanged for round trips; the constructor only passes
 * the controller to PlaneSingle3stCheckPriceModule.
 */
package com.quavitia.plane2.module.checkprice.round;

import com.quavitia.plane2.module.checkprice.CheckPriceModuleController;
import com.quavitia.plane2.module.checkprice.single.PlaneSingle3stCheckPriceModule;

public class PlaneRound3stCheckPriceModule extends PlaneSingle3stCheckPriceModule {

    public PlaneRound3stCheckPriceModule(CheckPriceModuleController checkPriceModuleController) {
        super(checkPriceModuleController);
    }
}
