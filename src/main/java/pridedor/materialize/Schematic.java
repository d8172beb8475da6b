/*
 * Holds what loadSchematic reads from a file's Blocks, Data, Width, Length and Height tags, for
 * pasteSchematic to walk when it sets blocks.
 */
package pridedor.materialize;

/**
 * An MCEdit schematic: block ids and data indexed (y * length + z) * width + x.
 */
public class Schematic {
	/**
	 * Read unsigned when pasted, so ids run 0 to 255.
	 */
	private final byte[] blocks;
	private final byte[] data;
	private final short width;
	private final short length;
	private final short height;

	public Schematic(byte[] blocks, byte[] data, short width, short length, short height) {
		this.blocks = blocks;
		this.data = data;
		this.width = width;
		this.length = length;
		this.height = height;
	}

	public byte[] getBlocks() {
		return blocks;
	}

	public byte[] getData() {
		return data;
	}

	public short getWidth() {
		return width;
	}

	public short getLenght() {
		return length;
	}

	public short getHeight() {
		return height;
	}
}
