package pridedor.materialize;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Executor of /m and /materialize; reload is their one sub-command, and anything else gets the
 * usage.
 */
public class Commands implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// A false answer makes the server send the usage; non-players, other argument counts and
		// any word but reload all get it.
		if (!(sender instanceof Player) || args.length != 1 || !args[0].equals("reload"))
			return false;
		Player player = (Player) sender;
		// Ops pass without the node.
		if (player.isOp() || player.hasPermission("materialize.reload"))
			Main.main.reloadConfigFile(player);
		else
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cYou don't have permission to reload the config."));
		return true;
	}
}
