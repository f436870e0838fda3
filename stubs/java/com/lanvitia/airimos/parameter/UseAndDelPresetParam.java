// Stand-in for the lanvitia airimos UseAndDelPresetParam: a type only, the app never builds one.
package com.lanvitia.airimos.parameter;

public class UseAndDelPresetParam {
}
