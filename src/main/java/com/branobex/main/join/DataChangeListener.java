package com.branobex.main.join;

import android.view.View;

/**
 * Told when an input view of a form changes, so the screen can check its data again.
 */
public interface DataChangeListener {
    void onChanged(View view);
}
