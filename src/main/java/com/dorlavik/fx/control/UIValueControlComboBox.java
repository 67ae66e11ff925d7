/*
 * Enum editor that lists the items of an SCEnum in a ComboBox and reports the chosen item's value,
 * converted to the control's value type. Pushed values are matched to an item by their string form
 * and selected with the listener detached, so only user picks are reported. A value with no
 * matching item is logged, and the old selection stays. A control that is not an SCEnum gives an
 * empty list, and setProperty then does nothing.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SCEItem;
import com.dorlavik.cv.monitor.model.worker.control.SCEnum;
import com.dorlavik.cv.monitor.model.worker.control.SControl;
import com.dorlavik.fx.components.tooltip.StareTooltip;
import com.dorlavik.fxml.loader.CustomFXMLLoader;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

public class UIValueControlComboBox extends AnchorPane implements UIValueControl, ChangeListener<SCEItem> {
    private static Logger logger = Logger.getLogger(UIValueControlComboBox.class);

    private UIControlEventHandler eventHandler;
    private SControl structureControl;
    private SCEnum scEnum;

    @FXML
    private ComboBox<SCEItem> comboBoxValue;

    UIValueControlComboBox() {
        try {
            CustomFXMLLoader.loadElement(this);
            comboBoxValue.valueProperty().addListener(this);
            // Up to 20 rows are shown before the popup scrolls.
            comboBoxValue.setVisibleRowCount(20);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setProperty(SimplePrimitive property) {
        if (scEnum == null) {
            return;
        }
        comboBoxValue.valueProperty().removeListener(this);
        String propertyValue = property.asString("");
        // The property is looked up by its string form, with an empty string passed as the
        // fallback when it cannot be read.
        Optional<SCEItem> optItem = scEnum.findItem(propertyValue);

        if (optItem.isPresent()) {
            comboBoxValue.getSelectionModel().select(optItem.get());
        } else {
            logger.error(String.format("SCEItem can't be found for value: %s", propertyValue));
        }

        comboBoxValue.valueProperty().addListener(this);

    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public void setControlEventHandler(UIControlEventHandler eventHandler) {
        comboBoxValue.valueProperty().removeListener(this);
        this.eventHandler = eventHandler;
        comboBoxValue.valueProperty().addListener(this);
    }

    @Override
    public void setStructureControl(SControl structureControl) {
        this.structureControl = structureControl;
        if (SCEnum.class.isAssignableFrom(structureControl.getClass())) {
            scEnum = (SCEnum) structureControl;
            // Items are appended to whatever the list already holds, so each call with an SCEnum
            // adds its items again.
            comboBoxValue.getItems().addAll(scEnum.getItems());
        }

        String hint = structureControl.getSmartHint();
        if (!hint.isEmpty()) {
            comboBoxValue.setTooltip(new StareTooltip(hint));
        }
    }

    @Override
    public SControl getStructureControl() {
        return structureControl;
    }

    @Override
    public void changed(ObservableValue<? extends SCEItem> observable, SCEItem oldValue, SCEItem newValue) {
        if (Objects.equals(oldValue, newValue)) {
            return;
        }
        // The reported value is read from the combo box's current item rather than from newValue,
        // and is typed by the structure control's value type.
        Object value = comboBoxValue.getValue().getTypedValue(structureControl.getValueType());
        eventHandler.onValueChange(structureControl, value);
    }
}
