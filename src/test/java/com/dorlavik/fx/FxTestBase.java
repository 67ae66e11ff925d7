/*
 * Base for JavaFX tests: starts the toolkit once per JVM and lets test code run bodies on the FX
 * thread through fx and fxRun, or poll a condition with waitFor. build creates containers as the
 * program does and records each reported change in events as "name=value", which tests read
 * directly or through lastEvent. find looks nodes up by fx:id, and answerJsonEditor plays the user
 * of a JSON editor window from a background thread while the FX thread waits on that window.
 */
package com.dorlavik.fx;

import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SControl;
import com.dorlavik.fx.control.UIControlBuilder;
import com.dorlavik.fx.control.UIValueControlContainer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.function.Executable;

/**
 * Runs test bodies on the JavaFX thread and records what the controls report.
 */
public abstract class FxTestBase {
    /**
     * Copy-on-write list, because handlers add to it on the FX thread while the test thread reads
     * it.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startFx() {
        try {
            // startup throws IllegalStateException when the toolkit is already running from an
            // earlier test class in the same JVM; that case is ignored.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
        }
        // Without this, closing the last open window, as the editor tests do, would end the FX
        // platform for the tests that follow.
        Platform.setImplicitExit(false);
    }

    /**
     * Returns the body's result, or rethrows its failure, on the calling thread; it must not be
     * called on the FX thread, because the body queued by runLater could not run while that thread
     * waits and get would time out after 30 seconds.
     */
    protected static <T> T fx(Callable<T> body) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(body.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // An Exception from the body comes out as itself; an Error, such as a failed JUnit
            // assertion, is wrapped in a new Exception.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : new Exception(e.getCause());
        }
    }

    /**
     * Adapts a JUnit Executable, which may throw any Throwable, to the Callable that fx takes:
     * Exceptions and Errors pass through, other Throwables are wrapped.
     */
    protected static void fxRun(Executable body) throws Exception {
        fx(() -> {
            try {
                body.execute();
            } catch (Exception | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new Exception(t);
            }
            return null;
        });
    }

    /**
     * Polls the condition on the FX thread until it holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds; each check runs on the FX thread through fx, with 50 ms
        // sleeps on the calling thread between checks.
        long end = System.currentTimeMillis() + 20_000;
        while (!fx(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /**
     * Built as the program builds it, with a handler recording "name=value"; on the FX thread.
     */
    protected UIValueControlContainer build(SControl control, Object value) {
        UIValueControlContainer container = UIControlBuilder.createUIControl(control);
        // The handler is attached before the starting value is loaded, so tests can also see
        // whether loading itself reports a change.
        container.setUIControlEventHandler((structureControl, newValue) -> events.add(structureControl.getName() + "=" + newValue));
        // With a null value nothing is loaded, and the container starts from whatever the
        // control's default gives.
        if (value != null) {
            container.setProperty(new SimplePrimitive(value));
        }
        return container;
    }

    /**
     * The node with that fx:id; the last one where a view was loaded twice.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Node> T find(Node root, String id) {
        // lookupAll can match several nodes, including the root; the last in iteration order is
        // taken, and no match makes get(-1) throw IndexOutOfBoundsException.
        List<Node> found = List.copyOf(root.lookupAll("#" + id));
        return (T) found.get(found.size() - 1);
    }

    protected String lastEvent() {
        // null when nothing has been reported yet.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /**
     * From another thread: waits for a loaded JSON editor window, reads its text, sets the new
     * text and closes the window. Returns the text the window showed.
     */
    protected static CompletableFuture<String> answerJsonEditor(String newText) {
        // Runs on the common pool, so it must be started before the call that opens the editor,
        // because the tests expect that call to return only after this closes the window.
        return CompletableFuture.supplyAsync(() -> {
            // One-element array so the lambda passed to waitFor can hand the read text out.
            String[] shown = new String[1];
            try {
                waitFor(() -> {
                    for (Window window : Window.getWindows()) {
                        // An editor window is one whose scene root is a WebView, and it is
                        // answered only once its page has loaded, because EDITOR is reached
                        // through that page's script.
                        if (window.getScene() != null && window.getScene().getRoot() instanceof WebView) {
                            WebView web = (WebView) window.getScene().getRoot();
                            if (web.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED) {
                                shown[0] = (String) web.getEngine().executeScript("EDITOR.getText()");
                                // newText goes inside a single-quoted JavaScript literal, so it
                                // must not contain a single quote or a backslash.
                                web.getEngine().executeScript("EDITOR.setText('" + newText + "')");
                                ((Stage) window).close();
                                return true;
                            }
                        }
                    }
                    return false;
                });
            } catch (Exception e) {
                // waitFor throws checked exceptions, which a Supplier cannot; wrapped here, they
                // make get on the returned future throw ExecutionException.
                throw new IllegalStateException(e);
            }
            return shown[0];
        });
    }
}
