/*
 * A plain JavaFX Tooltip built from the given text, with nothing added.
 */
package com.dorlavik.fx.components.tooltip;

import javafx.scene.control.Tooltip;

public class StareTooltip extends Tooltip {

    public StareTooltip(String text) {
        super(text);
    }
}
