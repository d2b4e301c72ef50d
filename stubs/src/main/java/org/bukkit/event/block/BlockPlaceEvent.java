/*
 * Stand-in for the game server API's BlockPlaceEvent (not the real one): only the player who acts.
 */
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;

public class BlockPlaceEvent extends PlayerEvent {
	public BlockPlaceEvent(Player player) {
		super(Type.BLOCK_PLACE, player);
	}

	@Override
	public void callOn(Listener listener) {
		((BlockListener) listener).onBlockPlace(this);
	}
}
