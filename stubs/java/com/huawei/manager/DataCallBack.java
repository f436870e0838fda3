// Stand-in for the Huawei eSDK contact import/export progress callbacks (DataCallBack).
package com.huawei.manager;

public interface DataCallBack {
    interface DataExportCallBack {
        void onExportSuccessful(int exported, int total);
    }

    interface DataImportManagerCallBack {
        /** Reported once the import ends: contacts stored, rows read (both 0 when nothing was stored). */
        void onImportSuccessful(int imported, int total);
    }
}
