// Stand-in for the Facebook SDK's GraphResponse (the answer of a stand-in Graph call, see GraphRequest).
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
