package com.dorlavik.cv.monitor.model;

/**
 * An object of the model that a control container can be bound to.
 */
public interface IIdentifiable {
}
