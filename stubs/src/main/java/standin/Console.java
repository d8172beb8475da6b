// Stand-in for a Bukkit 1.12 server's start: runs a plug-in jar in a server folder and
// takes the players' actions from standard input, one a line.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.ChatColor;
import org.bukkit.Particle;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;

public class Console {
	private static final String USAGE = "join NAME LEVEL [op] [PERMISSION...] | sign NAME X Y Z L1|L2|L3|L4 | right|left NAME X Y Z [sneak]"
			+ " | break NAME X Y Z | slot NAME | cmd NAME /COMMAND | tick N | show NAME | blocks X1 Y1 Z1 X2 Y2 Z2 | stop";

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(args.length > 1 ? args[1] : "."));
		server.load(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				act(server, line.trim());
			} catch (RuntimeException e) {
				System.out.println(USAGE);
			}
			report(server);
		}
		server.stop();
	}

	private static void act(StandInServer server, String line) {
		String[] w = line.split(" +");
		StandInPlayer player = w.length < 2 ? null : server.players.stream().filter(p -> p.getDisplayName().equals(w[1])).findFirst().orElse(null);
		switch (w[0]) {
		case "join":
			player = server.join(w[1], Integer.parseInt(w[2]));
			for (int i = 3; i < w.length; i++)
				if (w[i].equals("op")) player.op = true;
				else player.permissions.add(w[i]);
			break;
		case "sign":
			server.placeSign(player, i(w[2]), i(w[3]), i(w[4]), java.util.Arrays.copyOf((line.split(" +", 6)[5] + "|||").split("\\|", -1), 4));
			break;
		case "right":
		case "left":
			player.sneaking = w.length > 5 && w[5].equals("sneak");
			server.click(player, w[0].equals("right") ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, i(w[2]), i(w[3]), i(w[4]));
			break;
		case "break":
			server.breakBlock(player, i(w[2]), i(w[3]), i(w[4]));
			break;
		case "slot":
			server.callEvent(new PlayerItemHeldEvent(player));
			break;
		case "cmd":
			server.command(player, line.split(" +", 3)[2]);
			break;
		case "tick":
			server.tick(Long.parseLong(w[1]));
			break;
		case "show":
			ItemStack hand = player.getItemInMainHand();
			System.out.println(ChatColor.stripColor(w[1] + ": level " + player.getLevel() + ", holds " + hand.getType()
					+ (hand.getItemMeta() == null ? "" : " " + hand.getItemMeta().getDisplayName() + " " + hand.getItemMeta().getLore())));
			break;
		case "blocks":
			for (int y = i(w[2]); y <= i(w[5]); y++)
				for (int z = i(w[3]); z <= i(w[6]); z++)
					for (int x = i(w[1]); x <= i(w[4]); x++) {
						StandInWorld.StandInBlock block = server.world.getBlockAt(x, y, z);
						if (block.getTypeId() != 0)
							System.out.println(x + " " + y + " " + z + ": " + block.getType() + " (" + block.getTypeId() + ":" + block.getData() + ")");
					}
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	private static int i(String number) { return Integer.parseInt(number); }

	/** What the players were told and heard, then the particles spawned, summed by kind. */
	private static void report(StandInServer server) {
		for (StandInPlayer player : server.players) {
			player.messages.forEach(m -> System.out.println(player.getDisplayName() + " is told: " + ChatColor.stripColor(m)));
			player.sounds.forEach(s -> System.out.println(player.getDisplayName() + " hears " + s));
			player.messages.clear();
			player.sounds.clear();
		}
		Map<Particle, Integer> particles = new TreeMap<>();
		for (Object[] spawn : server.world.particles)
			particles.merge((Particle) spawn[0], (Integer) spawn[2], Integer::sum);
		if (!particles.isEmpty()) System.out.println("Particles: " + particles);
		server.world.particles.clear();
	}
}
