/*
 * Stand-in for the game server API's PlayerDropItemEvent (not the real one).
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class PlayerDropItemEvent extends PlayerEvent {
	public PlayerDropItemEvent(Player player) {
		super(Type.PLAYER_DROP_ITEM, player);
	}

	@Override
	public void callOn(Listener listener) {
		((PlayerListener) listener).onPlayerDropItem(this);
	}
}
