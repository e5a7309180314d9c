// Stand-in for FlexibleAdapter 5.0 (eu.davidea:flexible-adapter), which is served only as an AndroidX build: a
// LinearLayoutManager; smoothScrollToPosition is the support library's own (a LinearSmoothScroller).
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager
{
    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }
}
