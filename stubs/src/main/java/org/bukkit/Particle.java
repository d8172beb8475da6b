// Stand-in for Bukkit 1.12's Particle.
package org.bukkit;

public enum Particle { LAVA, DRAGON_BREATH, END_ROD, TOWN_AURA }
