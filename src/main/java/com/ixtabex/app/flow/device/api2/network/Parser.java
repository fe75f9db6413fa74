/*
 * Turns a raw text reply from the device into a typed value; NetworkService calls it only for
 * non-null replies.
 */
package com.ixtabex.app.flow.device.api2.network;

public interface Parser<T> {
  T parse(String body);
}
