/*
 * Shows a ControlsFX warning titled "Warning" with the given text, moving the call onto the FX
 * thread when it is made elsewhere.
 */
package com.dorlavik.notifications;

import com.dorlavik.javafx.utils.FxPlatform;

import org.controlsfx.control.Notifications;

public class StareNotification {

    public static void showWarn(String text) {
        FxPlatform.RunFxThread(() -> Notifications.create().title("Warning").text(text).showWarning());
    }
}
