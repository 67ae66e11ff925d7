package com.dorlavik.fx.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SCEItem;
import com.dorlavik.cv.monitor.model.worker.control.SCEnum;
import com.dorlavik.cv.monitor.model.worker.control.SCFile;
import com.dorlavik.cv.monitor.model.worker.control.SCValue;
import com.dorlavik.cv.monitor.model.worker.control.SControl;
import com.dorlavik.cv.monitor.model.worker.control.SControl.EditionType;
import com.dorlavik.cv.monitor.model.worker.control.SControl.ValueType;
import com.dorlavik.fx.FxTestBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import net.algart.executors.api.data.SNumbers;
import net.algart.json.Jsons;

import org.controlsfx.control.RangeSlider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UIControlBuilderTest extends FxTestBase {

    private static SControl control(String name, EditionType editionType, ValueType valueType) {
        return new SControl(name, editionType, valueType);
    }

    /**
     * Delivers the key as a window does: shows the spinner's form and fires at the focus owner.
     */
    private static void press(Spinner<?> spinner, KeyCode code, boolean shift) {
        // A spinner with no scene has no focus owner, so its topmost parent becomes the root of a
        // new shown stage; the spinner must be inside some parent for the climb below to work.
        if (spinner.getScene() == null) {
            Parent root = spinner.getParent();
            // Climbs to the root so the whole form, not just the spinner, is placed in the scene.
            while (root.getParent() != null) {
                root = root.getParent();
            }
            Stage stage = new Stage();
            stage.setScene(new Scene(root));
            stage.show();
        }
        spinner.requestFocus();
        // The key goes to whatever node holds focus after requestFocus, as a typed key would; the
        // four booleans are shift, control, alt and meta.
        Event.fireEvent(spinner.getScene().getFocusOwner(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, shift, false, false, false));
    }

    @Test
    void containerShowsCaptionDescriptionAndRelaysChanges() throws Exception {
        fxRun(() -> {
            SControl title = control("title", EditionType.VALUE, ValueType.STRING);
            title.setDescription("The title");
            title.setAdvanced(true);
            // A description and the advanced flag are expected to give a visible description and a
            // dark grey caption, which falls back to the control name when no caption is set.
            UIValueControlContainer container = build(title, "loaded");
            Label caption = find(container, "labelCaption");
            Label description = find(container, "labelDescription");
            assertEquals("title", caption.getText());
            assertEquals(Color.DARKGREY, caption.getTextFill());
            assertEquals("The title", description.getText());
            assertTrue(description.isVisible());
            TextField field = find(container, "textFieldValue");
            assertEquals("loaded", field.getText());
            // Loading the starting value must not reach the handler, even though build attaches it
            // before loading.
            assertTrue(events.isEmpty());

            // Setting the text alone, with no commit, is reported with the new text.
            field.setText("typed");
            assertEquals(List.of("title=typed"), events);

            // Second case: a set caption replaces the name, an empty description hides its label,
            // and a caption that is not advanced is black.
            SControl captioned = control("plain", EditionType.VALUE, ValueType.STRING);
            captioned.setCaption("Shown caption");
            UIValueControlContainer other = build(captioned, null);
            assertEquals("Shown caption", ((Label) find(other, "labelCaption")).getText());
            assertFalse(find(other, "labelDescription").isVisible());
            assertEquals(Color.BLACK, ((Label) find(other, "labelCaption")).getTextFill());
        });
    }

    @Test
    void checkBoxLoadsAndReportsBoolean() throws Exception {
        fxRun(() -> {
            UIValueControlContainer container = build(control("enabled", EditionType.VALUE, ValueType.BOOLEAN), true);
            CheckBox box = find(container, "checkboxValue");
            assertTrue(box.isSelected());
            // A boolean is expected to carry its name on the check box itself and hide the
            // separate caption label.
            assertEquals("enabled", box.getText());
            assertFalse(find(container, "labelCaption").isVisible());
            assertTrue(events.isEmpty());
            // fire toggles the loaded true to false, which is reported as "enabled=false".
            box.fire();
            assertEquals(List.of("enabled=false"), events);
        });
    }

    @Test
    void integerSpinnerStepsByKeysWithinBoundsAndReportsTypedText() throws Exception {
        fxRun(() -> {
            SControl count = control("count", EditionType.VALUE, ValueType.INT);
            count.setMin(0);
            count.setMax(30);
            count.setOdd(true);
            // With no value given, min 0 and odd set, the spinner is expected to start at 1, the
            // first odd number in range, and to step by 2.
            UIValueControlContainer container = build(count, null);
            Spinner<Integer> spinner = find(container, "spinnerValue");
            SpinnerValueFactory.IntegerSpinnerValueFactory factory = (SpinnerValueFactory.IntegerSpinnerValueFactory) spinner.getValueFactory();
            assertEquals(0, factory.getMin());
            assertEquals(30, factory.getMax());
            assertEquals(1, spinner.getValue());
            // UP: 1 + 2 = 3, reported; shift+UP then goes from 3 to 5, so for integers shift keeps
            // the step of 2.
            press(spinner, KeyCode.UP, false);
            assertEquals("count=3", lastEvent());
            press(spinner, KeyCode.UP, true);
            assertEquals(5, spinner.getValue());
            // PAGE_UP moves ten steps: 5 + 10 × 2 = 25; the next would reach 45 and is clamped to
            // the max, 30, even though 30 is even.
            press(spinner, KeyCode.PAGE_UP, false);
            assertEquals(25, spinner.getValue());
            press(spinner, KeyCode.PAGE_UP, false);
            assertEquals("count=30", lastEvent());
            // Typed text is reported without a key or commit.
            spinner.getEditor().setText("7");
            assertEquals("count=7", lastEvent());
            events.clear();
            // Loading 9 and clearing the field report nothing; only the typed 0 is reported, so
            // events holds exactly one entry.
            container.setProperty(new SimplePrimitive(9));
            spinner.getEditor().setText("");
            spinner.getEditor().setText("0");
            assertEquals(List.of("count=0"), events);
        });
    }

    @Test
    void doubleSpinnerStepsOneOrOneHundredthInAnyLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the test checks the editor text still
        // parses with Double.parseDouble, which accepts only a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            fxRun(() -> {
                UIValueControlContainer container = build(control("ratio", EditionType.VALUE, ValueType.DOUBLE), 0.5);
                Spinner<Double> spinner = find(container, "spinnerValue");
                assertEquals(0.5, spinner.getValue());
                // UP steps by 1: 0.5 to 1.5; shift+UP by 0.01: 1.5 to 1.51; PAGE_DOWN by ten whole
                // steps: 1.51 − 10 = −8.49, compared with a tolerance for floating-point rounding.
                press(spinner, KeyCode.UP, false);
                assertEquals("ratio=1.5", lastEvent());
                press(spinner, KeyCode.UP, true);
                assertEquals("ratio=1.51", lastEvent());
                assertEquals(1.51, Double.parseDouble(spinner.getEditor().getText()));
                press(spinner, KeyCode.PAGE_DOWN, false);
                assertEquals(-8.49, spinner.getValue(), 1e-9);
                spinner.getEditor().setText("2.25");
                assertEquals("ratio=2.25", lastEvent());
                events.clear();
                container.setProperty(new SimplePrimitive(4.5));
                spinner.getEditor().setText("");
                spinner.getEditor().setText("0");
                // The typed 0 is reported as a Double, hence "0.0" rather than "0".
                assertEquals(List.of("ratio=0.0"), events);
            });
        } finally {
            // Restored in finally so a failing assertion does not leave German as the default
            // locale for later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    void spinnerTypesKeepTheirLimitsAndDefaults() throws Exception {
        fxRun(() -> {
            SControl bytes = control("b", EditionType.VALUE, ValueType.BYTE);
            // 300 does not fit in a byte: the test expects the value 0, not a clamp to 127, with
            // limits −128 and 127.
            bytes.setDef("300");
            Spinner<Integer> byteSpinner = find(build(bytes, null), "spinnerValue");
            SpinnerValueFactory.IntegerSpinnerValueFactory byteFactory = (SpinnerValueFactory.IntegerSpinnerValueFactory) byteSpinner.getValueFactory();
            assertEquals(List.of(-128, 127, 0), List.of(byteFactory.getMin(), byteFactory.getMax(), byteFactory.getValue()));

            SControl shorts = control("s", EditionType.VALUE, ValueType.SHORT);
            // even is expected to give a step of 2 over the full short range.
            shorts.setEven(true);
            Spinner<Integer> shortSpinner = find(build(shorts, null), "spinnerValue");
            SpinnerValueFactory.IntegerSpinnerValueFactory shortFactory = (SpinnerValueFactory.IntegerSpinnerValueFactory) shortSpinner.getValueFactory();
            assertEquals(List.of((int) Short.MIN_VALUE, (int) Short.MAX_VALUE, 2), List.of(shortFactory.getMin(), shortFactory.getMax(), shortFactory.getAmountToStepBy()));

            SControl longs = control("l", EditionType.VALUE, ValueType.LONG);
            longs.setDef("12");
            // LONG also uses the Integer spinner, so its limits are those of int; the default 12
            // fits and is kept.
            SpinnerValueFactory.IntegerSpinnerValueFactory longFactory = (SpinnerValueFactory.IntegerSpinnerValueFactory) ((Spinner<Integer>) find(build(longs, null), "spinnerValue")).getValueFactory();
            assertEquals(List.of(Integer.MIN_VALUE, Integer.MAX_VALUE, 12), List.of(longFactory.getMin(), longFactory.getMax(), longFactory.getValue()));

            SControl floats = control("f", EditionType.VALUE, ValueType.FLOAT);
            // For FLOAT with odd and max 9 the expected values are min −Float.MAX_VALUE, start 1.0
            // and step 2.0.
            floats.setOdd(true);
            floats.setMax(9);
            SpinnerValueFactory.DoubleSpinnerValueFactory floatFactory = (SpinnerValueFactory.DoubleSpinnerValueFactory) ((Spinner<Double>) find(build(floats, null), "spinnerValue")).getValueFactory();
            assertEquals(List.of((double) -Float.MAX_VALUE, 9.0, 1.0, 2.0),
                    List.of(floatFactory.getMin(), floatFactory.getMax(), floatFactory.getValue(), floatFactory.getAmountToStepBy()));
        });
    }

    @Test
    void unparsableSpinnerInputIsIgnored() throws Exception {
        fxRun(() -> {
            UIValueControlContainer container = build(control("count", EditionType.VALUE, ValueType.INT), 4);
            Spinner<Integer> spinner = find(container, "spinnerValue");
            // "four" cannot be parsed as an int, so the spinner is expected to keep the 4 it was
            // built with.
            container.setProperty(new SimplePrimitive("four"));
            assertEquals(4, spinner.getValue());
            events.clear();
            // Typed text that does not parse, here "x1", is not reported.
            spinner.getEditor().setText("x1");
            assertTrue(events.isEmpty());
        });
    }

    @Test
    void textFieldReportsEdits() throws Exception {
        fxRun(() -> {
            // A SCALAR is edited in a single-line field, and appending reports the whole new text,
            // "ab".
            TextField field = find(build(control("name", EditionType.VALUE, ValueType.SCALAR), "a"), "textFieldValue");
            field.appendText("b");
            assertEquals(List.of("name=ab"), events);
        });
    }

    @Test
    void textAreaTakesLinesAndEditsJsonInTheJsonEditor() throws Exception {
        // Scheduled before fxRun, because the edit button is expected to hold the FX body until
        // the editor window closes.
        CompletableFuture<String> shown = answerJsonEditor("{\"b\":2}");
        fxRun(() -> {
            SCValue notes = new SCValue("notes", EditionType.VALUE, ValueType.STRING);
            notes.setMultiline(true);
            // lines is expected to become the area's preferred row count.
            notes.setLines(7);
            UIValueControlContainer container = build(notes, "{\"a\":1}");
            TextArea area = find(container, "textAreaValue");
            assertEquals(7, area.getPrefRowCount());
            ((TextField) find(container, "edtExt")).setText(".JSON");
            ((Button) find(container, "btnEdit")).fire();
            ((TextField) find(container, "edtExt")).setText(".txt");
            // An upper-case ".JSON" is expected to select the JSON editor, whose answer replaces
            // the area text and is reported.
            assertEquals("{\"b\":2}", area.getText());
            assertEquals("notes={\"b\":2}", lastEvent());
        });
        // The editor was shown the area's original text, which contained "a".
        assertTrue(shown.get().contains("\"a\""));
    }

    @Test
    void settingsAreaShowsPrettyJsonAndKeepsJsonExtension() throws Exception {
        fxRun(() -> {
            UIValueControlContainer container = build(control("settings", EditionType.VALUE, ValueType.SETTINGS), "{\"a\":1}");
            TextArea area = find(container, "textAreaValue");
            // SETTINGS text is expected in the pretty form Jsons gives, so the one-line input
            // comes back over several lines.
            assertEquals(Jsons.toPrettyString(Jsons.toJson("{\"a\":1}")), area.getText());
            assertTrue(area.getText().contains("\n"));
            TextField extension = find(container, "edtExt");
            assertEquals(".json", extension.getText());
            // The extension is fixed to ".json" and cannot be edited.
            assertFalse(extension.isEditable());
            // Edits are reported as typed, not reformatted.
            area.setText("{}");
            assertEquals("settings={}", lastEvent());
        });
    }

    @Test
    void comboBoxSelectsByValueAndReportsTypedValue() throws Exception {
        List<Object> reported = new ArrayList<>();
        fxRun(() -> {
            SCEnum mode = new SCEnum("mode", ValueType.INT, List.of(new SCEItem("1", "One"), new SCEItem("2", "")));
            UIValueControlContainer container = build(mode, "2");
            // Replaces the recording handler, so from here on typed values land in reported
            // instead of events.
            container.setUIControlEventHandler((control, value) -> reported.add(value));
            ComboBox<SCEItem> box = find(container, "comboBoxValue");
            // The second item has an empty caption, so SCEItem.toString shows its value, "2".
            assertEquals("2", box.getValue().toString());
            // "9" matches no item value; the selection is expected to stay on "2" and nothing is
            // reported.
            container.setProperty(new SimplePrimitive("9"));
            assertEquals("2", box.getValue().getValue());
            assertTrue(reported.isEmpty());
            box.getSelectionModel().select(0);
            assertEquals("One", box.getValue().toString());
        });
        // Checked after fxRun: the value is the Integer 1 from getTypedValue for INT, not the text
        // "1".
        assertEquals(List.of(1), reported);
    }

    @Test
    void fileFieldTogglesRelativeToWorkingDirAndReportsForwardSlashes(@TempDir Path workDir) throws Exception {
        fxRun(() -> {
            SCFile input = new SCFile("input", SCFile.DialogMode.SAVE);
            UIValueControlContainer container = build(input, "");
            container.setWorkingDir(workDir.toFile());
            TextField field = find(container, "textFieldValue");
            Button absolute = find(container, "btnAbsolut");
            // Starting from an absolute path inside the working directory, the first press is
            // expected to make it relative, "in/a.json", and report it; the second press turns it
            // back into the absolute path.
            field.setText(workDir.resolve("in/a.json").toString());
            absolute.fire();
            assertEquals("in/a.json", field.getText());
            assertEquals("input=in/a.json", lastEvent());
            absolute.fire();
            assertEquals(workDir.resolve("in/a.json").toString(), field.getText());
            // Backslashes typed in the field are reported as forward slashes.
            field.setText("in\\b.json");
            assertEquals("input=in/b.json", lastEvent());
        });
    }

    @Test
    void fileFieldPathOutsideWorkingDirOrWithoutOne(@TempDir Path workDir) throws Exception {
        fxRun(() -> {
            UIValueControlContainer container = build(control("input", EditionType.FILE, ValueType.STRING), "/elsewhere/x.txt");
            TextField field = find(container, "textFieldValue");
            Button absolute = find(container, "btnAbsolut");
            // With no working directory set, the toggle is expected to leave the text as it is.
            absolute.fire();
            assertEquals("/elsewhere/x.txt", field.getText());
            container.setWorkingDir(workDir.toFile());
            absolute.fire();
            // Once a working directory is set, a path outside it is written with "../" steps, as
            // Path.relativize gives on a system whose separator is "/".
            assertEquals(workDir.relativize(Path.of("/elsewhere/x.txt")).toString(), field.getText());
            assertTrue(field.getText().startsWith("../"));
        });
    }

    @Test
    void fileFieldEditsJsonInTheJsonEditorAndOpensOtherFilesOffTheFxThread(@TempDir Path workDir) throws Exception {
        Path json = Files.writeString(workDir.resolve("a.json"), "{\"a\":1}");
        Path text = Files.writeString(workDir.resolve("notes.txt"), "notes");
        // OPEN_RECORD must be set in the environment, or Path.of throws NullPointerException; the
        // test later waits for that file to contain the path of notes.txt.
        Path record = Path.of(System.getenv("OPEN_RECORD"));
        CompletableFuture<String> shown = answerJsonEditor("{\"b\":2}");
        fxRun(() -> {
            UIValueControlContainer container = build(control("input", EditionType.FILE, ValueType.STRING), "a.json");
            container.setWorkingDir(workDir.toFile());
            Button edit = find(container, "btnEdit");
            // a.json opens the JSON editor answered above, and the answer is expected to be
            // written back into the file.
            edit.fire();
            container.setProperty(new SimplePrimitive("notes.txt"));
            // A .txt file is expected to go to another opener without blocking the FX thread, so
            // the check on the record file is made afterward with waitFor.
            edit.fire();
        });
        assertEquals("{\"a\":1}", shown.get());
        assertEquals("{\"b\":2}", Files.readString(json));
        waitFor(() -> Files.exists(record) && Files.readString(record).contains(text.toString()));
    }

    @Test
    void folderFieldLoadsQuietlyAndReportsForwardSlashes() throws Exception {
        fxRun(() -> {
            UIValueControlContainer container = build(control("output", EditionType.FOLDER, ValueType.STRING), "out");
            container.setWorkingDir(new File("."));
            TextField field = find(container, "textFieldValue");
            assertEquals("out", field.getText());
            // Loading "out" reports nothing, even with a working directory of ".".
            assertTrue(events.isEmpty());
            field.setText("out\\sub");
            // Typed backslashes come out as forward slashes: "out\sub" becomes "out/sub".
            assertEquals(List.of("output=out/sub"), events);
        });
    }

    @Test
    void colorPickerAndHexTextStayInStep() throws Exception {
        fxRun(() -> {
            SControl color = control("color", EditionType.COLOR, ValueType.STRING);
            color.setDef("#00ff00");
            UIValueControlContainer container = build(color, null);
            ColorPicker picker = find(container, "colorPicker");
            TextField text = find(container, "textFieldValue");
            // With no value given, the picker starts from the default "#00ff00".
            assertEquals(Color.web("#00ff00"), picker.getValue());
            // Loading a value fills the text field without reporting it.
            container.setProperty(new SimplePrimitive("#3366cc"));
            assertEquals("#3366cc", text.getText());
            assertTrue(events.isEmpty());

            picker.setValue(Color.RED);
            assertEquals("#ff0000", text.getText());
            assertEquals("color=#ff0000", lastEvent());
            // Half opacity adds an alpha pair: 0.5 × 255 = 127.5, rounded to 128, hex 80, giving
            // "#0000ff80"; opaque colors get six digits only.
            picker.setValue(Color.rgb(0, 0, 255, 0.5));
            assertEquals("#0000ff80", text.getText());
            text.setText("#123456");
            assertEquals(Color.web("#123456"), picker.getValue());
            // Unparsable text is expected to set the picker to black, while the text itself is
            // still reported as typed.
            text.setText("not a color");
            assertEquals(Color.BLACK, picker.getValue());
            assertEquals("color=not a color", lastEvent());
        });
    }

    @Test
    void rangeReportsMovedThumbsAndCountsNumbers() throws Exception {
        fxRun(() -> {
            SControl range = control("range", EditionType.RANGE, ValueType.STRING);
            range.setDef("2,10");
            UIValueControlContainer container = build(range, "2,10");
            Spinner<Number> lower = find(container, "lowerValue");
            Spinner<Number> upper = find(container, "upperValue");
            RangeSlider slider = find(container, "rangeSlider");
            // With no min or max on the control, the slider is expected to span the default's own
            // 2 to 10.
            assertEquals(List.of(2, 10, 2.0, 10.0), List.of(lower.getValue(), upper.getValue(), slider.getMin(), slider.getMax()));
            slider.setLowValue(4);
            // Moving the low thumb reports the pair as "low,high".
            assertEquals(List.of("range=4,10"), events);
            upper.decrement(1);
            // The pattern accepts 4 and 9 with or without a decimal part such as 4.0, since the
            // spinners may report doubles.
            assertTrue(lastEvent().matches("range=4(\\.0+)?,9(\\.0+)?"), lastEvent());

            // Bars are summed per X label over all series: 1 occurs once, 2 and 3 twice each.
            container.setNumbersData(SNumbers.ofArray(new double[]{1, 2, 2, 3, 3}, 1));
            StackedBarChart<String, Number> chart = (StackedBarChart<String, Number>) ((AnchorPane) find(container, "apImageHolder")).getChildren().get(0);
            Map<String, Long> counts = new TreeMap<>();
            for (XYChart.Series<String, Number> series : chart.getData()) {
                series.getData().forEach(bar -> counts.merge(bar.getXValue(), bar.getYValue().longValue(), Long::sum));
            }
            assertEquals(Map.of("1", 1L, "2", 2L, "3", 2L), counts);

            // Six numbers with 3 as the second argument are expected to give two series, the
            // second starting at the value 4.
            container.setNumbersData(SNumbers.ofArray(new double[]{1, 2, 3, 4, 5, 6}, 3));
            chart = (StackedBarChart<String, Number>) ((AnchorPane) find(container, "apImageHolder")).getChildren().get(0);
            assertEquals(2, chart.getData().size());
            assertEquals("4", chart.getData().get(1).getData().get(0).getXValue());
        });
    }
}
