/*
 * Base for guide page fragments that each supply their own playAnimation behaviour.
 */
package com.quavitia.plane2.guides.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseGuideFragment extends Fragment {

    abstract public void playAnimation();
}
