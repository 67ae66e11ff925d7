/*
 * A JavaFX double spinner factory whose converter writes numbers with US symbols and at most ten
 * fraction digits, so 1.5 shows as "1.5" even under a German default locale, and 2.0 shows as "2".
 */
package com.dorlavik.javafx.spinner;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javafx.scene.control.SpinnerValueFactory;
import javafx.util.StringConverter;

/**
 * Clamped double steps, written with a '.' whatever the default locale, so Double.parseDouble reads
 * the text back.
 */
public class DoubleSpinnerValueFactory extends SpinnerValueFactory.DoubleSpinnerValueFactory {

    public DoubleSpinnerValueFactory(double min, double max, double initialValue, double amountToStepBy) {
        super(min, max, initialValue, amountToStepBy);
        DecimalFormat format = new DecimalFormat("0.##########", new DecimalFormatSymbols(Locale.US));
        setConverter(new StringConverter<Double>() {
            @Override
            public String toString(Double value) {
                return value == null ? "" : format.format(value);
            }

            @Override
            public Double fromString(String text) {
                // Trims and parses with Double.parseDouble, so text with a comma decimal or blank
                // text throws NumberFormatException.
                return Double.parseDouble(text.trim());
            }
        });
    }
}
