// Stand-in for Bukkit 1.12's YamlConfiguration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	/** Throws SnakeYAML's exception when the file does not parse. */
	@Override
	public void load(File file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			// Discards values, unlike Bukkit.
			new Yaml().load(reader);
		}
	}
}
