/*
 * Text area control whose extension box is fixed to ".json", so its edit button always opens the
 * JSON editor path.
 */
package com.dorlavik.fx.control;

import com.dorlavik.fxml.loader.CustomFXMLLoader;

import java.io.IOException;

public class UIValueControlSettings extends UIValueControlTextArea {
  public UIValueControlSettings() {
    super();
    try {
      CustomFXMLLoader.loadElement(this);
      textAreaValue.textProperty().addListener(this);
      edtExt.setText(".json");
      edtExt.setEditable(false);

    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
