// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Built-in bodies: UTF-8 JSON with "content", "extra" and an optional "user".
 */
abstract class JsonMessageContent extends MessageContent {
    protected String content;
    protected String extra;

    JsonMessageContent(String content) {
        this.content = content;
    }

    JsonMessageContent(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            content = json.has("content") ? json.optString("content") : null;
            extra = json.has("extra") ? json.optString("extra") : null;
            if (json.has("user")) {
                setUserInfo(parseJsonToUserInfo(json.getJSONObject("user")));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("content", content);
            json.put("extra", extra);
            json.putOpt("user", getJSONUserInfo());
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
