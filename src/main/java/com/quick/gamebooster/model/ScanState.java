/*
 * Scan progress holder: an atomic running flag that threads can test and set, plus a status text.
 */
package com.quick.gamebooster.model;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScanState
{
	public AtomicBoolean running = new AtomicBoolean(false);
	public String text = "";
}
