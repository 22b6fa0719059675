/*
 * Describes a numeric index sequence: start and end index, a zero-padding flag, an initial value
 * for each index and a step size. It holds values only; the code that generates the sequence reads
 * them through the getters.
 */
package com.cymetro.wankasportwristlet.entity;

import java.io.Serializable;

/**
 * 返回数据下标或者内容数字的相关信息
 *
 *
 */
public class NumberEntity implements Serializable {
    /**从哪个下标开始*/
    private int startNumber = 0;
    /**停在哪个下标*/
    private int endNumber = 0;
    /**是否根据实际的长度来增加或者减少多个0：对于下标0002的情况，False情况表示为2，Ture的情况下为0002*/
    private boolean addZoo = true;
    /**对于每个下标来说初始的值为多少，初始值*/
    private int initValue = 0;
    /**跳跃的步伐*/
    private int interval = 1;


    /**
     * Leaves the field defaults: start, end and initial value 0, padding on and a step of 1.
     */
    public NumberEntity() {
    }

    /**
     * The step is not taken here and stays at 1.
     */
    public NumberEntity(int startNumber, int endNumber, boolean addZoo,
                        int initValue
    ) {
        this.startNumber = startNumber;
        this.endNumber = endNumber;
        this.addZoo = addZoo;
        this.initValue = initValue;
    }

    public NumberEntity(int startNumber, int endNumber, boolean addZoo,
                        int initValue, int interval) {
        this.startNumber = startNumber;
        this.endNumber = endNumber;
        this.addZoo = addZoo;
        this.initValue = initValue;
        this.interval = interval;
    }

    public int getStartNumber() {
        return startNumber;
    }

    public void setStartNumber(int startNumber) {
        this.startNumber = startNumber;
    }

    public int getEndNumber() {
        return endNumber;
    }

    public void setEndNumber(int endNumber) {
        this.endNumber = endNumber;
    }

    public boolean isAddZoo() {
        return addZoo;
    }

    public void setAddZoo(boolean addZoo) {
        this.addZoo = addZoo;
    }

    public int getInitValue() {
        return initValue;
    }

    public void setInitValue(int initValue) {
        this.initValue = initValue;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
