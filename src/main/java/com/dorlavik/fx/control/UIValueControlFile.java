/*
 * Edits a path string for a model control. A text field holds the path, a chooser button fills it,
 * and further buttons open the file's folder, edit the file, or switch the path between absolute
 * and relative to a working directory. Every text change, whether typed or set by a button, goes
 * through changed, which passes it through convertToForwardSlash and reports it to the event
 * handler. setStructureControl installs all button handlers, so the buttons do nothing before it
 * runs. setControlEventHandler must run before the text changes, because changed calls the handler
 * without a null check.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SCFile;
import com.dorlavik.cv.monitor.model.worker.control.SControl;
import com.dorlavik.fx.components.jsoneditor.JsonEditor;
import com.dorlavik.fx.components.tooltip.StareTooltip;
import com.dorlavik.fxml.loader.CustomFXMLLoader;
import com.dorlavik.javafx.utils.FxTools;

import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.prefs.Preferences;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;

import org.apache.log4j.Logger;

public class UIValueControlFile extends AnchorPane implements UIValueControl, ChangeListener<String> {
	private final Logger logger = Logger.getLogger(UIValueControlFile.class);
	private SControl structureControl;
	private UIControlEventHandler eventHandler;
	/**
	 * Base for relative paths. While null, chosen files stay absolute, the absolute/relative
	 * button does nothing, and relative paths cannot be opened or edited.
	 */
	private File workingDir = null;

	@FXML
  private Button buttonSelectFile;
	@FXML
  private TextField textFieldValue;
	@FXML
  private Button btnShowInExplorer;
	@FXML
  private Button btnEdit;
	@FXML
  private Button btnAbsolut;

	UIValueControlFile() {
		try {
			CustomFXMLLoader.loadElement(this);
			textFieldValue.textProperty().addListener(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void setProperty(SimplePrimitive property) {
		// The listener is detached while the model value is written, so the value is not reported
		// back to the handler as a user edit.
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
		// The chooser starts in the folder remembered under file.selector.folder, but only if that
		// folder still exists. A failure reading the preference only skips setting the start
		// folder.
		buttonSelectFile.setOnAction(event -> {
			FileChooser chooser = new FileChooser();
			try {
				 Preferences prefs = Preferences.userNodeForPackage(UIValueControlFolder.class);
				 String folder = prefs.get("file.selector.folder", "");
				 if(!folder.isEmpty() && new File(folder).exists()) {
					 chooser.setInitialDirectory(new File(folder));
				 }
      } catch (Exception e) {
      	e.printStackTrace();
      }
			
			// SCFile controls in SAVE mode get a save dialog and all others an open dialog. A null
			// result means the user cancelled.
			File file = isSaveDialog() ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null);
			if(file != null) {
				String path = file.getAbsolutePath();
				path = convertToForwardSlash(path);
				// Example: with workingDir /proj, a chosen /proj/data/a.txt becomes data/a.txt,
				// while /other/a.txt stays absolute.
				if(workingDir != null && Paths.get(path).startsWith(workingDir.toPath())) {
					Path relativize = workingDir.toPath().relativize(Paths.get(path));
					path = convertToForwardSlash(relativize.toString());
				}
				// Setting the text fires changed, which reports the new path.
				textFieldValue.setText(path);
				
				try {
					 Preferences prefs = Preferences.userNodeForPackage(UIValueControlFolder.class);
					 // The chosen file's parent folder is remembered as the start folder for the
					 // next dialog.
					 prefs.put("file.selector.folder", file.getParentFile().getAbsolutePath());
        } catch (SecurityException e) {
        	e.printStackTrace();
        }
			}
		});
		
		btnShowInExplorer.setOnAction(event -> {
			// Nothing happens when the text is relative and no existing working directory is set.
			resolveAbsolutePath(textFieldValue.getText())
			.ifPresent(file -> FxTools.browseFileDirectory(file.toPath()));
		});
		
		btnEdit.setOnAction(event -> {
			resolveAbsolutePath(textFieldValue.getText())
			.ifPresent(file -> {
				boolean runExternalApp = true;
				// A .json file opens in the internal JsonEditor and the returned text overwrites
				// the file. If reading, editing or writing throws, runExternalApp stays true and
				// the system application opens the file instead.
				if(file.getName().endsWith(".json")) {//Edit json file in internal ui
					try {
	          String s = JsonEditor.show(Files.readString(file.toPath()), 640, 480, structureControl.getName());
	          try (FileWriter writer = new FileWriter(file)) {
	          	writer.write(s);
          	}
	          //If json file is opened in internal ui, runExternalApp = false
	          runExternalApp = false;
					} catch (IOException | URISyntaxException e) {
						logger.error("Failed run JsonEditor", e);
					}
				}
				if(runExternalApp) {
					// Off the FX thread: on Linux the desktop call blocks when made on it.
					new Thread(() -> {
						try {
							Desktop.getDesktop().open(file);
						}catch (Throwable t) {
							t.printStackTrace();
						}
					}).start();
				}
			});
		});
		
		Tooltip.install(btnAbsolut, new StareTooltip("Absolute/Relative path"));
		// Toggles the text between absolute and relative to workingDir. Example: with workingDir
		// /proj, /proj/a/b.txt becomes a/b.txt, and a/b.txt becomes /proj/a/b.txt. Any failure is
		// logged and leaves the text unchanged.
		btnAbsolut.setOnAction(event -> {
			try {
				if(workingDir == null)return;
				Path path = Path.of(textFieldValue.getText());
				if(path.isAbsolute()) {
					//path absolut
					Path relativize = workingDir.toPath().relativize(path);
					textFieldValue.setText(convertToForwardSlash(relativize.toString()));
				}else {
					Path resolve = workingDir.toPath().resolve(textFieldValue.getText());
					textFieldValue.setText(convertToForwardSlash(resolve.toString()));
				}
			}catch (Throwable t) {
				logger.error("Failed convert absolute/relative path");
			}
			event.consume();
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
		// Equal old and new text is ignored, so no duplicate report is sent.
		if(oldValue.equals(newValue)) return;
		String path = newValue;
		path = convertToForwardSlash(path);
		eventHandler.onValueChange(structureControl, path);
	}

	
	/**
	 * An absolute path is returned as it is. A relative path is resolved against workingDir only
	 * if that directory is set and exists; otherwise the result is empty.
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
	
	private boolean isSaveDialog() {
		return structureControl instanceof SCFile && ((SCFile)structureControl).getDialog() == SCFile.DialogMode.SAVE;
	}
	
}
