// Stand-in for the lanvitia airimos PtzCommandParam: a type only, the app never builds one.
package com.lanvitia.airimos.parameter;

public class PtzCommandParam {
}
