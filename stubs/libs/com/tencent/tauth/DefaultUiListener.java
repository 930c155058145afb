/*
 * Stand-in for the Tencent QQ Open SDK: an IUiListener whose callbacks all do nothing, so a
 * subclass overrides only the ones it needs.
 */
package com.tencent.tauth;

public class DefaultUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onWarning(int code) {
    }
}
