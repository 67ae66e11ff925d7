/*
 * Builds a demo form from an ordered map of control structures to starting values. Each entry is
 * turned by UIControlBuilder into a container, which gets the working directory, its value wrapped
 * in a SimplePrimitive and one shared handler, and is then stacked in a scrolling VBox under a
 * File menu. The handler prints each reported change, and changes of the input file control also
 * feed an Open Recent menu of at most five entries. main configures log4j's basic console output
 * and then starts the JavaFX platform with show as the first task on the FX thread.
 */
package com.dorlavik.fx.example;

import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SCEItem;
import com.dorlavik.cv.monitor.model.worker.control.SCEnum;
import com.dorlavik.cv.monitor.model.worker.control.SCFile;
import com.dorlavik.cv.monitor.model.worker.control.SCValue;
import com.dorlavik.cv.monitor.model.worker.control.SControl;
import com.dorlavik.cv.monitor.model.worker.control.SControl.EditionType;
import com.dorlavik.cv.monitor.model.worker.control.SControl.ValueType;
import com.dorlavik.fx.components.menu.recent.MenuRecentFiles;
import com.dorlavik.fx.control.UIControlBuilder;
import com.dorlavik.fx.control.UIControlEventHandler;
import com.dorlavik.fx.control.UIValueControlContainer;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import net.algart.executors.api.data.SNumbers;

import org.apache.log4j.BasicConfigurator;

/**
 * A form with a field of each edition type; every change is printed as "name = value".
 */
public class ControlsExample {

    public static void main(String[] args) {
        BasicConfigurator.configure();
        // Platform.startup brings up the toolkit without an Application subclass and runs show on
        // the FX thread once it is ready.
        Platform.startup(ControlsExample::show);
    }

    private static void show() {
        Menu menuOpenRecent = new Menu("Open Recent");
        Menu menuFile = new Menu("File");
        menuFile.getItems().add(menuOpenRecent);
        // Keeps at most five entries; clicking one prints the user data of the clicked menu item.
        MenuRecentFiles recentFiles = new MenuRecentFiles(menuOpenRecent, 5,
                event -> System.out.println("open = " + ((MenuItem) event.getSource()).getUserData()));

        SControl count = new SControl("count", EditionType.VALUE, ValueType.INT);
        count.setMin(0);
        count.setMax(100);
        count.setDescription("How many times, 0 to 100");
        count.setSmartHint("Up/Down step by 1, PageUp/PageDown by 10");
        SControl ratio = new SControl("ratio", EditionType.VALUE, ValueType.DOUBLE);
        ratio.setAdvanced(true);
        SCValue notes = new SCValue("notes", EditionType.VALUE, ValueType.STRING);
        notes.setMultiline(true);
        notes.setLines(3);
        SCFile input = new SCFile("input", SCFile.DialogMode.OPEN);
        // The range value and default use the text form "low,high", here 2 to 10 inside limits of
        // 0 and 20.
        SControl range = new SControl("range", EditionType.RANGE, ValueType.STRING);
        range.setDef("2,10");
        range.setMin(0);
        range.setMax(20);

        // LinkedHashMap keeps insertion order, so the form lists the controls in the order they
        // are put here; SControl does not override equals, so each instance is its own key.
        Map<SControl, Object> values = new LinkedHashMap<>();
        values.put(new SControl("enabled", EditionType.VALUE, ValueType.BOOLEAN), true);
        values.put(count, 5);
        values.put(ratio, 0.5);
        values.put(new SControl("title", EditionType.VALUE, ValueType.STRING), "Example");
        values.put(notes, "first line\nsecond line");
        // SETTINGS values are given as JSON text.
        values.put(new SControl("settings", EditionType.VALUE, ValueType.SETTINGS), "{\"size\":3}");
        values.put(new SCEnum("mode", ValueType.STRING,
                List.of(new SCEItem("fast", "Fast"), new SCEItem("exact", "Exact"))), "exact");
        values.put(new SControl("text", EditionType.TEXT, ValueType.STRING), "Some text");
        values.put(input, "pom.xml");
        values.put(new SControl("output", EditionType.FOLDER, ValueType.STRING), "target");
        values.put(new SControl("color", EditionType.COLOR, ValueType.STRING), "#3366cc");
        values.put(range, "2,10");

        // Compares with the input instance by identity; after adding the path the menu items are
        // rebuilt so the new entry is listed at once.
        UIControlEventHandler handler = (control, value) -> {
            System.out.println(control.getName() + " = " + value);
            if (control == input) {
                recentFiles.add(value.toString());
                recentFiles.buildMenuItems();
            }
        };

        // File and folder containers get this directory so they can work with paths relative to
        // where the program was started.
        File workingDir = new File(System.getProperty("user.dir"));
        VBox form = new VBox(8);
        values.forEach((control, value) -> {
            // For each entry: build, give the working directory, load the starting value, then
            // attach the handler that later changes go to.
            UIValueControlContainer container = UIControlBuilder.createUIControl(control);
            container.setWorkingDir(workingDir);
            container.setProperty(new SimplePrimitive(value));
            container.setUIControlEventHandler(handler);
            if (control == range) {
                // Only the range control gets sample numbers, ten values in which 5 occurs three
                // times and 3 and 9 twice each.
                container.setNumbersData(SNumbers.ofArray(new double[]{2, 3, 3, 5, 5, 5, 8, 9, 9, 10}, 10));
            }
            form.getChildren().add(container);
        });

        ScrollPane scrollPane = new ScrollPane(form);
        scrollPane.setFitToWidth(true);
        // BorderPane takes center, top, right, bottom and left in that order, so the scroll pane
        // fills the middle and the menu bar sits on top; fit-to-width stretches the form with the
        // window instead of scrolling sideways.
        BorderPane root = new BorderPane(scrollPane, new MenuBar(menuFile), null, null, null);
        Stage stage = new Stage();
        stage.setTitle("Controls example");
        stage.setScene(new Scene(root, 640, 960));
        stage.show();
    }
}
