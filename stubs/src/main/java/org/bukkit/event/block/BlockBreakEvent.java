/*
 * Stand-in for the game server API's BlockBreakEvent (not the real one): only the player who acts.
 */
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;

public class BlockBreakEvent extends PlayerEvent {
	public BlockBreakEvent(Player player) {
		super(Type.BLOCK_BREAK, player);
	}

	@Override
	public void callOn(Listener listener) {
		((BlockListener) listener).onBlockBreak(this);
	}
}
