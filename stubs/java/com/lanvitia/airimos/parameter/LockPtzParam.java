// Stand-in for the lanvitia airimos LockPtzParam: a type only, the app never builds one.
package com.lanvitia.airimos.parameter;

public class LockPtzParam {
}
