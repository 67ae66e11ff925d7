package com.dorlavik.fx.components.jsoneditor;

import com.dorlavik.javafx.utils.FxPlatform;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;

import javafx.concurrent.Worker;
import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import netscape.javascript.JSObject;

import org.apache.log4j.Logger;

/**
 * Hosts a JSON editor page inside a JavaFX WebView. Bundled css, js and svg resources are written
 * to a temp directory, and a template is filled in to build the HTML, which is loaded with
 * loadContent. Once the load succeeds, a Java handler is injected into the page's window and the
 * initial JSON is pushed into the page's global EDITOR object. Text goes in and out through
 * EDITOR's setText and getText. show and showAsDialog build a window around a new editor and
 * return its text. The temp directory is static and shared by all instances.
 */
public class JsonEditor {
    private static Logger logger = Logger.getLogger(JsonEditor.class);

    private static Path tmpdir;

    private final JsonEditorEventHandler jsonEditorEventHandler = new JsonEditorEventHandler();
    private final DebugConsole debugConsole = new DebugConsole();

    private WebView webView;
    private String initialJson;

    private Consumer<String> onTextChanged = null;

    public JsonEditor(WebView webView) throws IOException, URISyntaxException {
        initialize("{}", webView, null);
    }

    public JsonEditor(String json, WebView webView) throws IOException, URISyntaxException {
        initialize(json, webView, null);
    }

    public JsonEditor(String json, WebView webView, Consumer<String> onTextChanged) throws IOException, URISyntaxException {
        initialize(json, webView, onTextChanged);
    }

    private void initialize(String json, WebView webView, Consumer<String> onTextChanged) throws URISyntaxException, IOException {
        Objects.requireNonNull(webView);

        initialJson = json;
        this.webView = webView;
        this.onTextChanged = onTextChanged;

        WebEngine engine = webView.getEngine();
        engine.setJavaScriptEnabled(true);

        // Page alerts and script errors are only printed to standard output.
        engine.setOnAlert(event -> System.out.println(event.getData()));
        engine.setOnError(event -> System.out.println(event.getMessage()));

        // setup jsoneditor when content loading complete
        engine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {

            // The page must define a global EDITOR object. Initial text is pushed only when it is
            // non-null and non-empty; the single-argument constructor passes "{}", so that text is
            // pushed.
            if (newState == Worker.State.SUCCEEDED) {
                JSObject window = (JSObject) engine.executeScript("window");
                window.setMember("jsonEditorEventHandler", jsonEditorEventHandler);

                if (json != null && !json.isEmpty()) {
                    JSObject editor = (JSObject) window.getMember("EDITOR");
                    editor.call("setText", json);
                }
            }
        });

        // The listener is registered before loadContent so the change to SUCCEEDED cannot be
        // missed.
        String html = prepareResources();
        engine.loadContent(html);
    }

    /**
     * Calls EDITOR.setText through FxPlatform.RunFxThread, so it can be called without handling
     * threading at the call site.
     */
    public void setText(String text) {
        FxPlatform.RunFxThread(() -> {
            WebEngine engine = webView.getEngine();
            JSObject window = (JSObject) engine.executeScript("window");
            JSObject jsEditor = (JSObject) window.getMember("EDITOR");
            jsEditor.call("setText", text);
        });
    }

    /**
     * Unlike setText, this touches the WebEngine directly, so it must be called on the JavaFX
     * Application thread, as WebEngine requires.
     */
    private String getText() {
        WebEngine engine = webView.getEngine();
        JSObject window = (JSObject) engine.executeScript("window");
        JSObject jsEditor = (JSObject) window.getMember("EDITOR");
        return (String)jsEditor.call("getText");
    }

    private static String prepareResources() throws IOException, URISyntaxException {
        try {
            // Files go to a jsoneditor folder that this process makes under java.io.tmpdir, open to
            // this user alone, and are overwritten each time an editor is created.
            if (tmpdir == null) {
                // The directory is created lazily, once per JVM, on the first editor, and later
                // editors reuse it.
                tmpdir = Files.createTempDirectory("jsoneditor");
            }

            Path jsonEditorCssPath = tmpdir.resolve("jsoneditor.css");
            Path jsonEditorJsPath = tmpdir.resolve("jsoneditor.js");
            Path resizeObserverJsPath = tmpdir.resolve("resize-observer.js");
            Path jsonEditorHtmlPath = tmpdir.resolve("jsoneditor.html");

            tmpdir.toFile().mkdirs();
            copyResource("jsoneditor.css", jsonEditorCssPath);
            copyResource("jsoneditor.js", jsonEditorJsPath);
            copyResource("resize-observer.js", resizeObserverJsPath);
            // The img subfolder is created by copyResource, which makes the parent directories of
            // its target.
            copyResource("img/jsoneditor-icons.svg", tmpdir.resolve("img/jsoneditor-icons.svg"));

            String html = readResource("jsoneditor.vm");
            String jsonEditorCssContent = new String(Files.readAllBytes(jsonEditorCssPath), StandardCharsets.UTF_8);
            html = html.replaceAll("\\$\\{jsonEditorCssContent}", Matcher.quoteReplacement(jsonEditorCssContent));
            html = html.replaceAll("\\$\\{jsonEditorJsPath}", String.format("file://%s", jsonEditorJsPath.toString().replaceAll("\\\\", "/")));
            html = html.replaceAll("\\$\\{resizeObserverJsPath}", String.format("file://%s", resizeObserverJsPath.toString().replaceAll("\\\\", "/")));

            try (FileWriter writer = new FileWriter(jsonEditorHtmlPath.toFile(), StandardCharsets.UTF_8)) {
                writer.write(html);
            }

            return html;
        } catch (Throwable t) {
            logger.error("Failed prepare resources", t);
            // The failure is logged and rethrown, so the editor's constructor fails with it.
            throw t;

        }
    }

    /**
     * The name is resolved relative to JsonEditor's package. All bytes are collected before UTF-8
     * decoding, so a multi-byte character split across buffer reads still decodes correctly.
     */
    private static String readResource(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        try (InputStream in = JsonEditor.class.getResourceAsStream(name)) {
            int rd = 0;
            while ((rd = in.read(buffer, 0, buffer.length)) != -1) {
                bytes.write(buffer, 0, rd);
            }
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static void copyResource(String name, Path out) throws IOException {
        out.getParent().toFile().mkdirs();
        try (InputStream in = JsonEditor.class.getResourceAsStream(name);
             OutputStream ofs = new FileOutputStream(out.toFile())) {
            copyResource(in, ofs);
        }
    }

    /**
     * Neither stream is closed here; the caller's try-with-resources closes both.
     */
    private static void copyResource(InputStream in, OutputStream out) throws IOException {
        int size = 1024;
        byte[] buffer = new byte[size];
        int rd;
        while ((rd = in.read(buffer, 0, size)) != -1) {
            out.write(buffer, 0, rd);
        }
    }

    /**
     * Blocks in showAndWait until the window closes and then reads the text from the page. Text is
     * returned however the window was closed.
     */
    public static String show(String json, int width, int height, String title) throws IOException, URISyntaxException {

        WebView web = new WebView();

        Stage stage = new Stage();
        stage.setScene(new Scene(web));
        stage.setWidth(width);
        stage.setHeight(height);
        stage.setTitle(title);

        JsonEditor editor = new JsonEditor(json, web, null);

        stage.showAndWait();

        return editor.getText();
    }

    public static Optional<String> showAsDialog(String json, int width, int height, String title) throws IOException, URISyntaxException {

        WebView web = new WebView();
        // The filter consumes every Enter key event during capture, so Enter never reaches the
        // dialog's default OK button.
        web.addEventFilter(KeyEvent.ANY, event -> {
            if (event.getCode() == KeyCode.ENTER) {
                event.consume();
            }
        });
        JsonEditor editor = new JsonEditor(json, web, null);

        DialogPane pane = new DialogPane();
        pane.setContent(web);
        pane.getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        pane.setMinSize(width, height);

        Dialog<String> dialog = new Dialog<>();
        dialog.setTitle(title);
        dialog.setDialogPane(pane);
        // Only OK yields the editor text. Any other button gives null, which makes showAndWait
        // return an empty Optional.
        dialog.setResultConverter(pressed -> {
            return pressed != null && pressed == ButtonType.OK ? editor.getText() : null;
        });
        dialog.resizableProperty().setValue(true);

        return dialog.showAndWait();
    }

    /**
     * Exposed to page script under the name jsonEditorEventHandler, and forwards each text change
     * to the consumer when one was given.
     */
    public class JsonEditorEventHandler {
        public void onTextChanged(String text) {
            if(onTextChanged != null){
                onTextChanged.accept(text);
            }
        }
    }

    public class DebugConsole {
        public void println(String text) {
            System.out.println(text);
        }
    }

    /**
     * After release, webView is null, so setText and getText must not be called again.
     */
    public void release() {
        webView.getEngine().getLoadWorker().cancel();
        webView = null;

    }
}
