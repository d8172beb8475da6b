// Stand-in for Bukkit 1.12's PlayerInventory.
package org.bukkit.inventory;

public interface PlayerInventory {
	ItemStack getItemInMainHand();
	void setItemInMainHand(ItemStack item);
}
