// Stand-in for a Bukkit 1.12 server's player, who is also the inventory of its main hand.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player, PlayerInventory {
	public final List<String> messages = new ArrayList<>();
	public final List<Sound> sounds = new ArrayList<>();
	public final Set<String> permissions = new HashSet<>();
	public boolean op, sneaking;
	private final String name;
	private final Location location;
	private int level;
	private ItemStack hand = new ItemStack(Material.AIR);

	StandInPlayer(String name, int level, Location location) {
		this.name = name;
		this.level = level;
		this.location = location;
	}

	public void sendMessage(String message) { messages.add(message); }
	public boolean isOp() { return op; }
	public boolean hasPermission(String name) { return op || permissions.contains(name); }
	public String getDisplayName() { return name; }
	public PlayerInventory getInventory() { return this; }
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public Location getLocation() { return location; }
	public boolean isSneaking() { return sneaking; }
	/**
	 * Records only the sound; location, volume and pitch are ignored.
	 */
	public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound); }
	public ItemStack getItemInMainHand() { return hand; }
	/**
	 * Keeps null as given, where Bukkit leaves an empty hand.
	 */
	public void setItemInMainHand(ItemStack item) { hand = item; }
}
