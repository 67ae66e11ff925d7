package com.dorlavik.javafx;

import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

public class PaneHelper {

    /**
     * Anchors the node to all four edges of its AnchorPane.
     */
    public static void setAnchorZero(Node node) {
        AnchorPane.setTopAnchor(node, 0.0);
        AnchorPane.setRightAnchor(node, 0.0);
        AnchorPane.setBottomAnchor(node, 0.0);
        AnchorPane.setLeftAnchor(node, 0.0);
    }
}
