/*
 * Stand-in for the game server API's PlayerListener of the old event API (not the real one).
 */
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {
	public void onPlayerJoin(PlayerJoinEvent event) {
	}

	public void onPlayerChat(PlayerChatEvent event) {
	}

	public void onPlayerInteract(PlayerInteractEvent event) {
	}

	public void onPlayerPickupItem(PlayerPickupItemEvent event) {
	}

	public void onPlayerDropItem(PlayerDropItemEvent event) {
	}
}
