/*
 * Type 13: adds one to the circle's user count, then broadcasts a refresh.
 */
package com.cymetro.wankasportwristlet.XMPP.listener.msg;

class ProcessGroupMsg13 extends ProcessGroupMsg {
    ProcessGroupMsg13() {
        super(13, 1 ,true);
    }
}
