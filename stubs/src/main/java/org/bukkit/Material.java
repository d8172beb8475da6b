// Stand-in for Bukkit 1.12's Material.
package org.bukkit;

public enum Material {
	/**
	 * Only five of Bukkit's materials.
	 */
	AIR(0), GLASS(20), WOOL(35), WALL_SIGN(68), ARROW(262);

	private final int id;

	Material(int id) { this.id = id; }

	public int getId() { return id; }

	public static Material getMaterial(int id) {
		for (Material material : values())
			if (material.id == id) return material;
		return null;
	}
}
