// Stand-in for the Facebook SDK login (needs the SDK set up with an app id).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
