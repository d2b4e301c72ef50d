/*
 * Stand-in for the game server API's PlayerInventory (not the real one): keeps and prints the
 * items given.
 */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerInventory {
	private final String owner;
	private final List<ItemStack> items = new ArrayList<ItemStack>();

	public PlayerInventory(String owner) {
		this.owner = owner;
	}

	/**
	 * Everything fits: the map of what did not is always empty.
	 */
	public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
		for (ItemStack stack : stacks) {
			items.add(stack);
			System.out.println(owner + " was given " + stack);
		}
		return new HashMap<Integer, ItemStack>();
	}

	public List<ItemStack> getItems() {
		return items;
	}
}
