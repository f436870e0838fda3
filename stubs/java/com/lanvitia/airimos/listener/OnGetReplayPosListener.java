// Stand-in for the lanvitia airimos OnGetReplayPosListener: a type only, the app never takes this result.
package com.lanvitia.airimos.listener;

public interface OnGetReplayPosListener {
}
