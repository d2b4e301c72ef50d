/*
 * Stand-in for the game server API's CommandSender (not the real one).
 */
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
