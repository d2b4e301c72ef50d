/*
 * Stand-in for the game server API's PlayerChatEvent (not the real one).
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class PlayerChatEvent extends PlayerEvent {
	private final String message;

	public PlayerChatEvent(Player player, String message) {
		super(Type.PLAYER_CHAT, player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void callOn(Listener listener) {
		((PlayerListener) listener).onPlayerChat(this);
	}
}
