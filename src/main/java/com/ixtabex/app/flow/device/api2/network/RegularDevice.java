/*
 * Builds and represents a connected device over one NetworkClient. RegularDeviceBuilder.create
 * queries device info and parameters, each with one retry, and checks the status port. On any
 * failure it closes the client and returns null. build then wraps the client in a new
 * NetworkService that the device shares with its cleaner, its session and every component it hands
 * out. reset clears the cleaner's listeners and stops the session.
 */
package com.ixtabex.app.flow.device.api2.network;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixtabex.app.flow.device.api2.Device;
import com.ixtabex.app.flow.device.api2.DeviceEventSource;
import com.ixtabex.app.flow.device.api2.DeviceFileSystem;
import com.ixtabex.app.flow.device.api2.DeviceSession;
import com.ixtabex.app.flow.device.api2.DeviceStatus;
import com.ixtabex.app.flow.device.api2.FirmwareUpdater;
import com.ixtabex.app.flow.device.api2.NetworkClient;
import com.ixtabex.app.flow.device.api2.RemoteFileService;
import com.ixtabex.app.flow.device.api2.Translator;
import com.ixtabex.app.flow.device.api2.model.SoftVersion;
import com.ixtabex.app.flow.viewfinder.parameter.ParameterValidator;
import com.ixtabex.app.util.AppLogger;

import java.util.List;

public final class RegularDevice implements Device {
    private final NetworkService networkService;
    private final DeviceInfo info;

    private FirmwareUpdater firmwareUpdater;
    private DeviceEventSource cleaner;

    private SessionImpl component;

    /**
     * Private, so a device exists only after the builder's checks have passed.
     */
    private RegularDevice(ParameterValidator parameterValidator, NetworkClient client, DeviceInfo info, JsonObject infoJson) {
        this.networkService = new NetworkService(client);
        this.info = info;
        cleaner = new CleanerImpl(networkService);
        component = new SessionImpl(parameterValidator, info, infoJson, networkService);
    }

    public static final class RegularDeviceBuilder {
        public final DeviceInfo info;
        public final JsonObject parameters;
        private NetworkClient client;

        private RegularDeviceBuilder(DeviceInfo info, JsonObject parameters, NetworkClient client) {
            this.info = info;
            this.parameters = parameters;
            this.client = client;
        }

        public static RegularDeviceBuilder create(NetworkClient client) {
            // This NetworkService serves only the handshake; build creates another one around the
            // same client.
            NetworkService networkService = new NetworkService(client);
            DeviceInfo info = networkService.sendCommandWithRetry(CommandSource.getDeviceInfo(), RemoteParsers.responseParser, true);

            // Checking the interrupt flag lets a caller cancel creation by interrupting this
            // thread, which closes the client and returns null.
            if (info == null || Thread.currentThread().isInterrupted()) {
                AppLogger.YKN_CNCT.debug("RegularDevice - deviceInfo is null");

                client.close();

                return null;
            }

            AppLogger.YKN_CNCT.debug("RegularDevice - deviceInfo is parsed " + info.toString());

            JsonObject parameters = networkService.sendCommandWithRetry(CommandSource.getParams(), RemoteParsers.parametersParser, true);
            // Runs even if the parameters query failed, because all three results are checked
            // together below.
            boolean isAvailable = networkService.isAvailable();

            if (parameters == null || Thread.currentThread().isInterrupted() || !isAvailable) {
                AppLogger.YKN_CNCT.debug("RegularDevice - parameters are null");

                client.close();

                return null;
            }

            AppLogger.YKN_CNCT.debug("RegularDevice - parameters are parsed " + parameters);

            return new RegularDeviceBuilder(info, parameters, client);
        }

        public NetworkClient getClient() {
            return client;
        }

        public RegularDevice build(Context applicationContext) {
            if (client == null) throw new IllegalStateException("NetworkClient should be provided");

            return new RegularDevice(new ParameterValidator(applicationContext), client, info, parameters);
        }

    }

    @Override
    public void reset() {
        cleaner.clearListeners();
        component.stop();
    }

    @Override
    public FirmwareUpdater getFirmwareUpdater() {
        if (firmwareUpdater == null) {
            // Cached so that isRunning and cancel reach the same updater across calls; a per-chunk
            // ACK is required when info.hasNoParameters() is true.
            firmwareUpdater = new FirmwareUpdaterImpl(networkService, info.hasNoParameters());
        }

        return firmwareUpdater;
    }

    @Override
    public DeviceEventSource getCleaner() {
        return cleaner;
    }

    @Override
    public RemoteFileService getSettings() {
        // Each call builds a new component, and all of them share networkService.
        return new StatisticFileClient(networkService);
    }

    @Override
    public DeviceStatus getStatus() {
        return new StatusImpl(networkService, component);
    }

    @Override
    public DeviceFileSystem getFileSystem() {
        // Receives info.hasParameters(), the opposite flag to the one given to the firmware
        // updater.
        return new FileTransferClient(networkService, info.hasParameters());
    }

    @Override
    public Translator getTranslator() {
        return new TranslatorImpl(networkService);
    }

    @Override
    public String getHardwareVersion() {
        return info.getHardwareVersion();
    }

    @Override
    public String getSerialNumber() {
        return info.getSerialNumber();
    }

    @Override
    public String getSku() {
        return info.getSku();
    }

    @Override
    public SoftVersion getSoftwareVersion() {
        return info.getSoftwareVersion();
    }

    /**
     * Returns the JSON held by DeviceInfo, not the parameters object fetched by create.
     */
    public JsonObject getInfoJson(){
        return info.getParameters();
    }

    public List<String> getNames(){
        return info.getCommands();
    }

    @Override
    public DeviceSession getSession() {
        return component;
    }

    public DeviceInfo getInfo() {
        return info;
    }

}
