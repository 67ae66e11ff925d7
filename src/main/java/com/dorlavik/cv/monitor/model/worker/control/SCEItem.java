package com.dorlavik.cv.monitor.model.worker.control;

/**
 * One item of an SCEnum: its value as text, and the caption shown for it.
 */
public class SCEItem {
    private final String value;
    private final String caption;

    public SCEItem(String value, String caption) {
        this.value = value;
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    /**
     * The value converted to the given type; text types keep the text.
     */
    public Object getTypedValue(SControl.ValueType valueType) {
        switch (valueType) {
            case BOOLEAN:
                return Boolean.valueOf(value);
            case BYTE:
                return Byte.valueOf(value);
            case SHORT:
                return Short.valueOf(value);
            case INT:
                return Integer.valueOf(value);
            case LONG:
                return Long.valueOf(value);
            case FLOAT:
                return Float.valueOf(value);
            case DOUBLE:
                return Double.valueOf(value);
            default:
                return value;
        }
    }

    @Override
    public String toString() {
        return caption.isEmpty() ? value : caption;
    }
}
