// Stand-in for the Facebook SDK's GraphResponse: the answer of a GraphRequest of the stand-in.
package com.facebook;

import org.json.JSONObject;

/**
 * Offers no getJSONObject or getError.
 */
public final class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }
}
