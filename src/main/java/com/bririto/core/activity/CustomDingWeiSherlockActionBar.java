/*
 * Location base screen whose menu view comes from BaseMenuOnlySherlockActionBar's shared static
 * builder.
 */
package com.bririto.core.activity;

import android.view.View;

public abstract class CustomDingWeiSherlockActionBar extends BaseDingWeiSherlockActionBar {

    @Override
    protected View getMenuView() {
        return BaseMenuOnlySherlockActionBar.getInitMenuView(this);
    }

}
