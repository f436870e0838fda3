// Stand-in for the Huawei TUP corporate directory client (corpsdk.CorpManager), whose FTP download is native: no library is loaded, so every download reports failure.
package corpsdk;

import common.CorpManagerNotify;

import object.CorpdirDownloadInfo;

public class CorpManager {
    /** What the native download reports when it cannot run. */
    public static final int RESULT_NO_NATIVE = -1;

    private final CorpManagerNotify notify;

    public CorpManager(CorpManagerNotify notify) {
        this.notify = notify;
    }

    /** The native library is not part of this build: nothing is loaded. */
    public void loadLib() {
    }

    /** Returns the failure code and reports it, as the missing native side cannot download anything. */
    public int tupNetCorpdirDownloadNetAddr(CorpdirDownloadInfo info) {
        if (notify != null) {
            notify.onNetAddressDownLoadResult(RESULT_NO_NATIVE);
        }
        return RESULT_NO_NATIVE;
    }
}
