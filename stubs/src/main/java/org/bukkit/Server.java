// Stand-in for Bukkit 1.12's Server.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	Logger getLogger();
	PluginManager getPluginManager();
	BukkitScheduler getScheduler();
	Collection<? extends Player> getOnlinePlayers();
}
