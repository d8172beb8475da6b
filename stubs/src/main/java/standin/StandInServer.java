// Stand-in for a Bukkit 1.12 server: loads a plug-in as a server does and hands it the
// players' actions, command lines and ticks, in one world.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
	public final StandInWorld world = new StandInWorld();
	public final List<StandInPlayer> players = new ArrayList<>();
	private final File folder;
	private final Logger logger = Logger.getLogger("Minecraft");
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<Object[]> handlers = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private JavaPlugin plugin;
	private long tick;

	public StandInServer(File folder) {
		this.folder = folder;
		Bukkit.setServer(this);
	}

	/** Enables the plug-in in a jar or a classes folder, as its plugin.yml declares it. */
	public void load(File plugin) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {plugin.toURI().toURL()}, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		@SuppressWarnings("unchecked")
		Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) description.get("commands");
		declared.forEach((name, command) -> commands.put(name, new PluginCommand(command.get("usage"))));
		this.plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).newInstance();
		this.plugin.init(new File(folder, "plugins/" + description.get("name")), commands);
		this.plugin.onEnable();
	}

	/**
	 * Only runs onDisable; the plug-in's tasks keep running and its handlers stay registered,
	 * where Bukkit cancels and unregisters both.
	 */
	public void stop() { plugin.onDisable(); }

	public StandInPlayer join(String name, int level) {
		// Every player joins at 0, 64, 0 and never moves.
		StandInPlayer player = new StandInPlayer(name, level, new Location(world, 0, 64, 0));
		players.add(player);
		return player;
	}

	/** The block becomes a wall sign; it keeps the lines only when the event is not cancelled. */
	public void placeSign(Player player, int x, int y, int z, String... lines) {
		StandInWorld.StandInBlock block = world.getBlockAt(x, y, z);
		block.setTypeIdAndData(Material.WALL_SIGN.getId(), (byte) 0, false);
		SignChangeEvent event = new SignChangeEvent(player, lines);
		callEvent(event);
		if (!event.isCancelled()) block.lines = lines;
	}

	public void click(StandInPlayer player, Action action, int x, int y, int z) {
		boolean empty = player.getItemInMainHand().getType() == Material.AIR;
		callEvent(new PlayerInteractEvent(player, action, empty ? null : player.getItemInMainHand(), world.getBlockAt(x, y, z)));
	}

	public void breakBlock(Player player, int x, int y, int z) {
		Block block = world.getBlockAt(x, y, z);
		BlockBreakEvent event = new BlockBreakEvent(block, player);
		callEvent(event);
		if (!event.isCancelled()) block.setTypeIdAndData(0, (byte) 0, false);
	}

	/** A false answer from the executor gets the command's usage. */
	public void command(Player player, String line) {
		String[] words = line.replaceFirst("^/", "").split(" +");
		PluginCommand command = commands.get(words[0]);
		if (command == null)
			player.sendMessage("Unknown command.");
		else if (!command.getExecutor().onCommand(player, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
			player.sendMessage(command.getUsage().replace("<command>", words[0]));
	}

	/** Each tick runs the tasks that are due. */
	public void tick(long ticks) {
		for (; ticks > 0; ticks--, tick++) {
			for (Task task : new ArrayList<>(tasks))
				if (!task.cancelled && task.due <= tick) {
					task.due += task.period;
					try {
						task.runnable.run();
					} catch (RuntimeException e) {
						logger.log(Level.SEVERE, "A task failed", e);
					}
				}
		}
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Finds only public @EventHandler methods, ignores the plugin and keeps registration
		// order; Bukkit also finds the listener class's non-public ones and orders by priority.
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Object[] {listener, method});
	}

	/** A handler's exception is logged, and the server goes on. */
	public void callEvent(Event event) {
		for (Object[] handler : handlers) {
			Method method = (Method) handler[1];
			if (method.getParameterTypes()[0].isInstance(event))
				try {
					method.invoke(handler[0], event);
				} catch (ReflectiveOperationException e) {
					logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e.getCause());
				}
		}
	}

	@Override
	public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
		// The plugin argument is ignored, so tasks are accepted even after onDisable, where Bukkit
		// refuses a disabled plug-in.
		Task task = new Task(runnable, tick + delay, period);
		tasks.add(task);
		return task;
	}

	public Logger getLogger() { return logger; }
	public PluginManager getPluginManager() { return this; }
	public BukkitScheduler getScheduler() { return this; }
	/**
	 * Hands out the live list, where Bukkit's view cannot be modified.
	 */
	public List<StandInPlayer> getOnlinePlayers() { return players; }

	private static class Task implements BukkitTask {
		private final Runnable runnable;
		private final long period;
		private long due;
		private boolean cancelled;

		Task(Runnable runnable, long due, long period) {
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}

		public void cancel() { cancelled = true; }
	}
}
