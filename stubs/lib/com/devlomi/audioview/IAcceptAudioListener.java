/*
 * Stand-in for the audioview library (com.devlomi.audioview), which no registry serves.
 */
package com.devlomi.audioview;

public interface IAcceptAudioListener {
    void onAccept();
}
