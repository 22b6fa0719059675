/*
 * Handles family message type 44 with the inherited save-and-broadcast behaviour.
 */
package com.cymetro.wankasportwristlet.XMPP.listener.msg;

class ProcessFamilyMsg44 extends ProcessFamilyMsg{
    ProcessFamilyMsg44(){
        super(44);
    }
}
