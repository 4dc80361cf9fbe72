/*
 * Callback that reports a load's result code and message to its caller.
 */
package com.dorlenia.suixinguang.dao;

public interface FinishLoading {
    void result(int resultCode, String message);
}
