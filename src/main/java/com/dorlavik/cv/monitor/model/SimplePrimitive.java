package com.dorlavik.cv.monitor.model;

/**
 * One value of the model. Its type follows the Java type of the value given.
 */
public class SimplePrimitive {

    public enum PRIMITIVE_TYPE {
        BOOL, INT, DOUBLE, STR
    }

    private final Object val;
    private final PRIMITIVE_TYPE type;

    public SimplePrimitive(Object val) {
        this.val = val;
        if (val instanceof Boolean) {
            type = PRIMITIVE_TYPE.BOOL;
        } else if (val instanceof Byte || val instanceof Short || val instanceof Integer || val instanceof Long) {
            type = PRIMITIVE_TYPE.INT;
        } else if (val instanceof Number) {
            type = PRIMITIVE_TYPE.DOUBLE;
        } else {
            type = PRIMITIVE_TYPE.STR;
        }
    }

    public Object getVal() {
        return val;
    }

    public PRIMITIVE_TYPE getType() {
        return type;
    }

    /**
     * A Boolean, or the text "true" or "false" in any case; anything else gives the fallback.
     */
    public boolean asBoolean(boolean fallback) {
        if (val instanceof Boolean) {
            return (Boolean) val;
        }
        if (val != null && (val.toString().equalsIgnoreCase("true") || val.toString().equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(val.toString());
        }
        return fallback;
    }

    public String asString(String fallback) {
        return val == null ? fallback : val.toString();
    }

    /**
     * Throws NumberFormatException when the value is no number and no numeric text.
     */
    public double asDouble() {
        return val instanceof Number ? ((Number) val).doubleValue() : Double.parseDouble(String.valueOf(val).trim());
    }

    /**
     * Throws NumberFormatException when the value is no number and no integer text.
     */
    public int asInt() {
        return val instanceof Number ? ((Number) val).intValue() : Integer.parseInt(String.valueOf(val).trim());
    }

    @Override
    public String toString() {
        return String.format("SimplePrimitive{%s: %s}", type, val);
    }
}
