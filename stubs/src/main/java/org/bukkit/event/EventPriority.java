/*
 * Stand-in for the game server API's EventPriority (not the real one).
 */
package org.bukkit.event;

public enum EventPriority {
	NORMAL
}
