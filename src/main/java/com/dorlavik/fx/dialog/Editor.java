/*
 * Dialog base class that keeps its own size between uses. A listener on the showing property
 * restores the stored width and height when the dialog opens and saves them when it closes, with
 * 640 by 480 as the default. Subclasses load FXML content into the pane and can set minimum window
 * sizes.
 */
package com.dorlavik.fx.dialog;

import com.dorlavik.fxml.loader.CustomFXMLLoader;
import com.dorlavik.preferences.UIPreference;

import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Dialog;
import javafx.stage.Stage;

public class Editor<R> extends Dialog<R> implements UIPreference {
	protected double defaultWidth = 640;
	protected double defaultHeight = 480;
	
	/**
	 * nv is true on opening and false on closing, so each show reads the stored size and each hide
	 * writes it.
	 */
	private ChangeListener<Boolean> showingListener = (ob, ov, nv) -> {
		if (nv) {
			restorePreference();
		} else {
			savePreference();
		}
	};
	
	public Editor() {
		super.showingProperty().addListener(showingListener);
	}
	
	public void restorePreference() {
		double width = getPreferredDouble("width", defaultWidth);
		double height = getPreferredDouble("height", defaultHeight);
		this.setWidth(width);
		this.getDialogPane().setPrefWidth(width);
		this.setHeight(height);
		this.getDialogPane().setPrefHeight(height);
	}
	
	public void savePreference() {
		putPreferredDouble("width", this.getWidth());
		putPreferredDouble("height", this.getHeight());
	}
	
	protected void setDialogPaneContent(Node node) throws IOException {
		// The node is passed to the loader before it is placed in the pane.
		CustomFXMLLoader.loadElement(node);
		this.getDialogPane().setContent(node);
	}
	
	protected void setMinSize(double minWidth, double minHeight) {
	    // The cast requires the pane's window to be a Stage.
	    final Stage stage = (Stage) getDialogPane().getScene().getWindow();
	    stage.setMinHeight(minHeight);
	    stage.setMinWidth(minWidth);
	}
}
