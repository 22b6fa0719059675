/*
 * Type 19: subtracts one from the activity's user count, then broadcasts a refresh.
 */
package com.cymetro.wankasportwristlet.XMPP.listener.msg;

class ProcessGroupMsg19 extends ProcessGroupMsg {
    ProcessGroupMsg19() {
        super(19, -1, false);
    }
}
