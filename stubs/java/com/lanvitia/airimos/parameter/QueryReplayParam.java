// Stand-in for the lanvitia airimos QueryReplayParam: a type only, the app never builds one.
package com.lanvitia.airimos.parameter;

public class QueryReplayParam {
}
