/*
 * Double and float editor built on the shared number spinner. The value factory's range, step and
 * default come from the structure control. Changes are reported from the spinner value, from
 * editor text edits and on focus loss, and all three paths go through changed and its changedValue
 * check. Arrow and page keys are intercepted to move the value by fixed step counts.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SControl;
import com.dorlavik.fx.components.tooltip.StareTooltip;
import com.dorlavik.fxml.loader.CustomFXMLLoader;
import com.dorlavik.javafx.spinner.DoubleSpinnerValueFactory;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class UIValueControlDoubleSpinner extends UIValueControlNumberSpinner<Double> {
    private final Logger logger = Logger.getLogger(UIValueControlDoubleSpinner.class);

    /**
     * Step per spinner increment: 0.01 unless the control is even or odd, in which case it is 2.0;
     * it also selects the key step factor.
     */
    private double stepValue = 0.01;

    /**
     * Kept in a field so setProperty can detach and reattach this same listener.
     */
    private ChangeListener<String> editorTextListener;

    public UIValueControlDoubleSpinner() {
        try {
            CustomFXMLLoader.loadElement(this);
            lblHelp.setTooltip(new StareTooltip("Up/Down/PageUp/PageDown/Shift+Up/Shift+Down keyboard"));
            spinnerValue.valueProperty().addListener(this);

            // On focus loss the editor text is parsed and passed to changed; text that does not
            // parse is ignored, and gaining focus does nothing.
            spinnerValue.focusedProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    double value = Double.parseDouble(spinnerValue.getEditor().getText());
                    boolean loosedFocus = !newValue;
                    if (loosedFocus) {
                        changed(null, changedValue, value);
                    }
                } catch (Throwable e) {
                }
            });

            addEventFilter(KeyEvent.KEY_PRESSED, e -> {
                boolean consume = false;
                int stepsDiff = 0;
                // With a 0.01 step the key counts are multiplied by 100, so Up asks for 100
                // increments. With a 2.0 step the factor is 1, and Up asks for one increment of
                // 2.0.
                int factor = (stepValue < 1.0d) ? 100 : 1;
                switch (e.getCode()) {
                    case UP:
                        stepsDiff = 1 * factor;
                        if (e.isShiftDown()) {
                            // Shift multiplies by 0.01 and truncates. With factor 100 that gives
                            // one step; with factor 1 it truncates to 0, and the key is consumed
                            // without moving the value.
                            stepsDiff = (int) (1 * factor * 0.01d);
                        }
                        consume = true;
                        break;
                    case DOWN:
                        stepsDiff = -1 * factor;
                        if (e.isShiftDown()) {
                            stepsDiff = (int) (-1 * factor * 0.01d);
                        }
                        consume = true;
                        break;
                    case PAGE_UP:
                        stepsDiff = 10 * factor;
                        consume = true;
                        break;
                    case PAGE_DOWN:
                        stepsDiff = -10 * factor;
                        consume = true;
                        break;
                    default:
                        break;
                }
                // Negative counts go to decrement as their absolute value, so PageDown with factor
                // 100 asks for 1000 decrements.
                if (stepsDiff > 0) {
                    spinnerValue.increment(stepsDiff);
                } else if (stepsDiff < 0) {
                    spinnerValue.decrement(Math.abs(stepsDiff));
                }

                // Only the four handled keys are consumed; every other key reaches the spinner as
                // usual.
                if (consume) {
                    e.consume();
                }
            });

            // Each parsable edit is reported at once, against the last value set or reported.
            // Unparsable new text is ignored.
            spinnerValue.getEditor().textProperty().addListener(editorTextListener = (ob, oldText, newText) -> {
                try {
                    changed(null, changedValue, Double.parseDouble(newText));
                } catch (Throwable e) {
                }
            });

        } catch (Throwable t) {
            // Any failure while building the control is logged and leaves a partly wired spinner.
            logger.error("Error during construct double spinner", t);
        }

    }

    @Override
    public void setProperty(SimplePrimitive property) {
        // Both listeners are detached, so a pushed value and the editor text it updates are not
        // reported back. changedValue is also updated, so later echoes of the same value count as
        // no change.
        spinnerValue.valueProperty().removeListener(this);
        spinnerValue.getEditor().textProperty().removeListener(editorTextListener);
        try {
            double value = property.asDouble();
            spinnerValue.getValueFactory().setValue(value);
            changedValue = value;
        } catch (Throwable t) {
            // A property that cannot be read as a double leaves both the value and changedValue
            // unchanged, and the listeners are reattached anyway.
            logger.log(Level.WARN, String.format("Failed extract property: %s", property), t);
        }
        spinnerValue.getEditor().textProperty().addListener(editorTextListener);
        spinnerValue.valueProperty().addListener(this);
    }

    @Override
    public void setStructureControl(SControl structureControl) {
        this.structureControl = structureControl;

        switch (structureControl.getValueType()) {
            case FLOAT:

                // A NaN bound means unbounded and maps to the largest float magnitude; for
                // example, min NaN and max 10 give a range from -Float.MAX_VALUE to 10.
                float min = (!Double.isNaN(structureControl.getMin())) ? (float) structureControl.getMin() : -Float.MAX_VALUE;
                float max = (!Double.isNaN(structureControl.getMax())) ? (float) structureControl.getMax() : Float.MAX_VALUE;
                float def = 0.0f;

                stepValue = (structureControl.isEven() || structureControl.isOdd()) ? 2.0d : 0.01d;

                try {
                    // An empty default becomes 1 for odd controls and 0 otherwise, so steps of 2
                    // starting from 1 give odd values. A default that does not parse leaves 0.
                    if (!structureControl.getDef().isEmpty()) {
                        def = Float.parseFloat(structureControl.getDef());
                    } else {
                        def = structureControl.isOdd() ? 1.0f : 0.0f;
                    }
                } catch (Throwable e) {
                }

                spinnerValue.setValueFactory(new DoubleSpinnerValueFactory(min, max, def, stepValue));
                break;
            case DOUBLE:
                // Same rules as FLOAT, but with double limits.
                double dMin = (!Double.isNaN(structureControl.getMin())) ? structureControl.getMin() : -Double.MAX_VALUE;
                double dMax = (!Double.isNaN(structureControl.getMax())) ? structureControl.getMax() : Double.MAX_VALUE;

                stepValue = (structureControl.isEven() || structureControl.isOdd()) ? 2.0d : 0.01d;
                double dDef = 0.0d;

                try {
                    if (!structureControl.getDef().isEmpty()) {
                        dDef = Double.parseDouble(structureControl.getDef());
                    } else {
                        dDef = structureControl.isOdd() ? 1.0d : 0.0d;
                    }
                } catch (Throwable e) {
                }

                spinnerValue.setValueFactory(new DoubleSpinnerValueFactory(dMin, dMax, dDef, stepValue));
                break;
            // Any other value type only logs and leaves the previous value factory in place.
            default:
                logger.error(String.format("Unsupported spinner data type: '%s', control: '%s'", structureControl.getValueType().toString(), structureControl.getName()));
                break;
        }

        String hint = structureControl.getSmartHint();
        if (!hint.isEmpty()) {
            Tooltip.install(spinnerValue, new StareTooltip(hint));
        }
    }

    @Override
    public SControl getStructureControl() {
        return structureControl;
    }

    @Override
    public void changed(ObservableValue<? extends Double> observable, Double oldValue, Double newValue) {
        // A value equal to the last one set or reported is not reported, so a step that both the
        // value and the editor text show is reported once. Unlike the check box, a null handler is
        // tolerated here.
        if (newValue.equals(changedValue)) {
            return;
        }
        changedValue = newValue;

        if (eventHandler != null) {
            eventHandler.onValueChange(structureControl, newValue);
        }
    }
}
