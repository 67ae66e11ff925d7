/*
 * Boolean editor backed by a CheckBox loaded from FXML. Programmatic values are set with the
 * listener detached, so only user toggles reach the event handler, as the new Boolean. The box
 * shows the caption as its own text, so it turns off the container's caption label.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SControl;
import com.dorlavik.fx.components.tooltip.StareTooltip;
import com.dorlavik.fxml.loader.CustomFXMLLoader;

import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;

public class UIValueControlCheckBox extends AnchorPane implements UIValueControl, ChangeListener<Boolean> {
    private UIControlEventHandler eventHandler;
    private SControl structureControl;

    @FXML
    private CheckBox checkboxValue;
    @FXML
    private AnchorPane root;

    UIValueControlCheckBox() {
        try {
            CustomFXMLLoader.loadElement(this);
            checkboxValue.selectedProperty().addListener(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setProperty(SimplePrimitive property) {
        // Detaching first keeps a pushed value from being reported back as a user edit; false is
        // passed as the fallback when the property cannot be read as a boolean.
        checkboxValue.selectedProperty().removeListener(this);
        checkboxValue.setSelected(property.asBoolean(false));
        checkboxValue.selectedProperty().addListener(this);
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

        String caption = structureControl.getCaption();
        // An empty caption falls back to the control's name as the box's text.
        if (caption.isEmpty()) {
            caption = structureControl.getName();
        }

        String hint = structureControl.getSmartHint();
        if (!hint.isEmpty()) {
            checkboxValue.setTooltip(new StareTooltip(hint));
        }

        checkboxValue.setText(caption);
    }

    @Override
    public SControl getStructureControl() {
        return structureControl;
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (oldValue.equals(newValue)) {
            return;
        }
        eventHandler.onValueChange(structureControl, newValue);
    }

    @Override
    public boolean displayCaption() {
        return false;
    }
}
