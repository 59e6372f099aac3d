/*
 * Declares an activity subclass that adds nothing to BaseActivity's behaviour.
 */
package com.quaveria.processguru.activity;

import com.quaveria.processguru.activity.base.BaseActivity;

public class BaseLicenseActivity extends BaseActivity {
}
