/*
 * Type 15: subtracts one from the circle's user count, then broadcasts a refresh.
 */
package com.cymetro.wankasportwristlet.XMPP.listener.msg;

class ProcessGroupMsg15 extends ProcessGroupMsg {
    ProcessGroupMsg15() {
        super(15, -1, true);
    }
}
