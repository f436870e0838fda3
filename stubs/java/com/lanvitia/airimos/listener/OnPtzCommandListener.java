// Stand-in for the lanvitia airimos OnPtzCommandListener: a type only, the app never takes this result.
package com.lanvitia.airimos.listener;

public interface OnPtzCommandListener {
}
