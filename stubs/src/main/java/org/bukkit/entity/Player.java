// Stand-in for Bukkit 1.12's Player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {
	String getDisplayName();
	PlayerInventory getInventory();
	int getLevel();
	void setLevel(int level);
	Location getLocation();
	boolean isSneaking();
	void playSound(Location location, Sound sound, float volume, float pitch);
}
