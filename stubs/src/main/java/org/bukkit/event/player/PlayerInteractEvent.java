/*
 * Stand-in for the game server API's PlayerInteractEvent (not the real one).
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class PlayerInteractEvent extends PlayerEvent {
	public PlayerInteractEvent(Player player) {
		super(Type.PLAYER_INTERACT, player);
	}

	@Override
	public void callOn(Listener listener) {
		((PlayerListener) listener).onPlayerInteract(this);
	}
}
