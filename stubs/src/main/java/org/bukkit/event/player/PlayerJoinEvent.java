/*
 * Stand-in for the game server API's PlayerJoinEvent (not the real one).
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class PlayerJoinEvent extends PlayerEvent {
	public PlayerJoinEvent(Player player) {
		super(Type.PLAYER_JOIN, player);
	}

	@Override
	public void callOn(Listener listener) {
		((PlayerListener) listener).onPlayerJoin(this);
	}
}
