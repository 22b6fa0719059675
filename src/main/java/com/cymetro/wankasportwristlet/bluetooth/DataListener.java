package com.cymetro.wankasportwristlet.bluetooth;

import android.os.Message;

/** Receives the result of a request or a setting change as a Message. */
public interface DataListener {
    void resultBack(Message msg);
}
