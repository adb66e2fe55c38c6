/*
 * Receives update outcomes: a failure reason, the check result, the update's file and address, and
 * download success.
 */
package com.norrovo.versionupdater.callback;

import com.norrovo.versionupdater.UpdateErrors;

import java.io.File;

public interface Callback {
    void onFailure(UpdateErrors error);

    void onUpdateChecked(boolean hasUpdate);

    void onHasUpdate(File file,String url);

    void onDownloadSuccess();
}
