// Stand-in for Bukkit 1.12's Sign.
package org.bukkit.block;

public interface Sign extends BlockState {
	String getLine(int index);
}
