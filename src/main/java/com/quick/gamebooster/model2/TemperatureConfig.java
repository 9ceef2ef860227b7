/*
 * Holds a temperature int, zero by default, set through a setter that returns this.
 */
package com.quick.gamebooster.model2;

public class TemperatureConfig {
    public int temperature = 0;

    public TemperatureConfig setTemperature(int value) {
        this.temperature = value;
        return this;
    }
}
