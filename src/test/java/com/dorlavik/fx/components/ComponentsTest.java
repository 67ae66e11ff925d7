/*
 * Tests single JavaFX components on the FX thread that FxTestBase provides: the JSON editor as its
 * own window and on a given WebView, the recent-files menu, the run indicator, editor dialogs that
 * reopen at the last size of their class, and text editing through an external app depending on
 * os.name. Tests that open windows either answer them from another thread or close them inside the
 * same FX body.
 */
package com.dorlavik.fx.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlavik.fx.FxTestBase;
import com.dorlavik.fx.components.indicator.FxRunIndicator;
import com.dorlavik.fx.components.jsoneditor.JsonEditor;
import com.dorlavik.fx.components.menu.recent.MenuRecentFiles;
import com.dorlavik.fx.dialog.Editor;
import com.dorlavik.fx.process.TextEditByExternalApp;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.concurrent.Worker;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;

class ComponentsTest extends FxTestBase {

    @Test
    void jsonEditorShowsTextAndReturnsTheEditedText() throws Exception {
        // The answer is scheduled first because show, inside fx, is expected to return only once
        // the window has closed, giving the text the answer set while the window showed the text
        // passed in.
        CompletableFuture<String> shown = answerJsonEditor("{\"a\":2}");
        assertEquals("{\"a\":2}", fx(() -> JsonEditor.show("{\"a\":1}", 640, 480, "t")));
        assertEquals("{\"a\":1}", shown.get());
    }

    @Test
    void jsonEditorOnAWebViewHearsEachEdit() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        WebView web = fx(WebView::new);
        // The third argument receives the editor text after edits; inserting a space through the
        // Ace editor in the page is expected to reach it with text that still contains "a".
        fxRun(() -> new JsonEditor("{\"a\":1}", web, heard::add));
        // The script below can only run after the page has loaded.
        waitFor(() -> web.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED);
        fxRun(() -> web.getEngine().executeScript("document.querySelector('.ace_editor').env.editor.insert(' ')"));
        waitFor(() -> !heard.isEmpty());
        assertTrue(heard.get(heard.size() - 1).contains("\"a\""));
    }

    @Test
    void recentFilesListNewestFirstWithoutRepeatsUpToTheSize() throws Exception {
        List<Object> opened = new CopyOnWriteArrayList<>();
        Menu menu = new Menu("Open Recent");
        // Size 3, so a fourth distinct path pushes the oldest out.
        MenuRecentFiles recent = new MenuRecentFiles(menu, 3, event -> opened.add(((MenuItem) event.getSource()).getUserData()));
        // Rebuilds the menu items before reading their texts, both on the FX thread through fx.
        Callable<List<String>> shown = () -> {
            recent.buildMenuItems();
            return menu.getItems().stream().map(MenuItem::getText).collect(Collectors.toList());
        };
        // Adding /a, /b, /a moves /a back to the front without a second entry, giving [/a, /b];
        // then /c and /d give [/d, /c, /a], and /b drops off as the fourth.
        List.of("/a", "/b", "/a").forEach(recent::add);
        assertEquals(List.of("/a", "/b"), fx(shown));
        List.of("/c", "/d").forEach(recent::add);
        assertEquals(List.of("/d", "/c", "/a"), fx(shown));
        // Firing the first item is expected to pass its path as a Path, not as text, to the
        // handler.
        fxRun(() -> menu.getItems().get(0).fire());
        assertEquals(List.of(Path.of("/d")), opened);
    }

    @Test
    void runIndicatorShowsWhileTaskRuns() throws Exception {
        FxRunIndicator indicator = fx(FxRunIndicator::new);
        CompletableFuture<String> task = new CompletableFuture<>();
        // progress is expected to show the indicator with the given text while the task runs,
        // return a future completing with the task's own result, and hide the indicator afterward;
        // the checks poll because these calls are made from the test thread.
        CompletableFuture<String> watched = indicator.progress(task, "loading", 0);
        waitFor(indicator::isVisible);
        assertEquals("loading", fx(() -> ((Label) indicator.lookup("#labelStatusLine")).getText()));
        task.complete("done");
        assertEquals("done", watched.get());
        waitFor(() -> !indicator.isVisible());

        // With two processes started and the later one finished, the indicator is expected to stay
        // visible showing the remaining one's text; finishing all of them hides it.
        indicator.startRunningProcess("first");
        indicator.startRunningProcess("second");
        indicator.finishRunningProcess("second");
        waitFor(indicator::isVisible);
        assertEquals("first", fx(() -> ((Label) indicator.lookup("#labelStatusLine")).getText()));
        indicator.finishRunningAllProcess();
        waitFor(() -> !indicator.isVisible());
    }

    /**
     * A JavaFX Dialog can only be closed through close() when it has a cancel or close button,
     * hence the CLOSE button type; a second subclass checks that sizes are kept per class.
     */
    static class SizedEditor extends Editor<Void> {
        SizedEditor() {
            getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
        }
    }

    static class OtherEditor extends Editor<Void> {
        OtherEditor() {
            getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
        }
    }

    @Test
    void editorReopensAtItsLastSizePerClass() throws Exception {
        // A width that differs from run to run, so a size stored by an earlier run cannot make the
        // assertion pass by chance.
        double width = 600 + System.nanoTime() % 100;
        fxRun(() -> {
            SizedEditor editor = new SizedEditor();
            editor.show();
            editor.setWidth(width);
            editor.setHeight(410);
            editor.close();
            OtherEditor other = new OtherEditor();
            other.show();
            other.setWidth(width + 50);
            other.close();
        });
        // A new SizedEditor is expected to open at the width and height the first one closed with,
        // untouched by the wider OtherEditor.
        assertEquals(List.of(width, 410.0), fx(() -> {
            SizedEditor editor = new SizedEditor();
            editor.show();
            List<Double> size = List.of(editor.getWidth(), editor.getHeight());
            editor.close();
            return size;
        }));
    }

    @Test
    void externalAppEditsTextThroughCmdOnWindowsOnly() throws Exception {
        String osName = System.getProperty("os.name");
        File tmpDir = new File(System.getProperty("java.io.tmpdir"));
        // Counts the temporary editing files first, so the last assertion can check that every
        // edit removed the file it made.
        int before = tmpDir.list((dir, name) -> name.startsWith("stare-editing-")).length;
        // The JDK reads os.name once, when it first starts a process: that happens here, before the change.
        new ProcessBuilder("true").start().waitFor();
        try {
            // Under a Windows os.name the edit is expected to return "edited", and under Linux to
            // return an empty Optional.
            System.setProperty("os.name", "Windows 10");
            assertEquals(Optional.of("edited"), TextEditByExternalApp.edit("draft", ".txt"));
            System.setProperty("os.name", "Linux");
            assertFalse(TextEditByExternalApp.edit("draft", ".txt").isPresent());
        } finally {
            // Restores the real os.name even when an assertion fails, because later tests in the
            // same JVM read it.
            System.setProperty("os.name", osName);
        }
        assertEquals(before, tmpDir.list((dir, name) -> name.startsWith("stare-editing-")).length);
    }
}
