/*
 * Serializable traffic row with uid, pid, package name and label; the byte counters and ids all
 * start at zero.
 */
package com.quick.gamebooster.model;

import java.io.Serializable;

public class NetworkUsage implements Serializable{
    public long rxBytes = 0;
    public long txBytes = 0;
    public long totalBytes=0;
    public int uid = 0;
    public int pid = 0;
    public String packageName;
    public String label;
}
