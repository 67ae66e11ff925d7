package com.dorlavik.cv.monitor.model.worker.control;

/**
 * A value control that may ask for a multi-line text area of a given number of lines.
 */
public class SCValue extends SControl {
    private boolean multiline;
    private int lines;

    public SCValue(String name, EditionType editionType, ValueType valueType) {
        super(name, editionType, valueType);
    }

    public boolean isMultiline() {
        return multiline;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }
}
