/*
 * Stand-in for the Vault plug-in's Permission service (not the real one): groups and permission
 * nodes kept in memory by player name, each change printed. Every player starts in the group
 * "default".
 */
package net.milkbowl.vault.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class Permission {
	private final Map<String, Set<String>> nodes = new HashMap<String, Set<String>>();
	private final Map<String, List<String>> groups = new HashMap<String, List<String>>();

	public boolean has(Player player, String node) {
		return has(player.getLocation().getWorld(), player.getName(), node);
	}

	/**
	 * This stub ignores the world argument, so a node holds in every world. Real Vault passes the
	 * world to the permission plug-in, which may grant nodes per world.
	 */
	public boolean has(World world, String player, String node) {
		return nodes.containsKey(player) && nodes.get(player).contains(node);
	}

	public boolean playerAdd(Player player, String node) {
		if (!nodes.containsKey(player.getName())) {
			nodes.put(player.getName(), new HashSet<String>());
		}
		System.out.println(player.getName() + " was given the permission " + node);
		return nodes.get(player.getName()).add(node);
	}

	public boolean playerRemove(Player player, String node) {
		System.out.println(player.getName() + " lost the permission " + node);
		return nodes.containsKey(player.getName()) && nodes.get(player.getName()).remove(node);
	}

	public String getPrimaryGroup(Player player) {
		List<String> of = groupsOf(player);
		return of.isEmpty() ? null : of.get(0);
	}

	public boolean playerAddGroup(Player player, String group) {
		System.out.println(player.getName() + " was added to the group " + group);
		return groupsOf(player).add(group);
	}

	public boolean playerRemoveGroup(Player player, String group) {
		System.out.println(player.getName() + " was removed from the group " + group);
		return groupsOf(player).remove(group);
	}

	/**
	 * The player's groups, the primary one first.
	 */
	public List<String> groupsOf(Player player) {
		if (!groups.containsKey(player.getName())) {
			groups.put(player.getName(), new ArrayList<String>(Arrays.asList("default")));
		}
		return groups.get(player.getName());
	}
}
