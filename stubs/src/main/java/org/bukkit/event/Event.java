/*
 * Stand-in for the game server API's Event of the old event API (not the real one): each event
 * has a Type, by which listeners are registered, and hands itself to the listener's method.
 */
package org.bukkit.event;

public abstract class Event {
	public enum Type {
		PLAYER_JOIN, PLAYER_CHAT, PLAYER_INTERACT, PLAYER_PICKUP_ITEM, PLAYER_DROP_ITEM, BLOCK_BREAK, BLOCK_PLACE
	}

	public enum Priority {
		High
	}

	private final Type type;
	private boolean cancelled;

	protected Event(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public abstract void callOn(Listener listener);
}
