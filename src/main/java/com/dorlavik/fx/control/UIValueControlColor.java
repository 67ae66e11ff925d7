/*
 * Color editor that keeps a ColorPicker and a hex text field in step: an edit in either one
 * updates the other and reports a string to the event handler. Each side has its own listener, and
 * the change helpers detach the listener of the field they write. Syncing one side therefore never
 * triggers the other side's report, and each user edit is reported once. Values pushed through
 * setProperty or taken from the default update both sides without any report.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SControl;
import com.dorlavik.fx.components.tooltip.StareTooltip;
import com.dorlavik.fxml.loader.CustomFXMLLoader;
import com.dorlavik.javafx.utils.FxColor;

import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;

public class UIValueControlColor extends AnchorPane implements UIValueControl {
    private UIControlEventHandler eventHandler;
    private SControl structureControl;

    @FXML
    private ColorPicker colorPicker;
    @FXML
    private TextField textFieldValue;

    /**
     * A picked color becomes an HTML-style hex string, with toHtml's second argument true only for
     * a non-opaque color; the text field is then updated silently and the string is reported.
     */
    private final ChangeListener<Color> colorChangeListener = (ob, oldValue, newValue) -> {
        if (oldValue.equals(newValue)) {
            return;
        }
        String hexColor = FxColor.toHtml(newValue, !newValue.isOpaque());
        changeStringValue(hexColor);
        eventHandler.onValueChange(structureControl, hexColor);
    };

    /**
     * Typed text is reported exactly as typed, even when it does not parse as a color; in that
     * case the picker shows black.
     */
    private final ChangeListener<String> stringChangeListener = (ob, oldValue, newValue) -> {
        if (oldValue.equals(newValue)) {
            return;
        }
        changeColorValue(newValue);
        eventHandler.onValueChange(structureControl, newValue);
    };

    UIValueControlColor() {
        try {
            CustomFXMLLoader.loadElement(this);
            colorPicker.valueProperty().addListener(colorChangeListener);
            textFieldValue.textProperty().addListener(stringChangeListener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setProperty(SimplePrimitive property) {
        if (property.getVal() == null) {
            return;
        }
        String hexColor = property.getVal().toString();
        changeColorValue(hexColor);
        changeStringValue(hexColor);
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public void setControlEventHandler(UIControlEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public void setStructureControl(SControl structureControl) {
        this.structureControl = structureControl;

        String hint = structureControl.getSmartHint();
        if (!hint.isEmpty()) {
            colorPicker.setTooltip(new StareTooltip(hint));
        }
        // A non-empty default is shown on both sides without being reported.
        String defaultColor = structureControl.getDef();
        if (defaultColor != null && !defaultColor.isEmpty()) {
            changeStringValue(defaultColor);
            changeColorValue(defaultColor);
        }
    }

    @Override
    public SControl getStructureControl() {
        return structureControl;
    }

    private void changeColorValue(String value) {
        colorPicker.valueProperty().removeListener(colorChangeListener);
        try {
            // Surrounding whitespace is trimmed before parsing, and any failure to parse falls
            // back to black instead of propagating.
            colorPicker.setValue(FxColor.toFxColor(value.trim()));
        } catch (Throwable ignore) {
            colorPicker.setValue(Color.BLACK);
        }
        colorPicker.valueProperty().addListener(colorChangeListener);
    }

    private void changeStringValue(String value) {
        textFieldValue.textProperty().removeListener(stringChangeListener);
        textFieldValue.setText(value);
        textFieldValue.textProperty().addListener(stringChangeListener);
    }
}
