/*
 * Holds the static Parser instances that turn device response bodies into values: a status flag,
 * raw text, device info, JSON sub-objects, and filtered lists of remote folders and files. All of
 * them are built once in the static initializer. The three list parsers share getFileList to pull
 * the "filelist" array and the shared dateFormat to turn date strings into epoch milliseconds. The
 * JSON sub-object parsers log any exception and return null. The list parsers log and return
 * whatever was collected before the failure, so one malformed entry cuts the list short instead of
 * failing it.
 */
package com.ixtabex.app.flow.device.api2.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtabex.app.flow.device.api2.model.RemoteFile;
import com.ixtabex.app.flow.device.api2.model.RemoteFolder;
import com.ixtabex.app.util.AppLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class RemoteParsers {
    static final Parser<Boolean> statusParser;

    public static final Parser<String> rawStringParser;

    public static final Parser<DeviceInfo> responseParser;
    static final Parser<List<RemoteFolder>> folderListParser;
    static final Parser<List<RemoteFile>> fileListParser;
    static final Parser<List<RemoteFile>> sttFileListParser;
    static final Parser<JsonObject> parametersParser;
    static final Parser<JsonObject> eventParser;

    /**
     * Shared by all three list parsers; pattern "dd.MM.yy HH:mm", e.g. "05.03.21 14:07". A
     * ParseException from a bad date is caught by the calling parser and ends its loop.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm" ,Locale.US);

    /**
     * Rejects a missing or empty response body.
     */
    static void checkNotEmpty(String body) {
        if (body == null || body.isEmpty()) throw new IllegalStateException("empty response body");
    }

    /**
     * True only for a single, non-hidden path component: ".x", "a/b" and "a\\b" are all rejected
     * before a name is later joined to a local folder.
     */
    private static boolean isPlainName(String name) {
        return !name.startsWith(".") && !name.contains("/") && !name.contains("\\");
    }

    /**
     * Throws if the body is not a JSON object, which the callers catch. If the "filelist" key is
     * absent the result is null, and iterating it throws inside the callers' try.
     */
    private static JsonArray getFileList(String response) {
        return new JsonParser().parse(response)
                .getAsJsonObject()
                .getAsJsonArray("filelist");
    }

    static {
        // Any body other than exactly "fail" counts as success, including an empty one.
        statusParser = s -> !s.equals("fail");
        rawStringParser = IdentityParser.INSTANCE;
        responseParser = DeviceInfo::parse;

        parametersParser = s -> {
            try {
                JsonObject requestJson = new JsonParser().parse(s).getAsJsonObject();
                // The lowercase key is checked first, so it wins when a body carries both
                // spellings.
                if (requestJson.has("parameters"))
                    return requestJson.getAsJsonObject("parameters");
                else
                    return requestJson.getAsJsonObject("Parameters");
            } catch (Exception e) {
                AppLogger.YKN.logException(e);
                return null;
            }
        };

        eventParser = s -> {
            try {
                return new JsonParser().parse(s).getAsJsonObject().getAsJsonObject("Event");
            } catch (Exception e) {
                AppLogger.YKN.logException(e);
                return null;
            }
        };

        folderListParser = s -> {
            List<RemoteFolder> result = new ArrayList<>();
            try {
                for (JsonElement element : getFileList(s)) {
                    JsonObject object = element.getAsJsonObject();

                    if (object.has("folder")) {
                        String folder = object.get("folder").getAsString();
                        // Keeps only "img_" plus exactly four digits, e.g. "img_0042"; entries
                        // without a "folder" key (plain files) are skipped. A matching folder with
                        // no "date" throws and ends the listing.
                        if (folder.matches("img_\\d{4}")) {
                            String date = object.get("date").getAsString();
                            long timeMillis = dateFormat.parse(date).getTime();
                            result.add(new RemoteFolder(folder, timeMillis));
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.YKN.logException(e);
            }

            return result;
        };

        fileListParser = s -> {
            List<RemoteFile> result = new ArrayList<>();
            try {
                JsonArray filelist = getFileList(s);
                for (int i = 0; i < filelist.size(); i++) {
                    JsonObject obj = filelist.get(i).getAsJsonObject();
                    // Unlike sttFileListParser there is no has("file") check, so an entry without
                    // "file" throws here and stops the whole list.
                    String name = obj.get("file").getAsString();
                    long size = obj.get("size").getAsLong();

                    // Requires a plain name ending in .avi, .mp4 or .jpg; e.g. "clip.mp4" is kept,
                    // but with size 0 it is still dropped below.
                    boolean nameSuites = isPlainName(name) &&
                            (name.endsWith(".avi") || name.endsWith(".mp4") || name.endsWith(".jpg"));

                    if (nameSuites && size != 0) {
                        String date = obj.get("date").getAsString();
                        long timeMillis = dateFormat.parse(date).getTime();
                        result.add(new RemoteFile(name, timeMillis, size));
                    }
                }
            } catch (Exception e) {
                AppLogger.YKN.logException(e);
            }

            return result;
        };

        sttFileListParser = s -> {
            List<RemoteFile> result = new ArrayList<>();
            try {
                JsonArray filelist = getFileList(s);
                for (int i = 0; i < filelist.size(); i++) {
                    JsonObject obj = filelist.get(i).getAsJsonObject();

                    // Skipping entries without "file" lets folder entries in the same array pass
                    // without ending the loop.
                    if (obj.has("file")) {
                        String name = obj.get("file").getAsString();
                        long size = obj.get("size").getAsLong();
                        boolean nameSuites = isPlainName(name) &&
                                name.endsWith(".stt");

                        if (nameSuites && size != 0) {
                            String date = obj.get("date").getAsString();
                            long timeMillis = dateFormat.parse(date).getTime();
                            result.add(new RemoteFile(name, timeMillis, size));
                        }
                    }

                }
            } catch (Exception e) {
                AppLogger.YKN.logException(e);
            }

            return result;
        };
    }
}
