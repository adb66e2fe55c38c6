/*
 * Stand-in for the record-view library (com.devlomi.record_view), which no registry serves.
 */
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
