/*
 * Describes one control for a form builder: the name, edition type and value type are fixed when
 * it is constructed, while texts, the default, three flags and two numeric limits are set
 * afterwards through setters. Texts start as empty strings and limits as NaN, and the setters
 * store what they are given without checks. Subclasses fix some of the constructor arguments, as
 * SCEnum does with ENUM and SCFile does with FILE and STRING.
 */
package com.dorlavik.cv.monitor.model.worker.control;

/**
 * Structure of one control: how it is edited, its value type, texts, default and limits. Texts are
 * never null; a NaN limit means there is none.
 */
public class SControl {

    /**
     * How the value is edited; ENUM and FILE are chosen by the SCEnum and SCFile constructors
     * rather than by the caller.
     */
    public enum EditionType {
        VALUE, ENUM, TEXT, FILE, FOLDER, COLOR, RANGE
    }

    /**
     * Type the value is read as; SCEItem.getTypedValue parses to the matching boxed Java type and
     * returns the text unchanged for STRING, SCALAR and SETTINGS.
     */
    public enum ValueType {
        BOOLEAN, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, STRING, SCALAR, SETTINGS
    }

    private final String name;
    private final EditionType editionType;
    private final ValueType valueType;
    private String caption = "";
    private String description = "";
    private String smartHint = "";
    /**
     * Default value kept as text whatever the value type, for example "2,10" for a range; empty
     * when none was set.
     */
    private String def = "";
    private boolean advanced;
    private boolean even;
    private boolean odd;
    /**
     * NaN rather than 0 so that an unset limit can be told apart from a real limit of zero; test
     * it with Double.isNaN, because NaN == NaN is false.
     */
    private double min = Double.NaN;
    private double max = Double.NaN;

    public SControl(String name, EditionType editionType, ValueType valueType) {
        this.name = name;
        this.editionType = editionType;
        this.valueType = valueType;
    }

    public String getName() {
        return name;
    }

    public EditionType getEditionType() {
        return editionType;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSmartHint() {
        return smartHint;
    }

    public void setSmartHint(String smartHint) {
        this.smartHint = smartHint;
    }

    public String getDef() {
        return def;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public boolean getAdvanced() {
        return advanced;
    }

    public void setAdvanced(boolean advanced) {
        this.advanced = advanced;
    }

    public boolean isEven() {
        return even;
    }

    public void setEven(boolean even) {
        this.even = even;
    }

    public boolean isOdd() {
        return odd;
    }

    public void setOdd(boolean odd) {
        this.odd = odd;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }
}
