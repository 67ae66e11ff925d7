/*
 * Keeps recent file paths in a deque capped at maxCount and turns them into menu items. Adding a
 * path does not touch the menu; buildMenuItems must be called to show the current contents. Every
 * item shares one action handler and stores its Path as user data, so the handler can tell which
 * entry was chosen.
 */
package com.dorlavik.fx.components.menu.recent;

import com.dorlavik.collection.FixedSizeDeque;

import java.nio.file.Path;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

/**
 *  Control history of recent files
 */
public class MenuRecentFiles extends FixedSizeDeque<Path> {

    private final Menu menu;
    private final EventHandler<ActionEvent> onMenuItemAction;

    public MenuRecentFiles(Menu menu, int maxCount, EventHandler<ActionEvent> onMenuItemAction) {
        super(maxCount);

        this.menu = menu;
        this.onMenuItemAction = onMenuItemAction;
    }

    public void buildMenuItems() {
        // The menu is cleared first so that items from an earlier build are replaced, not
        // duplicated.
        menu.getItems().clear();

        // Dynamically create menu item for every recent file
        for (Path path : qeque) {
            MenuItem menuItem = new MenuItem(path.toAbsolutePath().toString());
            menuItem.setUserData(path);
            menuItem.setMnemonicParsing(false); // show the path as is, without mnemonic parsing
            menuItem.setOnAction(onMenuItemAction);
            menu.getItems().add(menuItem);
        }
    }

    public void add(String path) {
        // The string goes through Path.of, which throws InvalidPathException for text that is not
        // a valid path.
        add(Path.of(path));
    }
}
