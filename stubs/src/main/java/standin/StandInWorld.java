// Stand-in for a Bukkit 1.12 server's world: blocks by coordinates, each a numeric id and data.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;

public class StandInWorld implements World {
	/** Each spawn as {particle, location, count}. */
	public final List<Object[]> particles = new ArrayList<>();
	private final Map<List<Integer>, StandInBlock> blocks = new HashMap<>();

	@Override
	public StandInBlock getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(Arrays.asList(x, y, z), key -> new StandInBlock(x, y, z));
	}

	@Override
	public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
		particles.add(new Object[] {particle, location, count});
	}

	/** A block is also its own state; a wall sign's holds four lines. */
	public class StandInBlock implements Block, Sign {
		private final int x, y, z;
		private int id;
		private byte data;
		String[] lines = {"", "", "", ""};

		StandInBlock(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public Material getType() { return Material.getMaterial(id); }
		public int getTypeId() { return id; }
		public byte getData() { return data; }
		/**
		 * Returns the block itself rather than a snapshot as in Bukkit, so changes apply without
		 * update().
		 */
		public StandInBlock getState() { return this; }
		public Location getLocation() { return new Location(StandInWorld.this, x, y, z); }
		public World getWorld() { return StandInWorld.this; }
		public String getLine(int index) { return lines[index]; }

		public boolean setTypeIdAndData(int type, byte data, boolean applyPhysics) {
			id = type;
			this.data = data;
			return true;
		}
	}
}
