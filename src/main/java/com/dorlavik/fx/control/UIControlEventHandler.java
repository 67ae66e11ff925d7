/*
 * Callback told which structure control changed and the new value it now holds.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.worker.control.SControl;

public interface UIControlEventHandler {
    void onValueChange(SControl structureControl, Object newValue);
}
