// Stand-in for the lanvitia airimos StreamParam: a type only, the app never builds one.
package com.lanvitia.airimos.parameter;

public class StreamParam {
}
