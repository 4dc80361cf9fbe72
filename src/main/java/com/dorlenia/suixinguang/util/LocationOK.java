/*
 * Single-method callback that hands a latitude and longitude, both as doubles, to its implementer.
 */
package com.dorlenia.suixinguang.util;

/**
 * 定位结束回调接口
 */
public interface LocationOK {
    void GetLocationData(double latitude, double longitude);
}
