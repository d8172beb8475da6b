package pridedor.materialize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.stream.NBTInputStream;

public class SchemUtils {

	/**
	 * Reads a gzipped MCEdit schematic; null when no file stands at that path.
	 */
	public static Schematic loadSchematic(File file) throws IOException {
		if (!file.exists()) return null;
		try (NBTInputStream in = new NBTInputStream(new FileInputStream(file))) {
			// A root that is not a compound, or a missing tag, throws; only an absent file gives
			// null.
			CompoundMap map = ((CompoundTag) in.readTag()).getValue();
			return new Schematic((byte[]) map.get("Blocks").getValue(), (byte[]) map.get("Data").getValue(),
					(Short) map.get("Width").getValue(), (Short) map.get("Length").getValue(),
					(Short) map.get("Height").getValue());
		}
	}

	/**
	 * Sets every block with width and length centred on the location, as visualize outlines it,
	 * and height rising from its Y.
	 */
	public static void pasteSchematic(World world, Location loc, Schematic schematic, Player player) {
		byte[] blocks = schematic.getBlocks();
		byte[] data = schematic.getData();
		int width = schematic.getWidth(), length = schematic.getLenght();
		for (int y = 0; y < schematic.getHeight(); y++)
			for (int z = 0; z < length; z++)
				for (int x = 0; x < width; x++) {
					// With width 3 and length 2, the block at x 1, y 1, z 0 is (1 * 2 + 0) * 3 + 1
					// = 7.
					int index = (y * length + z) * width + x;
					// Width 4 spans x - 2 to x + 1; & 0xFF keeps ids over 127 positive.
					world.getBlockAt(loc.getBlockX() - width / 2 + x, loc.getBlockY() + y, loc.getBlockZ() - length / 2 + z)
							.setTypeIdAndData(blocks[index] & 0xFF, data[index], false);
				}
	}
}
