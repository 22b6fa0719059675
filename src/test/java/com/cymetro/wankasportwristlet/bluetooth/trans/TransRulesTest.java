package com.cymetro.wankasportwristlet.bluetooth.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cymetro.wankasportwristlet.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** The send queues' rules that the band's jobs rest on: clearing one data type, and blocks' headers. */
@RunWith(AppTestRunner.class)
public class TransRulesTest {

    /** A queue that only records what it would write. */
    static class Recorder extends TransQueue {
        final List<TransUnit> sent = new ArrayList<TransUnit>();

        @Override
        protected void sendUnit(TransUnit unit) {
            sent.add(unit);
        }
    }

    @Test
    public void clearingOneDataTypeKeepsAnAckWaitingForAnotherType() {
        Recorder queue = new Recorder();
        TransPacket last = new TransPacket((short) 1, (short) 2, (short) 0x69, (short) 1, 1, new byte[16]);
        queue.putForSend(last);
        TransPacket ack = new TransPacket((short) 1, (short) 5, (short) 5, (short) 0, 0, new byte[16]);
        queue.putForImediateSend(ack);
        assertEquals(1, queue.sent.size());

        // the block's last packet is out: its type's leftovers go, the ack for the band's sport block stays
        queue.chearByDataType(0x69, 1);
        queue.setLastSendFinish(true);
        queue.checkAndSendNext();
        assertEquals(2, queue.sent.size());
        assertSame(ack, queue.sent.get(1));
    }

    @Test
    public void aMailAlertBlockDeclaresTheSixteenBytesItCarries() {
        TransBlock block = new TransBlock((short) 2, (short) 0x71, new byte[16]);
        block.setProduct_id((short) 1);
        List<TransUnit> packets = block.toSubUnits();
        assertEquals(2, packets.size());
        TransPacket.DataHead head = ((TransPacket) packets.get(0)).getDataHead();
        assertEquals(16, head.getLeftPayloadSize());
        assertEquals(1, head.getData_item_num());
    }
}
