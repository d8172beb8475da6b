// Stand-in for Bukkit 1.12's BlockState.
package org.bukkit.block;

public interface BlockState {}
