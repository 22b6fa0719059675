/*
 * Handles family message type 41 with the inherited save-and-broadcast behaviour.
 */
package com.cymetro.wankasportwristlet.XMPP.listener.msg;

class ProcessFamilyMsg41 extends ProcessFamilyMsg{
    ProcessFamilyMsg41(){
        super(41);
    }
}
