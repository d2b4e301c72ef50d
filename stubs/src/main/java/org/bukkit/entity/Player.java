/*
 * Stand-in for the game server API's Player (not the real one): keeps and prints the messages
 * sent to the player, and the reason when kicked.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
	private final String name;
	private final Server server;
	private final Location location;
	private final PlayerInventory inventory;
	private final List<String> messages = new ArrayList<String>();

	public Player(String name, Server server, Location location) {
		this.name = name;
		this.server = server;
		this.location = location;
		this.inventory = new PlayerInventory(name);
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/**
	 * Kept and printed without colour codes.
	 */
	public void sendMessage(String message) {
		String text = message.replaceAll("\u00A7.", "");
		messages.add(text);
		System.out.println("[" + name + "] " + text);
	}

	public void kickPlayer(String message) {
		messages.add(message);
		server.kick(this, message);
	}

	public List<String> getMessages() {
		return messages;
	}
}
