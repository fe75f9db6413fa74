// Stand-in for the brand cloud (the firmware hub that net/ApiService talks to): the data it keeps.
// Holds the firmware files, the device catalog with logos, the registered push tokens and the
// uploaded statistics files, as given by the seeding calls and by the clients.
package com.ixtabex.stub.cloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public final class CloudStore {

    /** One firmware file of a model (SKU) and hardware version; version is the packed code (2.5.7 = 205007). */
    public static final class Firmware {
        public final String sku;
        public final String deviceVersion;
        public final int version;
        public final byte[] bytes;
        public final String description;

        Firmware(String sku, String deviceVersion, int version, byte[] bytes, String description) {
            this.sku = sku;
            this.deviceVersion = deviceVersion;
            this.version = version;
            this.bytes = bytes.clone();
            this.description = description;
        }

        /** CRC32 as lowercase hex without leading zeros, as the client prints its own ("%8x", trimmed). */
        public String crc32() {
            CRC32 crc = new CRC32();
            crc.update(bytes, 0, bytes.length);
            return Long.toHexString(crc.getValue());
        }
    }

    /** One catalog entry; lastChangedAt is in epoch seconds. logo may be null (then it is not served). */
    public static final class Device {
        public final String sku;
        public final String name;
        public final int brandId;
        public final int projectId;
        public final String projectName;
        public final Map<String, String> translations;
        public final byte[] logo;
        public final int lastChangedAt;

        Device(String sku, String name, int brandId, int projectId, String projectName,
               Map<String, String> translations, byte[] logo, int lastChangedAt) {
            this.sku = sku;
            this.name = name;
            this.brandId = brandId;
            this.projectId = projectId;
            this.projectName = projectName;
            this.translations = Collections.unmodifiableMap(new LinkedHashMap<>(translations));
            this.logo = logo == null ? null : logo.clone();
            this.lastChangedAt = lastChangedAt;
        }
    }

    public static final class TokenRegistration {
        public final int id;
        public final String token;
        public final String deviceId;
        public final int typeId;
        public final String vendorId;

        TokenRegistration(int id, String token, String deviceId, int typeId, String vendorId) {
            this.id = id;
            this.token = token;
            this.deviceId = deviceId;
            this.typeId = typeId;
            this.vendorId = vendorId;
        }
    }

    public static final class StatisticUpload {
        public final int id;
        public final String sku;
        public final String token;
        public final String serialNumber;
        public final String fileName;
        public final byte[] bytes;
        /** Where the file was written, or null when the store keeps files in memory only. */
        public final File file;

        StatisticUpload(int id, String sku, String token, String serialNumber, String fileName, byte[] bytes, File file) {
            this.id = id;
            this.sku = sku;
            this.token = token;
            this.serialNumber = serialNumber;
            this.fileName = fileName;
            this.bytes = bytes;
            this.file = file;
        }
    }

    private final List<Firmware> firmwares = new ArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, TokenRegistration> tokens = new LinkedHashMap<>();
    private final List<StatisticUpload> statistics = new ArrayList<>();
    private final File statisticsDir;
    private int lastChangedAt = 0;
    private int nextTokenId = 1;
    private int nextStatisticId = 1;

    /** statisticsDir: folder for uploaded statistics files, or null to keep them in memory only. */
    public CloudStore(File statisticsDir) {
        this.statisticsDir = statisticsDir;
    }

    /** A firmware with the same SKU, hardware version and version code replaces the earlier one. */
    public synchronized Firmware addFirmware(String sku, String deviceVersion, int version, byte[] bytes, String description) {
        Firmware firmware = new Firmware(sku, deviceVersion, version, bytes, description);
        Firmware old = findFirmware(sku, version, deviceVersion);
        if (old != null) firmwares.remove(old);
        firmwares.add(firmware);
        return firmware;
    }

    /** The newest firmware for this SKU and hardware version, or null. */
    public synchronized Firmware latestFirmware(String sku, String deviceVersion) {
        Firmware latest = null;
        for (Firmware f : firmwares) {
            if (f.sku.equals(sku) && f.deviceVersion.equals(deviceVersion)
                    && (latest == null || f.version > latest.version)) {
                latest = f;
            }
        }
        return latest;
    }

    public synchronized Firmware findFirmware(String sku, int version, String deviceVersion) {
        for (Firmware f : firmwares) {
            if (f.sku.equals(sku) && f.version == version && f.deviceVersion.equals(deviceVersion)) return f;
        }
        return null;
    }

    /**
     * Adds or changes (same SKU) a catalog entry. lastChangedAt <= 0 stamps it now (epoch seconds),
     * later than every earlier stamp, so a client that asks "since" its newest stamp gets it.
     */
    public synchronized Device addDevice(String sku, String name, int brandId, int projectId, String projectName,
                                         Map<String, String> translations, byte[] logo, int lastChangedAt) {
        int stamp = lastChangedAt > 0 ? lastChangedAt
                : Math.max((int) (System.currentTimeMillis() / 1000L), this.lastChangedAt + 1);
        this.lastChangedAt = Math.max(this.lastChangedAt, stamp);
        Device device = new Device(sku, name, brandId, projectId, projectName, translations, logo, stamp);
        devices.remove(sku);
        devices.put(sku, device);
        return device;
    }

    /** Entries changed after offsetTimestamp, oldest change first. */
    public synchronized List<Device> devicesChangedAfter(int offsetTimestamp) {
        List<Device> result = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.lastChangedAt > offsetTimestamp) result.add(d);
        }
        result.sort((a, b) -> Integer.compare(a.lastChangedAt, b.lastChangedAt));
        return result;
    }

    public synchronized Device device(String sku) {
        return devices.get(sku);
    }

    /** A phone (deviceId) registering again gets its token replaced and keeps its id. */
    public synchronized TokenRegistration registerToken(String token, String deviceId, int typeId, String vendorId) {
        TokenRegistration old = tokens.get(deviceId);
        int id = old != null ? old.id : nextTokenId++;
        TokenRegistration registration = new TokenRegistration(id, token, deviceId, typeId, vendorId);
        tokens.put(deviceId, registration);
        return registration;
    }

    public synchronized List<TokenRegistration> tokens() {
        return new ArrayList<>(tokens.values());
    }

    public synchronized StatisticUpload addStatistic(String sku, String token, String serialNumber,
                                                     String fileName, byte[] bytes) throws IOException {
        int id = nextStatisticId++;
        File file = null;
        if (statisticsDir != null) {
            if (!statisticsDir.isDirectory() && !statisticsDir.mkdirs()) {
                throw new IOException("Cannot create " + statisticsDir);
            }
            file = new File(statisticsDir, id + "_" + new File(fileName).getName());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
        }
        StatisticUpload upload = new StatisticUpload(id, sku, token, serialNumber, fileName, bytes, file);
        statistics.add(upload);
        return upload;
    }

    public synchronized List<StatisticUpload> statistics() {
        return new ArrayList<>(statistics);
    }
}
