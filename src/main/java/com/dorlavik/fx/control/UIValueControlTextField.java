/*
 * Single-line text control that forwards each change of its text field to the event handler as the
 * new string. Values written through setProperty are applied with the listener detached, so they
 * are not reported back. setStructureControl shows the field for string, scalar and settings types
 * and adds the smart hint as a tooltip.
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
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

class UIValueControlTextField extends AnchorPane implements UIValueControl, ChangeListener<String> {

  private final Logger logger = Logger.getLogger(UIValueControlTextField.class);
  private SControl structureControl;
  private UIControlEventHandler eventHandler;

  @FXML
  TextField textFieldValue;

  UIValueControlTextField() {
    try {
      CustomFXMLLoader.loadElement(this);
      textFieldValue.textProperty().addListener(this);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setProperty(SimplePrimitive property) {
    if (property.getVal() == null) {
      return;
    }
    // Detaching the listener keeps a value pushed in from outside from being sent back to the
    // event handler.
    textFieldValue.textProperty().removeListener(this);
    textFieldValue.setText(property.getVal().toString());
    textFieldValue.textProperty().addListener(this);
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
    // Other value types are only logged, and the field keeps its layout visibility.
    switch (structureControl.getValueType()) {
      case STRING:
      case SCALAR:
      case SETTINGS:
        textFieldValue.setVisible(true);
        textFieldValue.setManaged(true);

        break;
      default:
        logger.error(String.format("Unsupported text field data type: '%s', control: '%s'",
            structureControl.getValueType().toString(), structureControl.getName()));
        break;
    }
    String hint = this.structureControl.getSmartHint();
    if (!hint.isEmpty()) {
      textFieldValue.setTooltip(new StareTooltip(hint));
    }
  }

  @Override
  public SControl getStructureControl() {
    return structureControl;
  }

  @Override
  public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
    // Unchanged text is ignored, and nothing is sent until a handler has been set.
    if (oldValue.equals(newValue)) {
      return;
    }
    if (eventHandler != null) {
      eventHandler.onValueChange(structureControl, newValue);
    }
  }
}
