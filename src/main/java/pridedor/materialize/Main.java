/*
 * Plugin entry point that sets up shared state for the spell listener and commands. onEnable
 * publishes the instance and makes sure the Schematics folder exists, copying the bundled
 * config.yml into it as a marker file when that file is absent. It then loads the marker file as
 * YAML, creates the per-player maps, and registers the command executor and the listener. The maps
 * are static and keyed by Player, so every handler sees the same selection, armed flag and outline
 * task for a player.
 */
package pridedor.materialize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitScheduler;

public class Main extends JavaPlugin {
	public static Main main;
	public static File configFile;
	public static FileConfiguration config;
	/**
	 * Per-player corner pair: index 0 from a right-click, index 1 from a left-click.
	 */
	public static HashMap<Player, Location[]> locations;
	public static HashMap<Player, Boolean> flag;
	/**
	 * Repeating outline task per player, cancelled when replaced or when the player changes slot
	 * while armed.
	 */
	protected static HashMap<Player, BukkitRunnable> visualization;
	public static Logger logger = Bukkit.getLogger();
	protected boolean debug=false;
	public static BukkitScheduler scheduler;

	@Override
	public void onDisable() {
		configFile = null;
		main = null;
	}

	@Override
	public void onEnable() {
		// The marker file sits inside Schematics, so creating its parent folder also creates the
		// directory schematics are read from.
		configFile = new File(getDataFolder(), "/Schematics/.putSchematicsHere");
		// Set early because the listener and the outline timer reach the plugin through this
		// field.
		main = this;
		try {
			firstRun();
		} catch (Exception e) {e.printStackTrace();}
        config = new YamlConfiguration();
        loadYamls();

        // The maps are created before the listener is registered, because its handlers read them
        // on every event.
        locations = new HashMap<>();
        flag = new HashMap<>();
        visualization = new HashMap<>();
		Commands commands = new Commands();
		getCommand("m").setExecutor(commands);
		getCommand("materialize").setExecutor(commands);
        getServer().getPluginManager().registerEvents(new Arrow(), this);
        scheduler = Bukkit.getServer().getScheduler();
	}

	private void firstRun() throws Exception {
		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			copy(getResource("config.yml"), configFile);
		}
	}

	private void copy(InputStream in, File file) {
		try {
			OutputStream out = new FileOutputStream(file); byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop, and each pass writes only the
			// len bytes actually read.
			while((len=in.read(buf))>0){
				out.write(buf,0,len);
			}
			out.close();
			in.close();
		} catch (Exception e) { e.printStackTrace(); }
	}

	public void loadYamls() {
        try {
            config.load(configFile);
        } catch (Exception exception) { exception.printStackTrace(); }
    }

	public void reloadConfigFile(Player player) {
		try {
			config.load(configFile);
			player.sendMessage(ChatColor.translateAlternateColorCodes('&',"&aSuccessfully reloaded config."));
			for (Player recipient : Bukkit.getOnlinePlayers()) {
				// Operators and holders of materialize.reload other than the caller get a notice;
				// the caller gets the success line instead.
				if (recipient.isOp() || recipient.hasPermission("materialize.reload")) {
					if (!recipient.equals(player)) {
						recipient.sendMessage("" + ChatColor.ITALIC + ChatColor.GRAY +
								"[" + player.getDisplayName() + "] has reloaded the " + ChatColor.GREEN + "materialize" + ChatColor.GRAY + " config.");
					}
				}
			}
		} catch (Exception e) { e.printStackTrace();}
	}
}
