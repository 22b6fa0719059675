package com.cymetro.wankasportwristlet.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-thread Handler that holds messages back while its screen is paused: each message that
 * storeMessage accepts is kept and handed to processMessage on onResume.
 */
public abstract class PauseHandler extends Handler {

    protected final List<Message> messageQueueBuffer = new ArrayList<Message>();

    private boolean paused;

    public PauseHandler() {
        super(Looper.getMainLooper());
    }

    public final void onResume() {
        paused = false;
        while (!messageQueueBuffer.isEmpty()) {
            sendMessage(messageQueueBuffer.remove(0));
        }
    }

    public final void onPause() {
        paused = true;
    }

    /** While paused: whether to keep message for onResume (it may also prune the buffer). */
    protected abstract boolean storeMessage(Message message);

    protected abstract void processMessage(Message message);

    @Override
    public final void handleMessage(Message msg) {
        if (paused) {
            if (storeMessage(msg)) {
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                messageQueueBuffer.add(copy);
            }
        } else {
            processMessage(msg);
        }
    }
}
