/*
 * Contract an owner uses for one parameter editor: bind it to a structure control, push values in,
 * fetch the node to place in a scene, subscribe to value changes, and supply a working directory
 * and numeric data.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.IIdentifiable;
import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SControl;

import java.io.File;

import javafx.scene.Node;

import net.algart.executors.api.data.SNumbers;

public interface UIControlContainer {

    void setStructureControl(SControl structureControl);

    SControl getStructureControl();

    void setProperty(SimplePrimitive property);

    void setObject(IIdentifiable iid);

    Node getNode();

    void setUIControlEventHandler(UIControlEventHandler controlEventHandler);

    void setWorkingDir(File workDir);

    void setNumbersData(SNumbers sNumbers);
}
