package com.dorlavik.cv.monitor.model.worker.control;

/**
 * A file path control, picked with an open or a save dialog.
 */
public class SCFile extends SControl {

    public enum DialogMode {
        OPEN, SAVE
    }

    private final DialogMode dialog;

    public SCFile(String name, DialogMode dialog) {
        super(name, EditionType.FILE, ValueType.STRING);
        this.dialog = dialog;
    }

    public DialogMode getDialog() {
        return dialog;
    }
}
