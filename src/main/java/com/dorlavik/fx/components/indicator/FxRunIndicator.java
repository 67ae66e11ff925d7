/*
 * Shows a progress panel while one or more named tasks are running, and hides it when none are.
 * Each running task is recorded by its status text in a shared set. Starting a task adds its entry
 * and finishing removes it, and each change recomputes visibility from whether the set is empty.
 * progress wraps a CompletableFuture so that its entry is added at once and removed after the
 * future completes, with the panel kept up for a minimum display time.
 */
package com.dorlavik.fx.components.indicator;

import com.dorlavik.fxml.loader.CustomFXMLLoader;
import com.dorlavik.javafx.utils.FxPlatform;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicReference;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;

import org.apache.log4j.Logger;

/**
 * Indicator panel of running process
 *
 */
public class FxRunIndicator extends HBox {

    private final Logger logger = Logger.getLogger(FxRunIndicator.class);

    /**
     * Status strings are the keys, so two tasks started with equal text share one entry, and the
     * first of them to finish removes it for both.
     */
    private Set<String> flags = Collections.synchronizedSet(new HashSet<>());

    @FXML
    private ProgressIndicator progressIndicator;

    @FXML
    private Label labelStatusLine;

    public FxRunIndicator() {
        try {
            // If loading fails, the error is logged and construction still completes.
            CustomFXMLLoader.loadElement(this, FxRunIndicator.class);

            setVisible(false);
        } catch (Throwable t) {
            logger.error("Failed create instance of FxRunIndicator", t);
        }
    }

    public <T> CompletableFuture<T> progress(CompletableFuture<T> task, String status) {
        return progress(task, status, 500);
    }

    public <T> CompletableFuture<T> progress(CompletableFuture<T> task,
                                             String status,
                                             long minimumDisplayDuration) {
        AtomicReference<Long> startProgressTimeStamp = new AtomicReference<>(System.currentTimeMillis());
        startRunningProcess(status);

        Runnable waitAndFinishRunningProcess = () -> {
            long totalDisplayDuration = System.currentTimeMillis() - startProgressTimeStamp.get();
            long minimumSleep = 0;
            // For example, with the default 500 ms and a task that ends after 120 ms, sleepFor is
            // 380. If the task ends after 800 ms, sleepFor is max(0, -300) = 0 and no sleep
            // happens.
            long sleepFor = Math.max(minimumSleep, minimumDisplayDuration - totalDisplayDuration);
            if (sleepFor > 0) {
                try {
                    Thread.sleep(sleepFor);
                } catch (Throwable e) { }
            }
            finishRunningProcess(status);
        };

        return task.whenComplete((v, t) -> {
            // The wait runs on a new thread so it never delays the completing thread, and the
            // returned future completes without waiting for the panel to hide.
            new Thread(waitAndFinishRunningProcess).start();
            if (t != null) {
                throw new CompletionException(t);
            }
        } );
    }

    public void setText(String title) {
        labelStatusLine.setText(title);
    }

    public void startRunningProcess(String status) {
        FxPlatform.RunFxThread(() -> {
            logger.debug(String.format("Start running process indicator: %s", status));
            labelStatusLine.setText(status);

            flags.add(status);
            setVisible(isProcessRunning());
        });
    }

    public void finishRunningProcess(String status) {
        FxPlatform.RunFxThread(() -> {
            logger.debug(String.format("Stop running process indicator: %s", status));
            flags.remove(status);

            setVisible(isProcessRunning());
            // After a removal the label shows one of the remaining statuses, picked in set
            // iteration order. If none remain, the old text stays but the panel is hidden.
            flags.stream().findFirst().ifPresent(text -> {
                labelStatusLine.setText(text );
            });
        });
    }

    public void finishRunningAllProcess() {
        FxPlatform.RunFxThread(() -> {
            flags.clear();
            setVisible(isProcessRunning());
        });
    }

    private boolean isProcessRunning() {
        return flags.size() > 0;
    }
}
