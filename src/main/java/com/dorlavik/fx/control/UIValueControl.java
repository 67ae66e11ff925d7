/*
 * Contract for the widget a container embeds; the working directory, numeric data and caption
 * hooks have defaults, so widgets override only what they use.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SControl;

import java.io.File;

import javafx.scene.Node;

import net.algart.executors.api.data.SNumbers;

public interface UIValueControl {

    void setProperty(SimplePrimitive property);

    Node getNode();

    void setControlEventHandler(UIControlEventHandler eventHandler);

    void setStructureControl(SControl structureControl);

    SControl getStructureControl();

    default void setWorkingDir(File workDir) {
    }

    default void setNumbersData(SNumbers sNumbers){

    }

    default boolean displayCaption() {
        return true;
    }

    /**
     * The regex matches a single backslash, so every backslash becomes a forward slash, for
     * example C:\data\in becomes C:/data/in.
     */
    default String convertToForwardSlash(String path) {
        return path.replaceAll("\\\\", "/");
    }
}
