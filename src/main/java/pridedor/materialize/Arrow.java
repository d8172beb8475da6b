/*
 * Runs a spell shop and placement tool: players buy a tagged arrow from a formatted wall sign with
 * experience levels, mark two corners by right- and left-clicking blocks, then sneak and
 * left-click to paste a schematic. State lives in Main's static per-player maps: locations holds
 * the two corners (index 0 from a right-click, index 1 from a left-click), flag marks a player as
 * armed once both are set, and visualization holds the repeating outline task. Arming loads the
 * schematic named in the item lore and starts the outline. A sneaking left-click while armed
 * pastes and clears everything, and switching hotbar slot while armed cancels. Sign placement and
 * breaking handlers guard shop signs behind the materialize.sign permission.
 */
package pridedor.materialize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class Arrow implements Listener {

	/**
	 * Returns the player's two-corner array, or null when no corner has been clicked since the
	 * last clear.
	 */
	protected static Location[] getLocations(Player player) {
		return Main.locations.get(player);
	}

	/**
	 * A missing entry counts as not armed, so callers never unbox a null Boolean.
	 */
	protected static boolean getFlag(Player player) {
		return Main.flag.get(player) == null ? false
				: Main.flag.get(player).booleanValue();
	}

	/**
	 * Merges only the non-null entries of the given array into the stored one, so a right-click
	 * filling index 0 keeps an index 1 set earlier: [null, B] then [A, null] gives [A, B]. A new
	 * two-slot array is made on the first click, and passing the stored array itself returns at
	 * once.
	 */
	private static void setLoc(Player player, Location[] location) {
		Location[] locs = Main.locations.get(player);
		if (locs == location) return;
		if (locs == null) locs = new Location[2];
		if (location[0] != null) locs[0] = location[0];
		if (location[1] != null) locs[1] = location[1];
		Main.locations.put(player, locs);
	}

	@EventHandler
	public void onBlockInteract(PlayerInteractEvent event) {
		Player p = event.getPlayer();
		Block b = event.getClickedBlock();

		// Right-clicks on wall signs go to the shop branch; every other interaction with a clicked
		// block goes to the spell-item branch.
		if (b != null)
			if (b.getType().equals(Material.WALL_SIGN) && event.getAction() == Action.RIGHT_CLICK_BLOCK) {
				Sign sign = (Sign) b.getState();
				// Shop signs are recognised by skipping the two-character colour prefix that
				// onSignPlace adds, and the length checks keep substring(2) in range.
				if (sign.getLine(0).length() > 3
						&& sign.getLine(1).length() > 3	&& sign.getLine(0).substring(2).equals("----*----")
						&& sign.getLine(1).substring(2).equals("Building spell")) {
					// The bought item replaces the main-hand stack, so an empty hand is required
					// to avoid overwriting it.
					if (!event.getPlayer().getInventory().getItemInMainHand().getType().equals(Material.AIR))
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cTo purchase an item you must not hold items!"));
					else {
						// The third sign line, minus its colour prefix, becomes the spell
						// information in the lore. The fourth line must be a plain integer once
						// colour codes are stripped, and it is the price in experience levels.
						String name = sign.getLine(2).substring(2);
						int price = Integer.parseInt(ChatColor.stripColor(sign.getLine(3)));
						int buyerLevel = event.getPlayer().getLevel();

						// Levels equal to the price are enough: level 5 buys a spell priced 5 and
						// leaves the player at level 0.
						if (buyerLevel < price) {
							p.sendMessage(ChatColor.translateAlternateColorCodes('&',"&cYou aren't experienced enough to buy this spell."));
							event.getClickedBlock().getWorld().spawnParticle(Particle.LAVA,
									new Location(event.getClickedBlock().getWorld(),
											event.getPlayer().getLocation().getX(),
											event.getPlayer().getLocation().getY() + 1.35,
											event.getPlayer().getLocation().getZ()),
									10,
									0.1,
									0.1,
									0.1,
									0.1);
							p.playSound(p.getLocation(), Sound.BLOCK_REDSTONE_TORCH_BURNOUT, 1, 1);
						} else {
							ItemStack item = new ItemStack(Material.ARROW);
							List<String> lore = new ArrayList<String>();
							lore.add(ChatColor.translateAlternateColorCodes('&', ""));
							// The spell-item branch matches this exact line with contains, and
							// getSchematic later scans these lines for a '#' followed by word
							// characters, so the text must stay as written.
							lore.add(ChatColor.translateAlternateColorCodes('&', "Item type: Building spell"));
							lore.add(ChatColor.translateAlternateColorCodes('&', "Spell information: " + name));
							lore.add(ChatColor.translateAlternateColorCodes('&', ""));
							lore.add(ChatColor.translateAlternateColorCodes('&', "&7&oRight and left click the desired location then sneak and punch it."));
							ItemMeta meta = item.getItemMeta();
							meta.setLore(lore);
							meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&dBuilding spell"));
							item.setItemMeta(meta);

							p.setLevel(p.getLevel() - price);
							p.getInventory().setItemInMainHand(item);
							event.getClickedBlock().getWorld().spawnParticle(Particle.DRAGON_BREATH,
									new Location(event.getClickedBlock().getWorld(),
											event.getPlayer().getLocation().getX(),
											event.getPlayer().getLocation().getY() + 1.35,
											event.getPlayer().getLocation().getZ()),
									50,
									0.1,
									0.1,
									0.1,
									0.1);
							p.playSound(p.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.5f, 1);
						}
					}
				}
			} else {

				// Starts as an empty list, so when the event has no item or meta and the chain
				// throws, the list is non-null but lacks the marker and nothing happens. getLore
				// itself may return null when the item has no lore, which the next check filters
				// out.
				List<String> lore = new ArrayList<>();
				try {
					lore = event.getItem().getItemMeta().getLore();
				} catch(NullPointerException e) {}

				if (lore != null) {
					// The lore comes from the event item, and the main-hand check ties it to an
					// arrow; both must match.
					if (p.getInventory().getItemInMainHand().getType() == Material.ARROW
							&& lore.contains("Item type: Building spell")) {
						Action action = event.getAction();
						if (action == Action.LEFT_CLICK_BLOCK) {
							// A left-click records corner 1, and setLoc keeps any corner 0 already
							// stored.
							Location[] locations = new Location[2];
							locations[1] = b.getLocation();
							setLoc(p, locations);
							Schematic curr = null;
							// A sneaking left-click while armed is the cast. The flag is cleared
							// first, so a failed load still leaves the player unarmed.
							if (getFlag(p) && p.isSneaking()) {
								Main.flag.remove(p);
								// The file name comes from the '#' tag in the lore and is looked
								// up in the plugin's Schematics folder.
								File file = getSchematic(lore);
								try {
									curr = SchemUtils.loadSchematic(file);
									// The paste uses the world of corner 0 but places at the block
									// just left-clicked, which has also just become corner 1.
									if (curr != null)
										SchemUtils.pasteSchematic(
												Main.locations.get(p)[0].getWorld(),
												b.getLocation(),
												curr,
												p);
									else
										p.sendMessage(ChatColor
												.translateAlternateColorCodes(
														'&',
														"&cThis schematic does not exist!"));
								} catch (IOException e) {}

								// On success the arrow is consumed. When the schematic is missing
								// or an IOException is caught, curr is still null, so the failure
								// effects play and the item is kept.
								if (curr != null) {
									p.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
									p.playSound(p.getLocation(), Sound.BLOCK_CHORUS_FLOWER_DEATH, 0.5f, 1);
									event.getClickedBlock().getWorld().spawnParticle(Particle.END_ROD,
											new Location(event.getClickedBlock().getWorld(),
													event.getClickedBlock().getLocation().getBlockX()-0.5,
													event.getClickedBlock().getLocation().getBlockY()+1.35,
													event.getClickedBlock().getLocation().getBlockZ()+0.5),
											50,
											1,
											1,
											1,
											0.1);
								} else {
									event.getClickedBlock().getWorld().spawnParticle(Particle.LAVA,
											new Location(event.getClickedBlock().getWorld(),
													event.getPlayer().getLocation().getX(),
													event.getPlayer().getLocation().getY() + 1.35,
													event.getPlayer().getLocation().getZ()),
											10,
											0.1,
											0.1,
											0.1,
											0.1);
									p.playSound(p.getLocation(), Sound.BLOCK_REDSTONE_TORCH_BURNOUT, 1, 1);
								}
								// Both corners are dropped after any cast attempt, so the player
								// must mark them again. The outline task sees the missing entry
								// and cancels itself on its next run.
								Main.locations.remove(p);
							} else if (Main.locations.get(p)[0] != null
									&& Main.locations.get(p)[1] != null && !getFlag(p)) {
								// Arms only once both corners exist and the player was not already
								// armed. The same block runs in the right-click branch, so either
								// click order arms.
								Main.flag.put(p, true);
								event.getClickedBlock().getWorld().spawnParticle(Particle.DRAGON_BREATH,
										new Location(event.getClickedBlock().getWorld(),
												event.getPlayer().getLocation().getX(),
												event.getPlayer().getLocation().getY() + 1.35,
												event.getPlayer().getLocation().getZ()),
										50,
										0.1,
										0.1,
										0.1,
										0.1);
								p.playSound(p.getLocation(), Sound.BLOCK_CHORUS_FLOWER_GROW, 0.5f, 1);
								p.sendMessage(ChatColor
										.translateAlternateColorCodes(
												'&',
												"&aYou are ready to unleash the building spell. Simply use the item on the block again."));
								// An IOException only warns and a null result is silent. Either
								// way no outline starts, but the player stays armed.
								File file = getSchematic(lore);
								Schematic schematic = null;
								try {
									schematic = SchemUtils.loadSchematic(file);
								} catch (IOException e) {
									p.sendMessage(ChatColor
											.translateAlternateColorCodes('&',
													"&cThis schematic does not exist!"));
								}
								if (schematic != null) {
									visualize(p, schematic);
								}
							} else {
								// Reached when a corner is still missing, or when the player is
								// already armed but not sneaking.
								p.sendMessage(ChatColor
										.translateAlternateColorCodes('&',
												"&a&oUpon touching the block, you feel strange vibrations."));
							}
						} else if (action == Action.RIGHT_CLICK_BLOCK) {
							// A right-click records corner 0, which anchors the outline and
							// supplies the world used for pasting.
							Location[] locations = new Location[2];
							locations[0] = b.getLocation();
							setLoc(p, locations);
							if (Main.locations.get(p)[0] != null
									&& Main.locations.get(p)[1] != null && !getFlag(p)) {
								Main.flag.put(p, true);
								event.getClickedBlock().getWorld().spawnParticle(Particle.DRAGON_BREATH,
										new Location(event.getClickedBlock().getWorld(),
												event.getPlayer().getLocation().getX(),
												event.getPlayer().getLocation().getY() + 1.35,
												event.getPlayer().getLocation().getZ()),
										50,
										0.1,
										0.1,
										0.1,
										0.1);
								p.playSound(p.getLocation(), Sound.BLOCK_CHORUS_FLOWER_GROW, 0.5f, 1);
								p.sendMessage(ChatColor
										.translateAlternateColorCodes('&',
												"&aYou are ready to unleash the building spell. Simply use the item on the block again."));
								File file = getSchematic(lore);
								Schematic schematic = null;
								try {
									schematic = SchemUtils.loadSchematic(file);
									if (schematic != null) {
										visualize(p, schematic);
									}
								} catch (IOException e) {
									p.sendMessage(ChatColor
											.translateAlternateColorCodes('&',
													"&cThis schematic does not exist!"));
								}
							} else {
								p.sendMessage(ChatColor
										.translateAlternateColorCodes('&',
												"&a&oUpon touching the block, you feel strange vibrations."));
							}
						}
					}
				}
			}
	}

	@EventHandler
	public void onDestroy(BlockBreakEvent e) {
		Player player = e.getPlayer();
		Block block = e.getBlock();
		// Only shop signs, matched the same way as in the shop branch, are protected; other
		// blocks, and players holding materialize.sign, break normally.
		if (block.getType().equals(Material.WALL_SIGN)) {
			Sign sign = (Sign) block.getState();
			if (sign.getLine(0).length() > 3	&& sign.getLine(1).length() > 3
			&& sign.getLine(0).substring(2).equals("----*----")
			&& sign.getLine(1).substring(2).equals("Building spell")
			&& !player.hasPermission("materialize.sign")) {
					e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou don't have permission to break spell signs."));
					e.setCancelled(true);
			}
		}
	}

	@EventHandler
	public void onSlotChange(PlayerItemHeldEvent event) {
		Player p = event.getPlayer();

		// Only an armed player's slot change cancels. Setting a single corner and then switching
		// slots keeps the stored corner.
		if (Main.flag.get(p) != null) {
			if (Main.flag.get(p).booleanValue()) {
				p.playSound(p.getLocation(), Sound.BLOCK_CHORUS_FLOWER_DEATH, 0.5f, 1);
				// Effects play at the centre of corner 0, which is always set while the flag is
				// true because arming requires both corners.
				World world = Main.locations.get(p)[0].getWorld();
				Location location = Main.locations.get(p)[0];
				world.spawnParticle(Particle.DRAGON_BREATH,
						new Location(world, location.getBlockX() + 0.5, location.getBlockY(), location.getBlockZ() + 0.5),
						1000, 0, 0, 0, 1);
				world.spawnParticle(Particle.LAVA,
						new Location(world, location.getBlockX() + 0.5, location.getBlockY(), location.getBlockZ() + 0.5),
						10, 0, 0, 0, 1);
				Main.locations.remove(p);
				// Removing and cancelling together stops the outline at once rather than waiting
				// for the task's own null check.
				if (Main.visualization.get(p) != null) Main.visualization.remove(p).cancel();
				Main.flag.remove(p);
			}
		}
	}

	@EventHandler
	public void onSignPlace(SignChangeEvent e) {
		String lines[] = e.getLines();
		// The exact uncoloured header lines are matched; accepted signs get a two-character
		// colour prefix on each line, which the shop checks skip with substring(2). Lines that
		// already pass those checks are matched too, so only holders of materialize.sign make shops.
		if (lines[0].equals("----*----") && lines[1].equals("Building spell")
				|| lines[0].length() > 3 && lines[1].length() > 3 && lines[0].substring(2).equals("----*----")
				&& lines[1].substring(2).equals("Building spell") && !e.getPlayer().hasPermission("materialize.sign")) {
			// Players without the permission have the whole sign change cancelled. Holders get
			// colour prefixes, yellow on the first, third and fourth lines and italic on the
			// second, which makes each stored line two characters longer.
			if (!e.getPlayer().hasPermission("materialize.sign")) {
					e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou don't have permission to create spell signs."));
					e.setCancelled(true);
			} else {
				StringBuilder builder = new StringBuilder(lines[0]);
				builder.insert(0,ChatColor.translateAlternateColorCodes('&', "&e"));
				lines[0] = builder.toString();
				builder = new StringBuilder(lines[1]);
				builder.insert(0, ChatColor.translateAlternateColorCodes('&', "&o"));
				lines[1] = builder.toString();
				builder = new StringBuilder(lines[2]);
				builder.insert(0, ChatColor.translateAlternateColorCodes('&', "&e"));
				lines[2] = builder.toString();
				builder = new StringBuilder(lines[3]);
				builder.insert(0, ChatColor.translateAlternateColorCodes('&', "&e"));
				lines[3] = builder.toString();
			}
		}
	}

	private void visualize(final Player player, final Schematic schematic) {
		// An earlier arming's outline task may not have run since its selection was cleared.
		if (Main.visualization.get(player) != null) Main.visualization.get(player).cancel();
		Main.visualization.put(player, new BukkitRunnable() {
			public void run() {
				// The task stops itself once a cast or a slot change clears the corners.
				if (Main.locations.get(player) == null) { cancel(); return; }
				short length=schematic.getLenght();
				short width=schematic.getWidth();
				short height=schematic.getHeight();
				World world=Main.locations.get(player)[0].getWorld();
				Location loc1 = Main.locations.get(player)[0];
				Location loc2 = Main.locations.get(player)[1];
				// The schematic box is centred on corner 0 in X and Z and rises from it in Y. For
				// example, corner 0 at x=10 with width 5 gives width/2=2, so X runs 8 to 12, and
				// height 4 from y=64 gives Y 64 to 68.
				int startX=Math.min(loc1.getBlockX()-width/2,loc1.getBlockX()+width/2), startY=Math.min(loc1.getBlockY(),loc1.getBlockY()+height), startZ=Math.min(loc1.getBlockZ()-length/2,loc1.getBlockZ()+length/2), endX=Math.max(loc1.getBlockX()-width/2,loc1.getBlockX()+width/2), endY=Math.max(loc1.getBlockY(),loc1.getBlockY()+height), endZ=Math.max(loc1.getBlockZ()-length/2,loc1.getBlockZ()+length/2);
				// The selection cube spans both corners whichever order they were clicked in:
				// corners (3,66,2) and (0,64,0) give X 0..3, Y 64..66, Z 0..2.
				int startCubeX=Math.min(loc1.getBlockX(),loc2.getBlockX()), startCubeY=Math.min(loc1.getBlockY(), loc2.getBlockY()), startCubeZ=Math.min(loc1.getBlockZ(), loc2.getBlockZ()), endCubeX=Math.max(loc1.getBlockX(), loc2.getBlockX()), endCubeY=Math.max(loc1.getBlockY(), loc2.getBlockY()), endCubeZ=Math.max(loc1.getBlockZ(),loc2.getBlockZ());
				// Loops run to end+1 so the outline wraps the far faces of the last blocks. A
				// point is drawn only when at least two of its coordinates lie on a boundary, so
				// only the twelve box edges show; in the example above x runs 8 to 13.
				for (double x=startX; x<=endX+1; x++) {
					for (double y=startY; y<=endY+1; y++) {
						for (double z=startZ; z<=endZ+1; z++) {
							boolean edge=false;
							if (((int) x==startX || (int) x==endX+1) && ((int) y==startY || (int) y==endY+1)) edge=true;
							if (((int) z==startZ || (int) z==endZ+1) && ((int) y==startY || (int) y==endY+1)) edge=true;
							if (((int) x==startX || (int) x==endX+1) && ((int) z==startZ || (int) z==endZ+1)) edge=true;
							if (edge)
								world.spawnParticle(Particle.END_ROD,
										new Location(world, x, y, z),
										1, 0.1, 0.1, 0.1, 0.01);
						}
					}
				}
				// Selection cube between both clicked corners, sampled every quarter block; flooring
				// makes every sample inside a boundary block count as on that boundary, so edges
				// show as dense strips.
				for (double CubeX=startCubeX; CubeX <= endCubeX+1; CubeX+=0.25) {
					for (double CubeY=startCubeY; CubeY <= endCubeY+1; CubeY+=0.25) {
						for (double CubeZ=startCubeZ; CubeZ <= endCubeZ+1; CubeZ+=0.25) {
							boolean edge=false;
							if (((int) Math.floor(CubeX)==startCubeX || (int) Math.floor(CubeX)==endCubeX+1) && ((int) Math.floor(CubeY)==startCubeY || (int) Math.floor(CubeY)==endCubeY+1)) edge=true;
							if (((int) Math.floor(CubeZ)==startCubeZ || (int) Math.floor(CubeZ)==endCubeZ+1) && ((int) Math.floor(CubeY)==startCubeY || (int) Math.floor(CubeY)==endCubeY+1)) edge=true;
							if (((int) Math.floor(CubeX)==startCubeX || (int) Math.floor(CubeX)==endCubeX+1) && ((int) Math.floor(CubeZ)==startCubeZ || (int) Math.floor(CubeZ)==endCubeZ+1)) edge=true;
							if (edge)
								world.spawnParticle(Particle.TOWN_AURA,
										new Location(world, CubeX, CubeY, CubeZ),
										2, 0, 0, 0, 0.001);
						}
					}
				}
			}
		});
		// A delay of 0 and a period of 20 ticks draws the outline immediately and then about once
		// a second on the main thread.
		Main.visualization.get(player).runTaskTimer(Main.main, 0L, 20L);
	}

	/**
	 * Scans lore lines in order and takes the word after the first '#' it finds, so a later tag is
	 * ignored. \w+ stops at the first non-word character, so '#tower_2.x' yields 'tower_2'. The
	 * result is a .schematic file under the Schematics folder in the data folder.
	 */
	private File getSchematic(List<String> lore) {
		Iterator<String> iterator = lore.iterator();
		String curr;
		String schem = "";
		while (iterator.hasNext()) {
			curr = iterator.next();
			Pattern pattern=Pattern.compile("#(\\w+)");
			Matcher m = pattern.matcher(curr);
			if (m.find()) {
				schem=m.group(1);
				break;
			}
		}
		File file = new File(Main.main.getDataFolder() + "/Schematics/" + schem
				+ ".schematic");
		return file;
	}

}
