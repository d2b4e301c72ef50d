/*
 * Stand-in for the game server API's ChatColor (not the real one): the colours the plug-in uses,
 * written as the section sign and a code letter.
 */
package org.bukkit;

public enum ChatColor {
	AQUA('b'), GOLD('6'), GREEN('a'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
