package com.quavitia.plane2.guides.fragment;

import android.support.v4.app.f;

public abstract class BaseGuideFragment extends f {

    /**
     * Each guide page starts its own animation when this is called.
     */
    abstract public void playAnimation();
}
