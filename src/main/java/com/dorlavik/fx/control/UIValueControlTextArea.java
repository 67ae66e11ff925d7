/*
 * Multi-line text control that reports each change of its text area to the event handler and
 * offers an edit button that opens the text in an editor. setStructureControl must be called
 * before setProperty, which reads the control's value type, and before the edit button is wired.
 * The extension typed in the extension box is copied into a static field, so it becomes the
 * starting extension of text areas created afterwards. ".json" routes editing to the built-in JSON
 * editor; other extensions are passed with the text to an external application helper.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SCValue;
import com.dorlavik.cv.monitor.model.worker.control.SControl;
import com.dorlavik.fx.components.jsoneditor.JsonEditor;
import com.dorlavik.fx.components.tooltip.StareTooltip;
import com.dorlavik.fx.process.TextEditByExternalApp;
import com.dorlavik.fxml.loader.CustomFXMLLoader;
import com.dorlavik.notifications.StareNotification;

import java.io.IOException;
import java.net.URISyntaxException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import net.algart.json.Jsons;

import org.apache.log4j.Logger;

public class UIValueControlTextArea extends AnchorPane implements UIValueControl, ChangeListener<String> {

  private Logger logger = Logger.getLogger(UIValueControlTextArea.class);
  private SControl structureControl;
  /**
   * Shared by all instances: the last extension typed in any instance seeds the extension box of
   * new ones.
   */
  private static String userDefinedExtension = ".txt";
  private UIControlEventHandler eventHandler;

  @FXML
  protected TextArea textAreaValue;

  @FXML
  protected Button btnEdit;

  @FXML
  protected TextField edtExt;

  UIValueControlTextArea() {
    try {
      CustomFXMLLoader.loadElement(this);
      textAreaValue.textProperty().addListener(this);
      edtExt.textProperty().addListener((observable, oldValue, newValue) -> userDefinedExtension = newValue);
      setUserDefinedExtension(userDefinedExtension);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  protected void setUserDefinedExtension(String ext) {
    edtExt.setText(ext);
  }

  protected String getUserDefinedExtension() {
    // An empty extension box falls back to ".txt".
    return edtExt.getText().isEmpty() ? ".txt" : edtExt.getText();
  }

  /**
   * Only SCValue controls with a positive line count change the row count; others keep the
   * layout's default.
   */
  protected void adjustTextAreaSize() {
    if (structureControl instanceof SCValue) {
      int linesCount = ((SCValue) structureControl).getLines();
      if (linesCount > 0) {
        textAreaValue.setPrefRowCount(linesCount);
      }
    }
  }

  @Override
  public void setProperty(SimplePrimitive property) {
    if (property.getVal() == null) {
      return;
    }
    // The listener is detached while the text is replaced so a value pushed in from outside is not
    // reported back to the event handler.
    textAreaValue.textProperty().removeListener(this);
    String value = property.getVal().toString();
    if (structureControl.getValueType().equals(SControl.ValueType.SETTINGS)) {
      try {
        // For settings controls the text is reformatted as indented JSON; if that fails for any
        // reason, the raw string is shown.
        value = Jsons.toPrettyString(Jsons.toJson(value));
      } catch (Throwable ignore) {}
    }
    textAreaValue.setText(value);
    textAreaValue.textProperty().addListener(this);
  }

  @Override
  public Node getNode() {
    return this;
  }

  @Override
  public void setControlEventHandler(UIControlEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  private String guessFormat(String text) {
    String stripped = text.stripLeading();
    if (stripped.startsWith("{")) {
      return ".json";
    }
    return ".txt";
  }

  @Override
  public void setStructureControl(SControl structureControl) {
    this.structureControl = structureControl;

    String hint = this.structureControl.getSmartHint();
    if (!hint.isEmpty()) {
      textAreaValue.setTooltip(new StareTooltip(hint));
    }

    // The text and extension are read when the button is clicked, not when it is wired.
    btnEdit.setOnAction((event) -> {
      String text = textAreaValue.getText();
      String ext = getUserDefinedExtension();
      runExternalEditor(text, ext);
    });

    adjustTextAreaSize();
  }

  protected void runExternalEditor(String text, String userDefinedExtension) {
    boolean runExternalApp = true;

    // When the JSON editor succeeds, its result replaces the text and the external app is skipped;
    // an I/O or URI failure falls through to the external app.
    if (userDefinedExtension.equalsIgnoreCase(".json")) {
      try {
        textAreaValue.setText(JsonEditor.show(text, 640, 480, structureControl.getName()));
        runExternalApp = false;
      } catch (IOException | URISyntaxException e) {
        logger.error("Failed run JsonEditor", e);
      }
    }

    if (runExternalApp) {
      try {
        // The text is replaced only when the edit returns a value; any failure is logged and shown
        // as a warning notification.
        TextEditByExternalApp.edit(text, userDefinedExtension).ifPresent(value -> textAreaValue.setText(value));
      } catch (Throwable t) {
        String error = String.format("Failed editing value. %s", t.getMessage());
        logger.error(error, t);
        StareNotification.showWarn(error);
      }
    }
  }

  @Override
  public SControl getStructureControl() {
    return structureControl;
  }

  @Override
  public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
    // Sends the whole text on each real change, so each keystroke produces a notification.
    if (oldValue.equals(newValue)) {
      return;
    }
    eventHandler.onValueChange(structureControl, textAreaValue.getText());
  }
}
