/*
 * Diagnostics helpers. log() sends messages to the console and the debug log, and bc() sends them
 * to the senders in debuggers. error() prints stack traces unless TRACE_ERROR is off, which reload
 * sets from the config. listening() counts this plugin's registered listeners. encrypt() and
 * decrypt() are a reversible pair that turns a string into bytes and back.
 */
package synolin.beaconplus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.RegisteredListener;

public class Debug {

	public static void main(String[] args) {
		System.out.println(21);
		Util.createDebugLog();
	}

	/**
	 * Senders that receive bc() messages; bc() sends to every entry at call time.
	 */
	protected static Set<CommandSender> debuggers = new HashSet();

	public static void bc(String s) {
		debuggers.forEach((sender) -> sender.sendMessage(Util.color("&8[&bBPDebug&8]&7 " + s)));
	}

	public static boolean TRACE_ERROR = true;

	public static void error(Throwable t) {
		// Throwables with this simple name are dropped even when tracing is on, because this check
		// runs before the TRACE_ERROR check.
		if (t != null && t.getClass().getSimpleName().equals("CancelledPacketHandleException")) return;
		if (!TRACE_ERROR) {
			return;
		}
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		log("An error occured :(\n" + writer.toString());
	}

	/**
	 * Counts this plugin's listeners, keyed by the event class simple name for EventListener
	 * instances and by the full listener class name otherwise. A listener that throws while being
	 * read is skipped.
	 */
	public static Map<String, Integer> listening() {
		Map<String, Integer> map = new HashMap();
		for (RegisteredListener listener : HandlerList.getRegisteredListeners(BeaconPlus.getPlugin())) {
			try {
				if (listener.getListener() instanceof EventListener) {
					int i = map.getOrDefault(((EventListener) listener.getListener()).getEventClass().getSimpleName(), 0) + 1;
					map.put(((EventListener) listener.getListener()).getEventClass().getSimpleName(), i);
				} else {
					int i = map.getOrDefault(listener.getListener().getClass().getName(), 0) + 1;
					map.put(listener.getListener().getClass().getName(), i);
				}
			} catch (Throwable t) {
			}
		}
		return map;
	}

	public static void log(String s) {
		String log = "&8[&bBeaconPlus&8] &e";
		// Strips a leading tag (13 and 14 are the lengths of the two tags, including the space) so
		// the console line does not show it next to the coloured prefix. The debug log gets the
		// stripped message without the prefix.
		if (s.startsWith("[BeaconPlus] ")) {
			s = s.substring(13);
		} else if (s.startsWith("[BeaconPlus2] ")) {
			s = s.substring(14);
		}
		// only the prefix is colorized, the message is sent as is
		log = Util.color(log) + s;
		Util.debugLog(s);
		Bukkit.getConsoleSender().sendMessage(log);
	}

	/**
	 * Writes a random offset from 1 to 32767 as four big-endian bytes, then each char multiplied
	 * by that offset as a four-byte int. The largest product, 65535 * 32767 = 2147385345, still
	 * fits in an int. The output is 4 + 4n bytes, so "ab" gives 12.
	 */
	public static byte[] encrypt(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offset = new Random().nextInt(Short.MAX_VALUE) + 1;
		out.write((offset >>> 24) & 0xFF);
		out.write((offset >>> 16) & 0xFF);
		out.write((offset >>> 8) & 0xFF);
		out.write((offset >>> 0) & 0xFF);
		for (char c : s.toCharArray()) {
			int c2 = c * offset;
			out.write((c2 >>> 24) & 0xFF);
			out.write((c2 >>> 16) & 0xFF);
			out.write((c2 >>> 8) & 0xFF);
			out.write((c2 >>> 0) & 0xFF);
		}
		return out.toByteArray();
	}

	/**
	 * readInt reads big-endian, matching encrypt(), and each int is divided back by the offset. An
	 * array shorter than 4 bytes makes the first readInt throw EOFException.
	 */
	public static String decrypt(byte[] b) throws IOException {
		StringBuilder sb = new StringBuilder();
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(b));
		int offset = input.readInt();
		for (int i = 4; i < b.length; i += 4) {
			sb.append((char) (input.readInt() / offset));
		}
		return sb.toString();
	}
	
}
