/*
 * Binds one TrafficCounter's per-sample byte deltas to the package they measure.
 */
package com.quick.gamebooster.traffic;

class PackageTrafficStats extends TrafficCounter
{
	String packageName;
	final TrafficManager owner;

	public PackageTrafficStats(TrafficManager owner, String pkg)
	{
		super(owner);
		this.owner = owner;
		packageName = pkg;
	}
}
