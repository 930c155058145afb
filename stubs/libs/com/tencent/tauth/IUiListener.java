/*
 * Stand-in for the Tencent QQ Open SDK: the result listener that the SDK answers through.
 * onWarning is a default method, because some of the app's listeners override it and others do not.
 */
package com.tencent.tauth;

public interface IUiListener {

    /** The request finished; the argument is the answer (a JSON object for login and user info). */
    void onComplete(Object response);

    /** The request failed. */
    void onError(UiError error);

    /** The user or the SDK gave the request up. */
    void onCancel();

    /** A non-fatal notice, for example a missing read permission on a shared file. */
    default void onWarning(int code) {
    }
}
