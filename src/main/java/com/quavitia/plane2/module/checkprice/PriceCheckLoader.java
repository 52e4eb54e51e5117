/*
 * Third-party module for price checks whose create delegates to the superclass and returns its
 * result as Void.
 */
package com.quavitia.plane2.module.checkprice;

import android.content.Context;

import com.quavitia.plane2.eventbus.Plane1stCheckPriceEvent;
import com.quavitia.plane2.eventbus.Plane2stCheckPriceEvent;
import com.quavitia.plane2.eventbus.Plane3stCheckPriceEvent;
import com.quavitia.plane2.module.thirdparty.ThirdPartyModule;

public class PriceCheckLoader extends ThirdPartyModule {

    /**
     * TYPE_FIRST to TYPE_THIRD are 0 to 2, matching positions in the two arrays, so index k pairs
     * API_NAMES[k] with EVENT_CLASSES[k].
     */
    public static int TYPE_FIRST = 0;
    public static int TYPE_SECOND = 1;
    public static int TYPE_THIRD = 2;

    private static String[] API_NAMES = {
            "flightPriceCheck",
            "OrderPricecheck",
            "payChannelPriceCheck"
    };

    private static Class[] EVENT_CLASSES = {
            Plane1stCheckPriceEvent.class,
            Plane2stCheckPriceEvent.class,
            Plane3stCheckPriceEvent.class
    };

    @Override
    public Object create(Context context){
        return loadPriceCheck(context);
    }

    /**
     * The cast to Void succeeds only when super.create returns null. Any other object throws
     * ClassCastException.
     */
    public Void loadPriceCheck(Context context){
         return (Void) super.create(context);
    }

}
