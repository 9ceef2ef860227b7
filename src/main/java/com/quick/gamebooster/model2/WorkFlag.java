/*
 * Single work flag, set through a setter that returns this.
 */
package com.quick.gamebooster.model2;

public class WorkFlag {
    public boolean work;

    public WorkFlag setWork(boolean flag) {
        this.work = flag;
        return this;
    }
}
