/*
 * Holds a whitelist type; the no-argument constructor sets TYPE_ONE, value 1, in place of the 0
 * initializer, and the other constructor stores any int without checking it.
 */
package com.quick.gamebooster.model2;

public class WhitelistConfig {
    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;


    private int whitelistType = 0;
    public WhitelistConfig() {
        whitelistType = TYPE_ONE;
    }
    public WhitelistConfig(int whitelistType) {
       this.whitelistType = whitelistType;
    }
    public int getwhitelisttype(){
       return whitelistType;
    }
}
