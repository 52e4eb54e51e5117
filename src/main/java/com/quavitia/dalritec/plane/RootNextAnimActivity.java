/*
 * Plays a fixed exit transition pair each time a subclass screen finishes.
 */
package com.quavitia.dalritec.plane;

public abstract class RootNextAnimActivity extends RootActivity
{
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.push_right_out, R.anim.pull_left_in);
    }
}
