/*
 * Builds the editor for one parameter description. createUIControl picks a widget from the
 * control's edition type, and for plain values also from its value type, then places the widget in
 * a new UIValueControlContainer. The container is set as the widget's event handler, so edits flow
 * from the widget to the container and then to whatever handler the caller later gives the
 * container. Unknown edition or value types throw IllegalArgumentException instead of returning a
 * half-built container.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.worker.control.SCValue;
import com.dorlavik.cv.monitor.model.worker.control.SControl;

public class UIControlBuilder {

    public static UIValueControlContainer createUIControl(SControl structureControl) {
        UIValueControlContainer controlContainer = new UIValueControlContainer();

        UIValueControl valueControl;
        switch (structureControl.getEditionType()) {
            case VALUE:
                valueControl = createUIValueControl(structureControl);
                break;
            case ENUM:
                valueControl = createUIEnumControl();
                break;
            case TEXT:
                valueControl = createUITextControl();
                break;
            case FILE:
                valueControl = createUIFileControl();
                break;
            case FOLDER:
                valueControl = createUIFolderControl();
                break;
            case COLOR:
                valueControl = createUIColorControl();
                break;
            case RANGE:
                valueControl = createUIRangeControl();
                break;
            default:
                // Any edition type outside the seven handled cases fails here before a widget is
                // made, and the container created above is discarded.
                throw new IllegalArgumentException("Unsupported control edition type: " + structureControl.getEditionType());
        }

        // The widget and its container are bound to the same structure control. The container's
        // setProperty later forwards to the widget set here, so this wiring has to run before any
        // value is pushed.
        valueControl.setControlEventHandler(controlContainer);
        valueControl.setStructureControl(structureControl);

        controlContainer.setValueControl(valueControl);
        controlContainer.setStructureControl(structureControl);

        return controlContainer;
    }

    private static UIValueControl createUIValueControl(SControl structureControl) {
        UIValueControl result;
        boolean isMultiline = false;

        // Only SCValue carries a multiline flag; any other control class keeps false and gets a
        // single-line text field for string values.
        if (SCValue.class.isAssignableFrom(structureControl.getClass())) {
            isMultiline = ((SCValue) structureControl).isMultiline();
        }

        switch (structureControl.getValueType()) {
            // All four integer widths share one integer spinner, and FLOAT and DOUBLE share the
            // double spinner, which sets its own range for each type.
            case INT:
            case BYTE:
            case SHORT:
            case LONG:
                result = new UIValueControlIntegerSpinner();
                break;
            case FLOAT:
            case DOUBLE:
                result = new UIValueControlDoubleSpinner();
                break;
            case STRING:
            case SCALAR:
                result = isMultiline ? new UIValueControlTextArea() : new UIValueControlTextField();
                break;
            case SETTINGS:
                result = new UIValueControlSettings();
                break;
            case BOOLEAN:
                result = new UIValueControlCheckBox();
                break;
            default:
                throw new IllegalArgumentException("Unsupported value control: " + structureControl.getValueType());
        }
        return result;
    }

    private static UIValueControl createUIEnumControl() {
        return new UIValueControlComboBox();
    }

    private static UIValueControl createUITextControl() {
        return new UIValueControlTextArea();
    }

    private static UIValueControl createUIFileControl() {
        return new UIValueControlFile();
    }

    private static UIValueControl createUIFolderControl() {
        return new UIValueControlFolder();
    }

    private static UIValueControl createUIColorControl() {
        return new UIValueControlColor();
    }

    private static UIValueControl createUIRangeControl() {
        return new UIValueControlRange();
    }
}
