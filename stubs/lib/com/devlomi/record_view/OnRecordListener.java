/*
 * Stand-in for the record-view library (com.devlomi.record_view), which no registry serves.
 */
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onLessThanSecond();
}
