package com.quavitia.plane2.module.checkprice;

import com.quavitia.plane2.module.thirdparty.ThirdPartyModule;

/**
 * 验价模块基类
 */
public abstract class CheckPriceTask extends ThirdPartyModule<Void> {
}
