// Stand-in for Bukkit 1.12's Block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
	Material getType();
	int getTypeId();
	byte getData();
	BlockState getState();
	Location getLocation();
	World getWorld();
	boolean setTypeIdAndData(int type, byte data, boolean applyPhysics);
}
