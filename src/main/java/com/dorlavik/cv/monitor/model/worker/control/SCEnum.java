/*
 * A control edited as ENUM whose value must match one of a fixed list of text-valued items.
 */
package com.dorlavik.cv.monitor.model.worker.control;

import java.util.List;
import java.util.Optional;

/**
 * A control whose value is one of a list of items.
 */
public class SCEnum extends SControl {
    private final List<SCEItem> items;

    public SCEnum(String name, ValueType valueType, List<SCEItem> items) {
        super(name, EditionType.ENUM, valueType);
        this.items = items;
    }

    public List<SCEItem> getItems() {
        return items;
    }

    /**
     * Compares item values with equals, so case must match exactly; with duplicate values the
     * earliest item in list order is returned, and no match gives an empty Optional.
     */
    public Optional<SCEItem> findItem(String value) {
        return items.stream().filter(item -> item.getValue().equals(value)).findFirst();
    }
}
