/*
 * Integer spinner for model controls whose value type is BYTE, SHORT, INT or LONG. Values reach
 * the event handler by four paths: the spinner's value property, each parsable edit of the editor
 * text, loss of focus, and arrow or page keys that step the value. All four go through changed,
 * which drops a value equal to changedValue, so each distinct value is reported once. setProperty
 * writes model values without reporting them, and setStructureControl builds the value factory
 * from the control's bounds, parity and default.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SControl;
import com.dorlavik.fx.components.tooltip.StareTooltip;
import com.dorlavik.fxml.loader.CustomFXMLLoader;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class UIValueControlIntegerSpinner extends UIValueControlNumberSpinner<Integer> implements ChangeListener<Integer> {
	private final Logger logger = Logger.getLogger(UIValueControlIntegerSpinner.class);
	/**
	 * Kept in a field so setProperty can detach and reattach the same listener instance.
	 */
	private ChangeListener<String> editorTextListener;
	public UIValueControlIntegerSpinner() {
		try {
	    CustomFXMLLoader.loadElement(this);
	    lblHelp.setTooltip(new StareTooltip("Up/Down/PageUp/PageDown/Shift+Up/Shift+Down keyboard"));
	    spinnerValue.valueProperty().addListener(this);
	    // When focus is lost, the editor text is parsed and reported, so a typed value the spinner
	    // has not yet committed still reaches the handler. Text that does not parse is ignored.
	    spinnerValue.focusedProperty().addListener((obj, oldV, newV) -> {
	    	try {
	    		int value = Integer.parseInt(spinnerValue.getEditor().getText());
	    		boolean loosedFocus = !newV;
	    		if(loosedFocus) {
		    		//set value if spinner loose focus
		    		changed(null, changedValue, value);
	    		}
				} catch (Throwable t) {}
      });
	    
	    //Arrow and page keys pressed in the spinner step its value, before the Spinner handles them
	    addEventFilter(KeyEvent.KEY_PRESSED, event -> {
	    	// Example: with a value factory step of 2, PAGE_UP calls increment(10) and moves the
	    	// value by 20. Other keys leave step at 0 and pass through unconsumed.
	    	int step = 0;
	    	boolean consume = false;
	    	switch (event.getCode()) {
        case UP:
        	step = +1;
        	consume = true;
        	break;
        case DOWN:
        	step = -1;
        	consume = true;
        	break;
        case PAGE_UP:
        	consume = true;
        	step = +10;
        	break;
        case PAGE_DOWN:
        	consume = true;
        	step = -10;
        	break;
        default:
        	break;
        }
	    	
	    	if(step > 0) {
	    		spinnerValue.increment(step);
	    	}else if(step < 0) {
	    		spinnerValue.decrement(Math.abs(step));
	    	}
	    	if(consume) {
	    		// Consuming the event stops the Spinner's own key handling, so one press steps the
	    		// value only once.
	    		event.consume();
	    	}
      });
	    // Every parsable edit is reported immediately, against the last value set or reported, so a
	    // "0" typed into an emptied field is reported like any other value.
	    spinnerValue.getEditor().textProperty().addListener(editorTextListener = (obj, oldV, newString) -> {
				try {
					// Partial text such as "-" or an empty field fails to parse and is dropped
					// without a report.
					changed(null, changedValue, Integer.parseInt(newString));
				}catch (Throwable t) {}
      });
    } catch (Throwable t) {
    	logger.error("Error during construct integer spinner", t);
    }
  }
	
	
	@Override
	public void setProperty(SimplePrimitive property) {
		// The listeners are detached so a model value is not echoed back. changedValue is synced so
		// a later focus loss does not re-report it.
		spinnerValue.valueProperty().removeListener(this);
		spinnerValue.getEditor().textProperty().removeListener(editorTextListener);
		try {
			// If asInt throws, the spinner and changedValue keep their previous values and only a
			// warning is logged.
			int value = property.asInt();
			spinnerValue.getValueFactory().setValue(value);
			changedValue = value;
		} catch (Throwable t) {
			logger.log(Level.WARN, String.format("Failed extract property: %s", property), t);
		}
		spinnerValue.getEditor().textProperty().addListener(editorTextListener);
		spinnerValue.valueProperty().addListener(this);
	}


	@Override
	public void setStructureControl(SControl structureControl) {
		this.structureControl = structureControl;
		// A bound falls back to the type's full range when getMin or getMax is NaN, and even or
		// odd controls step by 2. Example: a BYTE control with NaN bounds, odd set and an empty
		// default gets the range -128..127, default 1 and step 2.
		switch (structureControl.getValueType()) {
		case BYTE:{
			byte min = !Double.isNaN(structureControl.getMin()) ? (byte)structureControl.getMin() : Byte.MIN_VALUE;
			byte max = !Double.isNaN(structureControl.getMax()) ? (byte)structureControl.getMax() : Byte.MAX_VALUE;
			byte step = (structureControl.isEven() || structureControl.isOdd()) ? (byte) 2 : 1;
			byte def = 0;
			try {
				if(!structureControl.getDef().isEmpty()) {
					def = Byte.parseByte(structureControl.getDef());
				}else {
					def = (byte) (structureControl.isOdd() ? 1 : 0);
				}
			} catch (Throwable t) {}
			spinnerValue.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max, def, step));
			break;
		}
		case SHORT:{
			short min = !Double.isNaN(structureControl.getMin()) ? (short)structureControl.getMin() : Short.MIN_VALUE;
			short max = !Double.isNaN(structureControl.getMax()) ? (short)structureControl.getMax() : Short.MAX_VALUE;
			short step = (structureControl.isEven() || structureControl.isOdd()) ? (short) 2 : 1;
			short def = 0;
			try {
				if(!structureControl.getDef().isEmpty()) {
					def = Short.parseShort(structureControl.getDef());
				}else {
					def = (short) (structureControl.isOdd() ? 1 : 0);
				}
			} catch (Throwable t) {}
			spinnerValue.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max, def, step));
			break;
		}
		// LONG controls are handled in int range: the bounds are cast to int and the default is
		// parsed as an int.
		case INT:
		case LONG:{
			int min = !Double.isNaN(structureControl.getMin()) ? (int)structureControl.getMin() : Integer.MIN_VALUE;
			int max = !Double.isNaN(structureControl.getMax()) ? (int)structureControl.getMax() : Integer.MAX_VALUE;
			int step = (structureControl.isEven() || structureControl.isOdd()) ? 2 : 1;
			int def = 0;
			try {
				if(!structureControl.getDef().isEmpty()) {
					def = Integer.parseInt(structureControl.getDef());
				}else {
					def = structureControl.isOdd() ? 1 : 0;
				}
			} catch (Throwable t) {}
			spinnerValue.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max, def, step));
			break;
		}
		// For other types no value factory is set here, so the spinner keeps the factory it
		// already had.
		default:
			logger.error(String.format("Unsupported spinner data type: '%s', control: '%s'", 
					structureControl.getValueType().toString(), structureControl.getName()));
			break;
		}
		
		String hint = structureControl.getSmartHint();
		if(!hint.isEmpty()) {
			Tooltip.install(spinnerValue.getEditor(), new StareTooltip(hint));
		}
	}


	@Override
	public SControl getStructureControl() {
		return structureControl;
	}


	@Override
	public void changed(ObservableValue<? extends Integer> observable, Integer oldValue, Integer newValue) {
		// A value equal to the last one set or reported is not reported, so a step that both the
		// value and the editor text show is reported once.
		if(newValue.equals(changedValue)) return;
		// changedValue is updated even when no handler is set, so a handler attached later is not
		// sent the same value again.
		changedValue = newValue;
		if(eventHandler != null) {
			eventHandler.onValueChange(structureControl, newValue);
		}
	}

}
