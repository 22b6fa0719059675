/*
 * Type 16: subtracts one from the activity's user count, then broadcasts a refresh.
 */
package com.cymetro.wankasportwristlet.XMPP.listener.msg;

class ProcessGroupMsg16 extends ProcessGroupMsg {
    ProcessGroupMsg16() {
        super(16, -1, false);
    }
}
