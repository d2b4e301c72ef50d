/*
 * Stand-in for the game server API's PlayerPickupItemEvent (not the real one).
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class PlayerPickupItemEvent extends PlayerEvent {
	public PlayerPickupItemEvent(Player player) {
		super(Type.PLAYER_PICKUP_ITEM, player);
	}

	@Override
	public void callOn(Listener listener) {
		((PlayerListener) listener).onPlayerPickupItem(this);
	}
}
