/*
 * Handles family message type 45 with the inherited save-and-broadcast behaviour.
 */
package com.cymetro.wankasportwristlet.XMPP.listener.msg;

class ProcessFamilyMsg45 extends ProcessFamilyMsg{
    ProcessFamilyMsg45(){
        super(45);
    }
}
