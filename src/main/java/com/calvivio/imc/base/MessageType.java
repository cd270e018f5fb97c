/*
 * Holds shared integer codes that identify message kinds, currently just page changes.
 */
package com.calvivio.imc.base;

public class MessageType {

	public final static int PAGE_CHANGED = 0;
}
