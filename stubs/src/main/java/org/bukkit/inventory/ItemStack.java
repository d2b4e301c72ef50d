/*
 * Stand-in for the game server API's ItemStack (not the real one): an amount of an item id with
 * its data value.
 */
package org.bukkit.inventory;

public class ItemStack {
	private final int type;
	private final int amount;
	private final Byte data;

	public ItemStack(int type, int amount, short damage, Byte data) {
		this.type = type;
		this.amount = amount;
		this.data = data;
	}

	@Override
	public String toString() {
		return amount + " x " + type + ":" + data;
	}
}
