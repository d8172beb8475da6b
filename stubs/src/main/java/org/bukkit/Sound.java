// Stand-in for Bukkit 1.12's Sound.
package org.bukkit;

public enum Sound { BLOCK_CHORUS_FLOWER_DEATH, BLOCK_CHORUS_FLOWER_GROW, BLOCK_REDSTONE_TORCH_BURNOUT, ENTITY_ITEM_PICKUP }
