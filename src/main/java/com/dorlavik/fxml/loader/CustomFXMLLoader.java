package com.dorlavik.fxml.loader;

import java.io.IOException;

import javafx.fxml.FXMLLoader;

/**
 * Loads the FXML view named after a class, beside it, into an element that is both the view's
 * fx:root and its controller.
 */
public class CustomFXMLLoader {

    public static void loadElement(Object element) throws IOException {
        loadElement(element, element.getClass());
    }

    public static void loadElement(Object element, Class<?> cls) throws IOException {
        FXMLLoader loader = new FXMLLoader(cls.getResource(cls.getSimpleName() + ".fxml"));
        loader.setRoot(element);
        loader.setController(element);
        loader.load();
    }
}
