/*
 * Base for spinner controls: it holds the model control, the event handler, and the FXML-injected
 * spinner and help label, and returns itself as the node. changedValue stores the last value set
 * from the model or reported, and subclasses compare against it to skip duplicate reports.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.worker.control.SControl;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.AnchorPane;

abstract public class UIValueControlNumberSpinner<T extends Number> extends AnchorPane implements UIValueControl, ChangeListener<T> {
	protected UIControlEventHandler eventHandler;
	protected SControl structureControl;
	@FXML
  Spinner<T> spinnerValue;
	@FXML
	Label lblHelp;
	protected T changedValue;
	
	
	@Override
	public Node getNode() {
		return this;
	}

	@Override
	public void setControlEventHandler(UIControlEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	@Override
	public abstract void setStructureControl(SControl structureControl);

}
