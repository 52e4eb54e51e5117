package com.quavitia.plane2.module.thirdparty;

import android.content.Context;

/**
 * Base for third-party setup. create returns null unless a subclass overrides it.
 */
public class ThirdPartyModule<T> implements ModuleContract<T>
{

    public T create(Context applicationContext)
    {
        return null;
    }
}
