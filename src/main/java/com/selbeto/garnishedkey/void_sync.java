package com.selbeto.garnishedkey;

/**
 * Callback of every text tool: each request ends in exactly one of the three.
 */
public interface void_sync {
    /**
     * apply in EffectScreensTest reads the result view once this fires.
     */
    void OnSuccess();

    void OnCancel();

    void OnError();
}
