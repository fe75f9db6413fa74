/*
 * A text command channel to a device: request sends a command and returns its reply, a
 * MessageListener receives pushed messages, and two stream channels carry raw data.
 */
package com.ixtabex.app.flow.device.api2;

import java.io.IOException;

public interface NetworkClient {

  /**
   * NetworkService passes true when a retry is allowed and false for a single send.
   */
  String request(final String command, final Boolean isClient) throws IOException;

  void close();

  void setListener(MessageListener listener);

  InputChannel getInputChannel();

  int getCode();

  OutputChannel getOutputChannel();

  interface StreamHandle {
    void close();
  }

  interface InputChannel extends StreamHandle {

    void writeLine(String line);

    int read(byte[] buffer, int offset, int length);

  }

  interface OutputChannel extends StreamHandle {

    void write(byte[] buffer, int length);

    String read();

  }

  interface MessageListener {
    void onMessage(final String command, final String result);
  }

}
