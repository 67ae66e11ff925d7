/*
 * Vertical box that frames one value widget with a caption, a description and an
 * advanced-parameter icon, and relays the widget's change events. The builder installs the widget
 * with setValueControl and binds the structure control. A caller then attaches its own handler
 * with setUIControlEventHandler; until it does, onValueChange drops every event. Values, the
 * working directory and numbers data passed in go straight to the widget.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.IIdentifiable;
import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SControl;
import com.dorlavik.fx.components.tooltip.StareTooltip;
import com.dorlavik.fxml.loader.CustomFXMLLoader;
import com.dorlavik.javafx.PaneHelper;
import com.dorlavik.javafx.utils.FxPlatform;

import java.io.File;
import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import net.algart.executors.api.data.SNumbers;

public class UIValueControlContainer extends VBox implements UIControlContainer, UIControlEventHandler {
    private static final Color ADVANCED_PARAMETER_CAPTION_COLOR = Color.DARKGREY;
    private SControl structureControl;
    private IIdentifiable iid;
    private UIValueControl uiValueControl;
    private UIControlEventHandler controlEventHandler = null;

    @FXML
    private AnchorPane anchorValueControl;
    @FXML
    private Label labelDescription;
    @FXML
    private Label labelCaption;
    @FXML
    private ImageView imgAdvanced;

    UIValueControlContainer() {
        try {
            CustomFXMLLoader.loadElement(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setValueControl(UIValueControl uiValueControl) {
        this.uiValueControl = uiValueControl;
        // Each call adds the widget's node to the anchor pane rather than replacing an earlier
        // one, and pins it through PaneHelper.
        anchorValueControl.getChildren().add(uiValueControl.getNode());
        PaneHelper.setAnchorZero(uiValueControl.getNode());

        // Widgets that show their own caption, such as the check box, hide this label and release
        // its layout space.
        labelCaption.setVisible(uiValueControl.displayCaption());
        labelCaption.setManaged(uiValueControl.displayCaption());


        // The icon is loaded as a resource relative to UIValueControlFile, which is in this same
        // package.
        imgAdvanced.setImage(new Image(UIValueControlFile.class.getResourceAsStream("icon_advanced.png")));

    }

    @Override
    public void setStructureControl(SControl structureControl) {
        this.structureControl = structureControl;

        String caption = structureControl.getCaption();
        if (caption.isEmpty()) {
            caption = structureControl.getName();
        }
        String description = structureControl.getDescription();

        String hint = structureControl.getSmartHint();
        if (!hint.isEmpty()) {
            labelCaption.setTooltip(new StareTooltip(hint));
        }

        labelCaption.setText(caption);
        labelDescription.setText(description);

        // Setting managed as well as visible takes an empty description and the icon out of
        // layout, so they leave no gap.
        labelDescription.setVisible(!description.isEmpty());
        labelDescription.setManaged(!description.isEmpty());

        imgAdvanced.setManaged(false);
        imgAdvanced.setVisible(false);

        // Advanced parameters get a dark grey caption; other captions keep the color they already
        // had.
        if (structureControl.getAdvanced()) {
            labelCaption.setTextFill(ADVANCED_PARAMETER_CAPTION_COLOR);
        }
    }

    @Override
    public SControl getStructureControl() {
        return structureControl;
    }

    @Override
    public void setProperty(SimplePrimitive property) {
        // The update reaches the widget through FxPlatform.RunFxThread, and the lambda uses the
        // widget field, so setValueControl must have run first.
        FxPlatform.RunFxThread(() -> uiValueControl.setProperty(property));
    }

    @Override
    public void setObject(IIdentifiable iid) {
        this.iid = iid;
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public void setUIControlEventHandler(UIControlEventHandler controlEventHandler) {
        this.controlEventHandler = controlEventHandler;
    }

    /**
     * Widgets that use neither a working directory nor numbers data ignore these calls through the
     * interface defaults.
     */
    @Override
    public void setWorkingDir(File workDir) {
        uiValueControl.setWorkingDir(workDir);
    }

    @Override
    public void setNumbersData(SNumbers sNumbers){
        uiValueControl.setNumbersData(sNumbers);
    }

    @Override
    public void onValueChange(SControl structureControl, Object value) {
        if (controlEventHandler != null) {
            controlEventHandler.onValueChange(structureControl, value);
        }
    }
}
