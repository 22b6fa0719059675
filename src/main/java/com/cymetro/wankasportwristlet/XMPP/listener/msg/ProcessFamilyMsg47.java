/*
 * Handles family message type 47 with the inherited save-and-broadcast behaviour.
 */
package com.cymetro.wankasportwristlet.XMPP.listener.msg;

class ProcessFamilyMsg47 extends ProcessFamilyMsg{
    ProcessFamilyMsg47(){
        super(47);
    }
}
