// Stand-in for Bukkit 1.12's PlayerItemHeldEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerItemHeldEvent extends Event {
	public PlayerItemHeldEvent(Player player) { super(player); }
}
