// Stand-in for Bukkit 1.12's ItemStack.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private ItemMeta meta;

	/** Air has no meta. */
	public ItemStack(Material type) {
		this.type = type;
		if (type != Material.AIR) meta = new Meta();
	}

	public Material getType() { return type; }
	/**
	 * Returns the meta itself, so edits apply at once; Bukkit returns a copy.
	 */
	public ItemMeta getItemMeta() { return meta; }

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta;
		return true;
	}

	private static class Meta implements ItemMeta {
		private String displayName;
		private List<String> lore;

		public String getDisplayName() { return displayName; }
		public void setDisplayName(String name) { displayName = name; }
		public List<String> getLore() { return lore; }
		public void setLore(List<String> lore) { this.lore = lore; }
	}
}
