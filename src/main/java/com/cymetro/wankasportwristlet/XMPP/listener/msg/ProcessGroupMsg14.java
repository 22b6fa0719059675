/*
 * Type 14: adds one to the activity's user count, then broadcasts a refresh.
 */
package com.cymetro.wankasportwristlet.XMPP.listener.msg;

class ProcessGroupMsg14 extends ProcessGroupMsg {
    ProcessGroupMsg14() {
        super(14, 1, false);
    }
}
