// Stand-in for the lanvitia airimos OnQueryResourceListener: result of queryResource (errCode 0 = OK).
package com.lanvitia.airimos.listener;

import java.util.List;

public interface OnQueryResourceListener {
    void onQueryResourceResult(long errCode, String errDesc, List<String> cameraCodes);
}
