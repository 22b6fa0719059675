package com.cymetro.wankasportwristlet.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class AmountAndTimeAccumulator {

    private int amountMax;
    private int timeMax;
    AtomicInteger amount;
    private Timer timer;
    private MyTask myTask;

    public AmountAndTimeAccumulator(int amountMax, int timeMax, Timer timer) {
        super();
        this.amountMax = amountMax;
        this.timeMax = timeMax;
        this.timer = timer;
        amount = new AtomicInteger(0);
    }

    public synchronized void add(int num) {
        if (amount.get() == 0 && num > 0) {
            myTask = new MyTask();
            timer.schedule(myTask, timeMax);
        }
        // The test is strictly greater: with amountMax 10, add(4) then add(7) reaches 11 and
        // flushes at once, while a total of exactly 10 waits for the timer.
        if (amount.addAndGet(num) > amountMax) {
            toDo();
        }
        L.p("数量+时间累加器：", amount.get());

    }

    protected synchronized void toDo() {
        amount.set(0);
        if (myTask != null)
            myTask.cancel();
    }

    class MyTask extends TimerTask {

        @Override
        public void run() {
            synchronized (AmountAndTimeAccumulator.this) {
                if (myTask != this)
                    return;
                myTask = null;
                toDo();
            }
        }

    }

}
