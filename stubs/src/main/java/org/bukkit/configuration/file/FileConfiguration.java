// Stand-in for Bukkit 1.12's FileConfiguration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

public abstract class FileConfiguration {
	public abstract void load(File file) throws IOException;
}
