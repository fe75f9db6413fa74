/*
 * Returns a response body unchanged after RemoteParsers.checkNotEmpty has checked it; one shared
 * INSTANCE serves all callers.
 */
package com.ixtabex.app.flow.device.api2.network;

public final class IdentityParser implements Parser<String> {

  private IdentityParser() {
  }

  @Override
  public String parse(String body) {
    RemoteParsers.checkNotEmpty(body);
    return body;
  }

  public static final IdentityParser INSTANCE = new IdentityParser();

}
