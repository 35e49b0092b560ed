/*
 * Receives an asynchronous result: success with a JSON object, or failure with a message.
 */
package com.quabevik.app;

import org.json.JSONObject;

public interface Callback {
    public void success(JSONObject response);
    public void failure(String failureMessage);
}
