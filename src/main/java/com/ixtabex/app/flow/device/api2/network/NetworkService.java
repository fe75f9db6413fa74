package com.ixtabex.app.flow.device.api2.network;

import com.ixtabex.app.flow.device.api2.NetworkClient;
import com.ixtabex.app.util.AppLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Low-level network service that works on device's plain-text-protocol
 */
public final class NetworkService implements NetworkClient.MessageListener {

    /**
     * Static, so requests from every NetworkService are serialised, including two instances
     * wrapping one client.
     */
    private static final Object lock = new Object();

    private final NetworkClient client;

    private final Map<String, Set<ResultCallback>> listeners;

    NetworkService(NetworkClient client) {
        AppLogger.YKN_CNCT.debug("NetworkService is created");
        this.client = client;
        listeners = new HashMap<>();
    }

    /**
     * Utility method, sends request to the device and checks status code
     *
     * @param command
     * @return
     */
    public boolean queryBoolean(String command) {
        // Never retried; no response, an I/O error or an unparsed status all give false.
        Boolean status = sendCommandWithRetry(command, RemoteParsers.statusParser, false);
        return status != null ? status : false;
    }

    void unregister(String command, ResultCallback listener) {
        Set<ResultCallback> listeners = this.listeners.get(command);

        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    NetworkClient.OutputChannel getOutputChannel() {
        return client.getOutputChannel();
    }

    boolean isAvailable() {
        return queryBoolean(CommandSource.setStatusPort(client.getCode()));
    }

    /**
     * Sends the command, repeating it once if it fails and a retry is requested
     *
     * @param command
     * @param parser
     * @param <T>
     * @return
     */
    public <T> T sendCommandWithRetry(String command, Parser<T> parser, boolean needRetry) {
        T result = null;
        String response = null;
        try {
            // The first request and the retry both hold the lock, so no other command can slip in
            // between them.
            synchronized (lock) {
                response = client.request(command, true);

                // Retries once on no response or the literal "fail". A second "fail" still goes to
                // the parser.
                if (needRetry && (response == null || response.equals("fail"))) {
                    AppLogger.YKN.error("got fail - try to resend request");
                    response = client.request(command, true);
                    if (response != null)
                        AppLogger.YKN_CNCT.debug("Success after one failed syncCommand");
                }
            }
        } catch (IOException ex) {
            AppLogger.YKN.logException(ex);
        }

        // With no response, an IOException, or a null parser, the result is null.
        if (response != null && parser != null) {
            result = parser.parse(response);
            AppLogger.YKN.error("parsed " + (result == null ? "is null" : "is not null"));
        }

        return result;

    }

    public NetworkClient.InputChannel getInputChannel() {
        return client.getInputChannel();
    }

    /**
     * Factory method for parser creation in relation to given command
     *
     * @param command
     * @return
     */
    private static Parser<?> parserFor(String command) {
        // Only parameters and events have subscription parsers; responses to any other command are
        // dropped in onMessage.
        Parser<?> parser = null;

        if (CommandSource.getParams().equals(command)) {
            parser = RemoteParsers.parametersParser;
        } else if(CommandSource.events().equals(command)) {
            parser = RemoteParsers.eventParser;
        }
        return parser;
    }

    /**
     * Utility method with single responsibility: execute given command and return parsed response
     *
     * @param command String representation of device's plain-text-protocol command
     * @return Data-class containing information about new parameter value
     */
    public <T> T sendCommand(String command, Parser<T> parser) {
        T result = null;
        String response = null;
        try {
            synchronized (lock) {
                // Single attempt, with false as the isClient flag.
                response = client.request(command, false);
            }
        } catch (IOException ex) {
            AppLogger.YKN.logException(ex);
        }

        if (response != null && parser != null) {
            result = parser.parse(response);
            AppLogger.YKN.error("parsed " + (result == null ? "is null" : "is not null"));
        }

        return result;
    }

    /**
     * Subscribes for responses on this command's requests
     *
     * @param command
     * @param listener
     */
    void subscribe(String command, ResultCallback listener) {
        // Listeners are grouped per command; adding the same callback twice keeps one entry.
        Set<ResultCallback> listeners = this.listeners.get(command);

        if (listeners == null) {
            listeners = new HashSet<>();
            this.listeners.put(command, listeners);
        }

        listeners.add(listener);

        // Re-registers this service with the client on every subscribe.
        client.setListener(this);
    }

    /**
     * Implementation of {@link NetworkClient.MessageListener} interface method.
     * Parses incoming responses for subscriptions
     *
     * @param command
     * @param response
     */
    @Override
    public void onMessage(String command, String response) {
        Set<ResultCallback> listeners = this.listeners.get(command);

        if (listeners != null) {
            Parser<?> parser = parserFor(command);

            if (parser != null) {
                Object object = parser.parse(response);

                // Responses that parse to null are dropped and reach no listener.
                if (object != null) {
                    for (ResultCallback listener : listeners) {
                        listener.onResult(object);
                    }
                }
            }
        }
    }

    public void close() {
        // Subscriptions are dropped before the client closes, so no callback runs on a closed
        // connection.
        listeners.clear();
        client.close();
    }

    interface ResultCallback {
        void onResult(Object object);
    }

}
