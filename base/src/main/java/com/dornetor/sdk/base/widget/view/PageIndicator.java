/*
 * Defines the contract for an indicator that binds to a ViewPager, optionally at a starting page,
 * and receives its page-change callbacks.
 */
package com.dornetor.sdk.base.widget.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
