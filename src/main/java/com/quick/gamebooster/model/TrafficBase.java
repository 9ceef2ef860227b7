/*
 * Empty abstract supertype that both AppTrafficItem and TrafficEntry extend.
 */
package com.quick.gamebooster.model;

public abstract class TrafficBase
{
}
