/*
 * Shows a two-ended numeric range control: a range slider paired with a lower and an upper
 * spinner, plus a stacked bar histogram that can be drawn behind it. setStructureControl has to
 * run first. It parses the default "lower,upper" pair, builds both spinner value factories and
 * ties each slider end bidirectionally to its spinner, so either widget moves the other. A binding
 * over both slider ends feeds changed(), which formats the pair as text for the event handler. Two
 * side panes are sized from the slider ends to shade the parts of the histogram outside the chosen
 * range.
 */
package com.dorlavik.fx.control;

import com.dorlavik.cv.monitor.model.SimplePrimitive;
import com.dorlavik.cv.monitor.model.worker.control.SControl;
import com.dorlavik.fxml.loader.CustomFXMLLoader;
import com.dorlavik.javafx.PaneHelper;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.TreeMap;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.util.StringConverter;

import net.algart.executors.api.data.SNumbers;

import org.controlsfx.control.RangeSlider;

public class UIValueControlRange extends AnchorPane
    implements UIValueControl, ChangeListener<UIValueControlRange.Range> {

  /**
   * Immutable pair of bounds whose equality compares both bounds as doubles, so an Integer 3 and a
   * Double 3.0 count as equal; the no-argument form gives 0.0 to 1.0.
   */
  static class Range {
    private final Number lower;
    private final Number upper;

    public Range() {
      this.lower = 0.0;
      this.upper = 1.0;
    }

    public Range(final Number lower, final Number upper) {
      this.lower = lower;
      this.upper = upper;
    }

    public Number getLower() {
      return lower;
    }

    public Number getUpper() {
      return upper;
    }

    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }

      if (!(obj instanceof Range)) {
        return false;
      }

      Range rhs = (Range) obj;
      return this.lower.doubleValue() == rhs.lower.doubleValue() && this.upper.doubleValue() == rhs.upper.doubleValue();
    }

    public String toString() {
      return String.format("Range{%.3f; %.3f}", lower.doubleValue(), upper.doubleValue());
    }
  }

  private static final Logger logger = Logger.getLogger(UIValueControlRange.class.getCanonicalName());

  private UIControlEventHandler eventHandler;
  private SControl structureControl;
  /**
   * Held in a field: a binding that nothing references stops listening once it is collected.
   */
  private ObjectBinding<Range> rangeValue;

  @FXML
  private AnchorPane apImageHolder;
  @FXML
  private ImageView ivHist;

  @FXML
  private Pane lBound;
  @FXML
  private Pane rBound;

  @FXML
  private RangeSlider rangeSlider;
  @FXML
  private Spinner<Number> lowerValue;
  @FXML
  private Spinner<Number> upperValue;

  UIValueControlRange() {
    try {
      CustomFXMLLoader.loadElement(this);
    } catch (IOException e) {
      logger.log(Level.SEVERE, "Error during construct range control", e);
    }
  }

  /**
   * Accepts only a string value shaped "lower,upper" and uses it just to space the slider's ticks
   * into four major intervals, e.g. "0,100" gives a tick unit of 25; the slider values and
   * spinners are left unchanged.
   */
  @Override
  public void setProperty(SimplePrimitive property) {
    if (property.getVal() == null) {
      return;
    }

    if (property.getType() == SimplePrimitive.PRIMITIVE_TYPE.STR) {
      String strPair = property.getVal().toString();
      String[] arrPair = strPair.split(",");
      try {
        double lower = Double.parseDouble(arrPair[0]);
        double upper = Double.parseDouble(arrPair[1]);

        rangeSlider.setMajorTickUnit((upper - lower) / 4.0);
        rangeSlider.setShowTickMarks(true);
        rangeSlider.setShowTickLabels(true);

      } catch (NumberFormatException e) {
        logger.log(Level.SEVERE, "Can't parse range from string primitive: " + strPair, e);
      }
    } else {
      logger.log(Level.SEVERE, "Unsupported primitive type for range control: " + property.getType().name());
    }
  }

  @Override
  public Node getNode() {
    return this;
  }

  @Override
  public void setControlEventHandler(UIControlEventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  @Override
  public void setStructureControl(SControl structureControl) {
    this.structureControl = structureControl;
    switch (structureControl.getValueType()) {
      case SCALAR:
      case STRING:
        // Used when the default string is empty: bounds 0 to 1 with step 0.01, and min/max taken
        // from the control unless they are NaN.
        Number lower = 0.0;
        Number upper = 1.0;
        Number tick = 0.01;
        Number min = !Double.isNaN(structureControl.getMin()) ? structureControl.getMin() : 0.0;
        Number max = !Double.isNaN(structureControl.getMax()) ? structureControl.getMax() : 1.0;

        String strPair = structureControl.getDef();
        // The default is parsed as integers first; if both parse, the control works in whole
        // numbers with step 1. Any failure there, including a missing second item, falls through
        // to parsing doubles with step 0.01.
        if (!strPair.isEmpty()) {
          String[] arrPair = strPair.split(",");
          try {
            lower = Integer.parseInt(arrPair[0]);
            upper = Integer.parseInt(arrPair[1]);
            // A NaN limit falls back to the parsed bound, so "2,8" with no limits gives min 2 and
            // max 8; a set limit is truncated by the cast, e.g. 2.7 becomes 2.
            int iMin = !Double.isNaN(structureControl.getMin()) ? (int) structureControl.getMin() : lower.intValue();
            int iMax = !Double.isNaN(structureControl.getMax()) ? (int) structureControl.getMax() : upper.intValue();

            min = iMin;
            max = iMax;
            tick = 1;
          } catch (Throwable ignore) {
            try {
              lower = Double.parseDouble(arrPair[0]);
              upper = Double.parseDouble(arrPair[1]);
              double dMin = !Double.isNaN(structureControl.getMin()) ? structureControl.getMin() : lower.doubleValue();
              double dMax = !Double.isNaN(structureControl.getMax()) ? structureControl.getMax() : upper.doubleValue();

              min = dMin;
              max = dMax;
              tick = 0.01;
            } catch (NumberFormatException e) {
              logger.severe("Can't parse range from string primitive: " + strPair);
              System.err.println("Can't parse range from string primitive: " + strPair);
            }
          }
        }
        // The type of the initial value picks each spinner's mode: an Integer gives whole-number
        // text and int stepping, a Double gives three decimals and double stepping.
        lowerValue.setValueFactory(new NumberSpinnerValueFactory(min, max, lower, tick));
        upperValue.setValueFactory(new NumberSpinnerValueFactory(min, max, upper, tick));
        lowerValue.getValueFactory().setValue(lower);
        upperValue.getValueFactory().setValue(upper);

        rangeSlider.setMin(min.doubleValue());
        rangeSlider.setLowValue(lower.doubleValue());
        rangeSlider.setMax(max.doubleValue());
        rangeSlider.setHighValue(upper.doubleValue());

        // Each bidirectional binding first copies the spinner value into the slider end and then
        // keeps the two in step; moves of the slider write Double values into the spinner factory.
        rangeSlider.lowValueProperty().bindBidirectional(lowerValue.getValueFactory().valueProperty());
        rangeSlider.highValueProperty().bindBidirectional(upperValue.getValueFactory().valueProperty());
        // Registered after the spinner bindings, so changed() reads the spinners' new values.
        rangeValue = Bindings.createObjectBinding(
            () -> new Range(rangeSlider.getLowValue(), rangeSlider.getHighValue()),
            rangeSlider.lowValueProperty(), rangeSlider.highValueProperty());
        rangeValue.addListener(this);

        // The left shade's width is the holder width times the fraction of the axis below the low
        // value, e.g. min 0, max 10, low 2.5 and a 400 px holder give 100 px; it recomputes only
        // when the low value changes.
        lBound.prefWidthProperty().bind(Bindings.createDoubleBinding(
            () -> {
                double chartWidth = apImageHolder.getWidth();
                double axisRange = rangeSlider.getMax() - rangeSlider.getMin();
                double widthFraction = (rangeSlider.getLowValue() - rangeSlider.getMin()) / axisRange;
                return chartWidth * widthFraction;
              },
            rangeSlider.lowValueProperty()
        ));

        // The right shade covers the part above the high value: max 10, high 8 and a 400 px holder
        // give 80 px; it recomputes only when the high value changes.
        rBound.prefWidthProperty().bind(Bindings.createDoubleBinding(
            () -> {
              double chartWidth = apImageHolder.getWidth();
              double axisRange = rangeSlider.getMax() - rangeSlider.getMin();
              double widthFraction = (rangeSlider.getMax() - rangeSlider.getHighValue()) / axisRange;
              return chartWidth * widthFraction;
            },
            rangeSlider.highValueProperty()
        ));

        break;
      // Other value types are only logged, so the slider, spinners and change listener are left
      // unconfigured.
      default:
        logger.severe(String.format("Unsupported spinner data type: '%s', control: '%s'",
            structureControl.getValueType().toString(),
            structureControl.getName()));
        break;
    }
  }

  @Override
  public SControl getStructureControl() {
    return structureControl;
  }

  /**
   * Builds one chart series per block of sNumbers, each a bar per distinct value whose height is
   * how often that exact value occurs in the block.
   */
  @Override
  public void setNumbersData(SNumbers sNumbers) {
    int numberOfSamples = sNumbers.n();
    int sampleLength = sNumbers.getBlockLength();

    DecimalFormat doubleValueFormatter = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.US));
    // Merge function for toMap: a repeated value adds one to its count, so [1.0, 2.0, 1.0] becomes
    // {1.0=2, 2.0=1}.
    BinaryOperator<Long> increment = (existingValue, newValue) -> existingValue + 1L;
    Function<Double, Long> initialCount = d -> 1L;

    ObservableList<XYChart.Series<String, Number>> data = FXCollections.observableArrayList();

    for (int i = 0; i < numberOfSamples; i++) {
      String name = String.format("Sample #%d", i);

      double[] sample = new double[sampleLength];
      sNumbers.getBlockDoubleValues(i, sample);

      // A TreeMap keeps the values in ascending order, so each series lists its bars from smallest
      // to largest value.
      TreeMap<Double, Long> valuesToFrequencies = DoubleStream.of(sample)
          .boxed()
          .collect(
              Collectors.toMap(
              Function.identity(),
              initialCount,
                  increment, TreeMap::new));
      // Category labels show at most three decimals with a US decimal point, e.g. 0.12345 becomes
      // "0.123", so values that round to the same label share a category.
      ObservableList<XYChart.Data<String, Number>> sampleData = valuesToFrequencies.entrySet().stream()
          .map(entry -> new XYChart.Data<String, Number>(doubleValueFormatter.format(entry.getKey()), entry.getValue()))
          .collect(Collectors.toCollection(FXCollections::observableArrayList));

      data.add(new XYChart.Series<String, Number>(name, sampleData));
    }

    // The y axis runs from 0 to the largest count in any series; with no data points it falls back
    // to 0 to 1.
    Range yAxisRange = data
        .stream()
        .flatMap(series -> series.getData().stream())
        .map(dat -> new Range(0L, dat.getYValue().longValue()))
        .reduce((lhs, rhs) -> new Range(
            Math.min(lhs.lower.longValue(), rhs.lower.longValue()),
            Math.max(lhs.upper.longValue(), rhs.upper.longValue())
        ))
        .orElse(new Range(0.0, 1.0));

    // Categories appear in the order they are first met across the series, without repeats.
    ObservableList<String> numberCategories = data
        .stream()
        .flatMap(series -> series.getData().stream())
        .map(XYChart.Data<String, Number>::getXValue)
        .distinct()
        .collect(Collectors.toCollection(FXCollections::observableArrayList));

    final CategoryAxis xAxis = new CategoryAxis(numberCategories);
    // The tick step is a quarter of the y span in whole counts, e.g. a top count of 10 gives a
    // step of 2.
    long amountToStepBy = (yAxisRange.upper.longValue() - yAxisRange.lower.longValue()) / 4;
    final NumberAxis yAxis = new NumberAxis(yAxisRange.lower.doubleValue(), yAxisRange.upper.doubleValue(), amountToStepBy);
    StackedBarChart<String, Number> chart = new StackedBarChart<>(xAxis, yAxis, data, 0.0);
    chart.setLegendVisible(false);

    xAxis.setTickMarkVisible(false);
    yAxis.setTickMarkVisible(false);

    // Index 0 places the chart beneath any children the holder already has.
    apImageHolder.getChildren().add(0, chart);
    PaneHelper.setAnchorZero(chart);
  }

  /**
   * Bound to both slider ends; skips updates where the new range equals the old one numerically.
   */
  @Override
  public void changed(ObservableValue<? extends Range> observableValue, Range oldValue, Range newValue) {
    if (newValue.equals(oldValue)) {
      return;
    }
    // Nothing is sent until a handler has been set.
    if (eventHandler != null) {
      Number lower = lowerValue.valueProperty().get();
      Number upper = upperValue.valueProperty().get();

      // The format follows the spinners' current value types: two Float or two Double values give
      // "%f,%f", e.g. "0.250000,0.750000"; anything else truncates both bounds to ints, e.g.
      // "2,8".
      String strRange = ((lower instanceof Float && upper instanceof Float) ||
          (lower instanceof Double && upper instanceof Double)) ?
          String.format("%f,%f", newValue.getLower().doubleValue(), newValue.getUpper().doubleValue()) :
          String.format("%d,%d", newValue.getLower().intValue(), newValue.getUpper().intValue());
      eventHandler.onValueChange(structureControl, strRange);
    }
  }

  /**
   * Spinner factory for a Number whose text format is fixed by the type of its initial value, with
   * every stepped or typed value clamped to [min, max].
   */
  private static class NumberSpinnerValueFactory extends SpinnerValueFactory<Number> {

    private final Number min;
    private final Number max;
    private final Number initialValue;
    private final Number amountToStepBy;

    private NumberSpinnerValueFactory(Number min, Number max, Number initialValue, Number amountToStepBy) {
      this.min = min;
      this.max = max;
      this.initialValue = initialValue;
      this.amountToStepBy = amountToStepBy;

      // Float or Double initial values are shown as "0.000"-style text; any other type is shown
      // and parsed as an int.
      if ((initialValue instanceof Float) || (initialValue instanceof Double)) {
        setConverter(new StringConverter<Number>() {
          private final DecimalFormat formatter = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

          @Override
          public String toString(Number object) {
            return formatter.format(object.doubleValue());
          }

          @Override
          public Number fromString(String string) {
            // Typed text is clamped, e.g. with max 1.0 typing 5 yields 1.0; text that does not
            // parse throws NumberFormatException.
            return checkValueRange(Double.parseDouble(string));
          }
        });
      } else {
        setConverter(new StringConverter<Number>() {

          public String toString(Number object) {
            return String.valueOf(object.intValue());
          }

          public Number fromString(String string) {
            return checkValueRange(Integer.parseInt(string));
          }
        });
      }

      setValue(initialValue);
    }

    @Override
    public void decrement(int steps) {
      // The branch follows the type of the current value rather than the initial one; e.g. int
      // value 3, step 1, two steps down and min 2 gives 2.
      Number newValue = ((getValue() instanceof Float) || (getValue() instanceof Double)) ?
          checkValueRange(getValue().doubleValue() - steps * amountToStepBy.doubleValue()) :
          checkValueRange(getValue().intValue() - steps * amountToStepBy.intValue());
      setValue(newValue);
    }

    @Override
    public void increment(int steps) {
      Number newValue = ((getValue() instanceof Float) || (getValue() instanceof Double)) ?
          checkValueRange(getValue().doubleValue() + steps * amountToStepBy.doubleValue()) :
          checkValueRange(getValue().intValue() + steps * amountToStepBy.intValue());
      setValue(newValue);
    }

    /**
     * Clamps into the int range of the limits, e.g. min 0, max 10 and 12 gives 10.
     */
    private Integer checkValueRange(int newValue) {
      return Math.min(max.intValue(), Math.max(min.intValue(), newValue));
    }

    private Double checkValueRange(double newValue) {
      return Math.min(max.doubleValue(), Math.max(min.doubleValue(), newValue));
    }
  }
}
