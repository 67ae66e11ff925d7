/*
 * Opens the desktop file manager at a file's folder on a new thread, so the AWT Desktop call never
 * blocks the caller.
 */
package com.dorlavik.javafx.utils;

import java.awt.Desktop;
import java.nio.file.Path;

import org.apache.log4j.Logger;

public class FxTools {
    private static Logger logger = Logger.getLogger(FxTools.class);

    /**
     * Shows the folder that holds the file in the desktop's file manager, off the FX thread.
     */
    public static void browseFileDirectory(Path file) {
        new Thread(() -> {
            try {
                Desktop desktop = Desktop.getDesktop();
                // Without support for selecting the file, its parent folder is opened;
                // toAbsolutePath gives a bare file name a parent, and any failure is only logged.
                if (desktop.isSupported(Desktop.Action.BROWSE_FILE_DIR)) {
                    desktop.browseFileDirectory(file.toFile());
                } else {
                    desktop.open(file.toAbsolutePath().getParent().toFile());
                }
            } catch (Throwable t) {
                logger.error(String.format("Failed show folder of %s", file), t);
            }
        }).start();
    }
}
