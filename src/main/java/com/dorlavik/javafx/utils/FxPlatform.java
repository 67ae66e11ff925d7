package com.dorlavik.javafx.utils;

import javafx.application.Platform;

public class FxPlatform {

    /**
     * Runs at once when called on the FX thread, else later on it.
     */
    public static void RunFxThread(Runnable runnable) {
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }
}
