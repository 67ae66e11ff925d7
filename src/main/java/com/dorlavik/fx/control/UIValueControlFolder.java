/*
 * Edits a folder path for a model control. The button opens a directory chooser and writes the
 * chosen absolute path into the text field, and every change to the field is reported to the event
 * handler through changed. setStructureControl installs the button handler, so it must run first.
 * The control uses the same package preferences node as UIValueControlFile but remembers its start
 * folder under its own key.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SControl;
import com.dorlavik.fx.components.tooltip.StareTooltip;
import com.dorlavik.fxml.loader.CustomFXMLLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Optional;
import java.util.prefs.Preferences;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.stage.DirectoryChooser;

public class UIValueControlFolder extends AnchorPane implements UIValueControl, ChangeListener<String> {
	private SControl structureControl;
	private UIControlEventHandler eventHandler;

	@FXML
  private Button buttonSelectFolder;
	@FXML
  private TextField textFieldValue;
	private File workingDir = null;

	UIValueControlFolder() {
		try {
			CustomFXMLLoader.loadElement(this);
			textFieldValue.textProperty().addListener(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void setProperty(SimplePrimitive property) {
		// Detaching the listener keeps a value coming from the model from being reported back as
		// an edit.
		textFieldValue.textProperty().removeListener(this);
		textFieldValue.setText(property.asString(""));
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
		String hint = structureControl.getSmartHint();
		if(!hint.isEmpty()) {
			textFieldValue.setTooltip(new StareTooltip(hint));
		}
		buttonSelectFolder.setOnAction(event -> {
			String folder = "";
			DirectoryChooser chooser = new DirectoryChooser();
			try {
				 Preferences prefs = Preferences.userNodeForPackage(UIValueControlFolder.class);
				 // The remembered folder is used as the start folder only if it still exists. A
				 // failure reading it just opens the chooser at its default location.
				 folder = prefs.get("folder.selector.folder", "");
				 if(!folder.isEmpty() && new File(folder).exists()) {
					 chooser.setInitialDirectory(new File(folder));
				 }
      } catch (Exception e) {
      	e.printStackTrace();
      }
			
			File file = chooser.showDialog(null);
			if(file != null) {
				// Unlike the file control, the chosen folder is always stored absolute, even when
				// it lies under workingDir.
				String path = file.getAbsolutePath();
				path = convertToForwardSlash(path);
				textFieldValue.setText(path);

				try {
					 Preferences prefs = Preferences.userNodeForPackage(UIValueControlFolder.class);
					 // The parent of the chosen folder is stored, so the next dialog opens one
					 // level above it; for example, choosing /data/run1 stores /data.
					 prefs.put("folder.selector.folder", file.getParentFile().getAbsolutePath());
        } catch (SecurityException e) {
        	e.printStackTrace();
        }
			}
		});

	}


	@Override
	public SControl getStructureControl() {
		return structureControl;
	}


	@Override
  public void setWorkingDir(File workDir) {
		workingDir = workDir;
  }


	@Override
	public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		// An unchanged text is not reported. Otherwise the path is passed through
		// convertToForwardSlash before it goes to the handler.
		if(oldValue.equals(newValue)) return;
		String path = newValue;
		path = convertToForwardSlash(path);
		eventHandler.onValueChange(structureControl, path);
	}

	
	/**
	 * An absolute path is returned unchanged. A relative path resolves against workingDir only
	 * when that directory is set and exists, and otherwise the result is empty.
	 */
	private Optional<File> resolveAbsolutePath(String filePath){
		if(filePath == null) return Optional.empty();
		File file = new File(filePath);
		if(file.isAbsolute()) {
			//path absolut
			return Optional.of(file);
		}else {
			if(workingDir != null && Files.exists(workingDir.toPath())) {
				return Optional.of(workingDir.toPath().resolve(file.toPath()).toFile());
			}
		}
		return  Optional.empty();
	}
	
}
