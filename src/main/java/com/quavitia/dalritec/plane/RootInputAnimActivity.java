/*
 * Plays a fixed exit transition pair each time a subclass screen finishes.
 */
package com.quavitia.dalritec.plane;

public abstract class RootInputAnimActivity extends RootActivity
{
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.pull_up_out, R.anim.push_down_out);
    }
}
