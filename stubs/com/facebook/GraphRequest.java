// Stand-in for the Facebook SDK's GraphRequest: a plain in-process stand-in for the Graph calls the app makes
// (no network). It keeps the live videos it creates (id, stream URL, description, owner) and answers from them:
//   POST /{user-id}/live_videos          -> creates a live video: {"id", "stream_url"}
//   GET  /{video-id}/?fields=a,b         -> the asked fields of a kept live video (permalink_url, stream_url, status, description)
//   POST {video-id} (description=...)    -> sets the video's description: {"success": true}
//   DELETE /me/permissions/              -> revokes the token: later calls with it fail with code 190
// Errors as the Graph API gives them: 190 (no or revoked token), 100 (unknown object / another user's path),
// 200 (publish_video not granted). The callback runs on the main thread, as in the SDK.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class GraphRequest {
    private static final Map<String, JSONObject> liveVideos = new LinkedHashMap<>();
    private static final Set<String> revokedTokens = new HashSet<>();
    private static long nextId = 1700000000L;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(response);
            }
        });
    }

    /** The live video kept under this id (a copy), or null; for tests. */
    public static synchronized JSONObject getLiveVideo(String id) {
        JSONObject video = liveVideos.get(id);
        try {
            return video == null ? null : new JSONObject(video.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private GraphResponse execute() {
        synchronized (GraphRequest.class) {
            try {
                return answer();
            } catch (JSONException e) {
                return error(-1, e.getMessage());
            }
        }
    }

    private GraphResponse answer() throws JSONException {
        if (accessToken == null || revokedTokens.contains(accessToken.getToken())) {
            return error(190, "Error validating access token: the session is invalid or the user logged out.");
        }
        String path = graphPath;
        String query = "";
        int q = path.indexOf('?');
        if (q >= 0) {
            query = path.substring(q + 1);
            path = path.substring(0, q);
        }
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        if (parts.length > 0 && parts[0].equals("me")) parts[0] = accessToken.getUserId();

        if (parts.length == 2 && parts[1].equals("live_videos") && httpMethod == HttpMethod.POST) {
            if (!parts[0].equals(accessToken.getUserId())) return unsupported();
            if (!accessToken.getPermissions().contains("publish_video")) {
                return error(200, "(#200) Permissions error: publish_video is required.");
            }
            String id = String.valueOf(nextId++);
            JSONObject video = new JSONObject()
                    .put("id", id)
                    .put("owner", parts[0])
                    .put("status", "UNPUBLISHED")
                    .put("stream_url", "rtmp://live-api.facebook.example:80/rtmp/" + id + "?s_ps=1&a=key" + id)
                    .put("permalink_url", "/" + parts[0] + "/videos/" + id + "/");
            liveVideos.put(id, video);
            return ok(new JSONObject().put("id", id).put("stream_url", video.getString("stream_url")));
        }
        if (parts.length == 2 && parts[1].equals("permissions") && httpMethod == HttpMethod.DELETE) {
            if (!parts[0].equals(accessToken.getUserId())) return unsupported();
            revokedTokens.add(accessToken.getToken());
            return ok(new JSONObject().put("success", true));
        }
        if (parts.length == 1) {
            JSONObject video = liveVideos.get(parts[0]);
            if (video == null || !video.getString("owner").equals(accessToken.getUserId())) return unsupported();
            if (httpMethod == HttpMethod.GET) {
                JSONObject answer = new JSONObject().put("id", parts[0]);
                for (String pair : query.split("&")) {
                    if (!pair.startsWith("fields=")) continue;
                    for (String field : pair.substring(7).split(",")) {
                        if (video.has(field)) answer.put(field, video.get(field));
                    }
                }
                return ok(answer);
            }
            if (httpMethod == HttpMethod.POST) {
                if (parameters.containsKey("description")) video.put("description", parameters.getString("description"));
                return ok(new JSONObject().put("success", true));
            }
        }
        return unsupported();
    }

    private GraphResponse unsupported() {
        return error(100, "Unsupported " + httpMethod.name().toLowerCase() + " request: " + graphPath);
    }

    private static GraphResponse ok(JSONObject json) {
        return new GraphResponse(json, null);
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }
}
