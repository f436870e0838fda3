// Stand-in for the lanvitia airimos OnQueryPresetListener: a type only, the app never takes this result.
package com.lanvitia.airimos.listener;

public interface OnQueryPresetListener {
}
