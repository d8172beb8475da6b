/*
 * Each test builds a new StandInServer over a JUnit temporary folder, enables the plug-in from
 * target/classes, and joins an op at level 0 and a guest at level 30. It then acts only through
 * the server's placeSign, click, breakBlock, command, callEvent and tick calls, and checks the
 * messages, sounds, blocks, items and particles left behind. The helpers stack: buy places and
 * right-clicks the spell sign at 0 64 5, and arm buys and then marks two corners.
 */
package pridedor.materialize;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Drives the plug-in, loaded from target/classes by the stand-in server, one feature a test.
 */
class MaterializeTest {
	/**
	 * JUnit makes a new empty directory for each test and it serves as the server folder, so no
	 * files carry over between tests.
	 */
	@TempDir
	File folder;
	StandInServer server;
	StandInPlayer op, guest;
	/**
	 * The data folder is plugins/ plus the name in plugin.yml, so this path assumes the plug-in is
	 * named Materialize.
	 */
	File schematics;

	@BeforeEach
	void enable() throws Exception {
		server = new StandInServer(folder);
		// Reads plugin.yml from the compiled classes and runs onEnable, so the main code must be
		// built first.
		server.load(new File("target/classes"));
		op = server.join("alice", 0);
		op.op = true;
		guest = server.join("bob", 30);
		schematics = new File(folder, "plugins/Materialize/Schematics");
	}

	@Test
	void enableMakesTheConfigOnceAndDisableClears() throws Exception {
		// Enabling copies config.yml here; the edit that follows checks that a second enable keeps
		// an existing copy rather than rewriting it.
		File marker = new File(schematics, ".putSchematicsHere");
		assertEquals(read(new File("src/main/resources/config.yml")), read(marker));
		Files.write(marker.toPath(), "kept: yes\n".getBytes());
		// stop only runs onDisable, which must clear Main.main; enable then starts a second server
		// over the same folder.
		server.stop();
		assertNull(Main.main);
		enable();
		assertEquals("kept: yes\n", read(marker));
	}

	@Test
	void signCreationColoursTheLinesOfPermissionHolders() {
		spellSign("hut");
		Sign sign = server.world.getBlockAt(0, 64, 5);
		assertEquals("§e----*----|§oBuilding spell|§e#hut|§e5", sign.getLine(0) + "|" + sign.getLine(1) + "|" + sign.getLine(2) + "|" + sign.getLine(3));
		// The guest lacks the permission, so the change is cancelled and the lines are never
		// stored.
		server.placeSign(guest, 1, 64, 5, "----*----", "Building spell", "#hut", "5");
		assertEquals("§cYou don't have permission to create spell signs.", last(guest));
		assertEquals("", server.world.getBlockAt(1, 64, 5).getLine(0));
		server.placeSign(guest, 2, 64, 5, "ab----*----", "abBuilding spell", "ab#hut", "0");
		assertEquals("", server.world.getBlockAt(2, 64, 5).getLine(0));
	}

	@Test
	void spellSignsBreakOnlyForPermissionHolders() {
		spellSign("hut");
		server.breakBlock(guest, 0, 64, 5);
		assertEquals("§cYou don't have permission to break spell signs.", last(guest));
		assertEquals(Material.WALL_SIGN, server.world.getBlockAt(0, 64, 5).getType());
		server.breakBlock(op, 0, 64, 5);
		assertEquals(Material.AIR, server.world.getBlockAt(0, 64, 5).getType());
	}

	@Test
	void buyingTakesTheLevelsAndGivesTheSpell() {
		StandInPlayer poor = server.join("carol", 4);
		buy(poor, "hut");
		assertEquals("§cYou aren't experienced enough to buy this spell.", last(poor));
		assertEquals(Sound.BLOCK_REDSTONE_TORCH_BURNOUT, poor.sounds.get(0));
		assertEquals(Material.AIR, poor.getItemInMainHand().getType());
		buy(guest, "hut");
		// 30 levels less the sign's price of 5 leaves 25.
		assertEquals(25, guest.getLevel());
		assertEquals(Material.ARROW, guest.getItemInMainHand().getType());
		ItemMeta meta = guest.getItemInMainHand().getItemMeta();
		assertEquals("§dBuilding spell", meta.getDisplayName());
		assertTrue(meta.getLore().contains("Spell information: #hut"));
		// Holding the arrow, the click carries an item, so a second purchase is refused and costs
		// nothing.
		server.click(guest, Action.RIGHT_CLICK_BLOCK, 0, 64, 5);
		assertEquals("§cTo purchase an item you must not hold items!", last(guest));
		assertEquals(25, guest.getLevel());
	}

	@Test
	void markingBothCornersArmsTheSpellAndOutlinesIt() throws IOException {
		copyHut();
		buy(guest, "hut");
		// Right-click marks the first corner and left-click the second, which arms the spell.
		server.click(guest, Action.RIGHT_CLICK_BLOCK, 10, 64, 10);
		assertEquals("§a§oUpon touching the block, you feel strange vibrations.", last(guest));
		server.click(guest, Action.LEFT_CLICK_BLOCK, 12, 64, 12);
		assertEquals("§aYou are ready to unleash the building spell. Simply use the item on the block again.", last(guest));
		// The 3 x 2 x 2 hut around (10, 64, 10) spans x 9..11, y 64..65, z 9..10; its outline
		// runs one past each end, to 12 67 12.
		Set<String> outline = endRods(1);
		assertEquals(32, outline.size());
		assertTrue(outline.contains("9 64 9") && outline.contains("12 67 12"));
		// Drawn on the first tick, absent for the next 19 and back on the one after, so the
		// outline repeats every 20 ticks.
		assertTrue(endRods(19).isEmpty());
		assertEquals(32, endRods(1).size());

		StandInPlayer other = server.join("carol", 30);
		// A file that does not parse, with the corners marked left first, gives the same message
		// as the missing schematic below.
		Files.write(new File(schematics, "junk.schematic").toPath(), "not a schematic".getBytes());
		buy(other, "junk");
		server.click(other, Action.LEFT_CLICK_BLOCK, 10, 64, 10);
		server.click(other, Action.RIGHT_CLICK_BLOCK, 12, 64, 12);
		assertEquals("§cThis schematic does not exist!", last(other));
	}

	@Test
	void castingPastesTheSchematicAtTheClickedBlock() throws IOException {
		copyHut();
		arm(guest, "hut");
		guest.sneaking = true;
		server.click(guest, Action.LEFT_CLICK_BLOCK, 20, 70, 20);
		// Wool with data z * 3 + x below, glass above with air in its middle.
		assertEquals("35:0 35:2 35:3 35:5 20:0 0:0 0:0", blocks(19, 70, 19, 21, 70, 19, 19, 70, 20, 21, 70, 20, 19, 71, 19, 20, 71, 20, 22, 70, 19));
		// Casting uses up the arrow, clears the player's entry in Main.locations and stops the
		// outline.
		assertEquals(Material.AIR, guest.getItemInMainHand().getType());
		assertNull(Main.locations.get(guest));
		assertTrue(endRods(40).isEmpty());

		StandInPlayer other = server.join("carol", 30);
		arm(other, "tent");
		other.sneaking = true;
		server.click(other, Action.LEFT_CLICK_BLOCK, 20, 80, 20);
		assertEquals("§cThis schematic does not exist!", last(other));
		// A failed cast plays the burnout sound, spawns lava particles, keeps the arrow and places
		// nothing.
		assertEquals(Sound.BLOCK_REDSTONE_TORCH_BURNOUT, other.sounds.get(other.sounds.size() - 1));
		assertTrue(server.world.particles.stream().anyMatch(spawn -> spawn[0] == Particle.LAVA));
		assertEquals(Material.ARROW, other.getItemInMainHand().getType());
		assertEquals(0, server.world.getBlockAt(20, 80, 20).getTypeId());
	}

	@Test
	void changingSlotCancelsTheArmedSpell() throws IOException {
		server.callEvent(new PlayerItemHeldEvent(guest));
		assertTrue(guest.sounds.isEmpty());
		copyHut();
		arm(guest, "hut");
		// Once armed, changing slot plays the chorus death sound, clears the arrow flag and stops
		// the outline.
		server.callEvent(new PlayerItemHeldEvent(guest));
		assertEquals(Sound.BLOCK_CHORUS_FLOWER_DEATH, guest.sounds.get(guest.sounds.size() - 1));
		assertFalse(Arrow.getFlag(guest));
		assertTrue(endRods(40).isEmpty());
	}

	@Test
	void reloadConfirmsAndTellsTheOtherOps() throws IOException {
		// carol holds only the reload permission, not op, and is told of the op's reload; the
		// guest has neither and is told nothing.
		StandInPlayer admin = server.join("carol", 0);
		admin.permissions.add("materialize.reload");
		server.command(op, "/m reload");
		assertEquals("§aSuccessfully reloaded config.", last(op));
		assertEquals("§o§7[alice] has reloaded the §amaterialize§7 config.", last(admin));
		assertTrue(guest.messages.isEmpty());
		server.command(guest, "/materialize reload");
		assertEquals("§cYou don't have permission to reload the config.", last(guest));
		// The executor answers false for any other sub-command, so the server sends the usage with
		// <command> replaced by the label, here /m reload.
		server.command(op, "/m load");
		assertEquals("/m reload", last(op));
		// A marker that does not parse as YAML makes reload send the op no message, not even the
		// success line.
		Files.write(new File(schematics, ".putSchematicsHere").toPath(), "a: [".getBytes());
		op.messages.clear();
		server.command(op, "/m reload");
		assertTrue(op.messages.isEmpty());
	}

	private void spellSign(String name) {
		server.placeSign(op, 0, 64, 5, "----*----", "Building spell", "#" + name, "5");
	}

	/**
	 * Places the sign again on each call, so one test can buy more than once, or another name, at
	 * the same spot.
	 */
	private void buy(StandInPlayer player, String name) {
		spellSign(name);
		server.click(player, Action.RIGHT_CLICK_BLOCK, 0, 64, 5);
	}

	/**
	 * Marks the corners right-click first at 10 64 10 and left-click second at 12 64 12, leaving
	 * the spell armed.
	 */
	private void arm(StandInPlayer player, String name) {
		buy(player, name);
		server.click(player, Action.RIGHT_CLICK_BLOCK, 10, 64, 10);
		server.click(player, Action.LEFT_CLICK_BLOCK, 12, 64, 12);
	}

	private void copyHut() throws IOException {
		// Files.copy refuses an existing target, so call this at most once a test; the Schematics
		// folder exists once enabled.
		Files.copy(Paths.get("src/test/resources/hut.schematic"), new File(schematics, "hut.schematic").toPath());
	}

	private String blocks(int... xyz) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < xyz.length; i += 3) {
			Block block = server.world.getBlockAt(xyz[i], xyz[i + 1], xyz[i + 2]);
			text.append(i == 0 ? "" : " ").append(block.getTypeId()).append(':').append(block.getData());
		}
		return text.toString();
	}

	/** The END_ROD points spawned over the next ticks. */
	private Set<String> endRods(int ticks) {
		server.world.particles.clear();
		server.tick(ticks);
		Set<String> points = new HashSet<>();
		for (Object[] spawn : server.world.particles)
			if (spawn[0] == Particle.END_ROD) {
				Location at = (Location) spawn[1];
				points.add(at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ());
			}
		return points;
	}

	private static String last(StandInPlayer player) {
		return player.messages.get(player.messages.size() - 1);
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}
}

