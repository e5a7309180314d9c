// Stand-in for FlexibleAdapter 5.0 (eu.davidea:flexible-adapter), which is served only as an AndroidX build: a
// vertical GridLayoutManager; smoothScrollToPosition is the support library's own (a LinearSmoothScroller).
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class SmoothScrollGridLayoutManager extends GridLayoutManager
{
    public SmoothScrollGridLayoutManager(Context context, int spanCount)
    {
        super(context, spanCount);
    }
}
