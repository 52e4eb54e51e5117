package com.quavitia.plane2.ui.activity;

/**
 * Base of the flight list screen: the shared BaseActivity with its loading overlay and request
 * status hooks.
 */
public class PlaneBaseActivity extends BaseActivity {
}
