// Stand-in for Bukkit 1.12's ChatColor.
package org.bukkit;

public enum ChatColor {
	GRAY('7'), GREEN('a'), ITALIC('o');

	private final char code;

	ChatColor(char code) { this.code = code; }

	@Override
	public String toString() { return "\u00a7" + code; }

	/**
	 * Keeps a code's case, where Bukkit lowercases it.
	 */
	public static String translateAlternateColorCodes(char alternate, String text) {
		return text.replaceAll("(?i)\\Q" + alternate + "\\E([0-9a-fk-or])", "\u00a7$1");
	}

	public static String stripColor(String text) { return text.replaceAll("(?i)\u00a7[0-9a-fk-or]", ""); }
}
