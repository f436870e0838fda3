package com.evlerex.download;

import java.io.File;

/**
 * Download events. onDownloadStart arrives on the main thread, the others on a background thread.
 */
public interface DownloadListener {
    void onDownloadStart();

    /** Percent done, 0..100; 100 always arrives before onDownloadFinish. */
    void onProgress(int progress);

    void onDownloadFinish(File file);

    /** errCode: the HTTP status, or -1 when there is none. */
    void onFail(String error, int errCode);
}
