// Stand-in for the lanvitia airimos QueryPresetParam: a type only, the app never builds one.
package com.lanvitia.airimos.parameter;

public class QueryPresetParam {
}
