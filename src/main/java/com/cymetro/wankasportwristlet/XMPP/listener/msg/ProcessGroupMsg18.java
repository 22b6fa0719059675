/*
 * Type 18: subtracts one from the circle's user count, then broadcasts a refresh.
 */
package com.cymetro.wankasportwristlet.XMPP.listener.msg;

class ProcessGroupMsg18 extends ProcessGroupMsg {
    ProcessGroupMsg18() {
        super(18, -1, true);
    }
}
