package synolin.beaconplus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Shared helpers: colours, the plugin's thread pool, main-thread hand-off, chunk keys, numerals,
 * item data, versions, the enable count and the debug log.
 */
public class Util {
    private static final ScheduledExecutorService TASK = Executors.newScheduledThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "BeaconPlus Task");
        thread.setDaemon(true);
        return thread;
    });
    private static File debugLog;

    public static String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    public static ScheduledExecutorService getTask() {
        return TASK;
    }

    /**
     * Runs at once on the main thread, else on the next tick.
     */
    public static void sync(Runnable runnable) {
        if (Bukkit.isPrimaryThread()) runnable.run();
        else Bukkit.getScheduler().runTask(BeaconPlus.getPlugin(), runnable);
    }

    /**
     * Like sync(Runnable), with a result; on the main thread it runs at once, since waiting there
     * for the main thread would never end.
     */
    public static <T> Result<T> sync(Callable<T> callable) {
        if (!Bukkit.isPrimaryThread()) return new Result<>(Bukkit.getScheduler().callSyncMethod(BeaconPlus.getPlugin(), callable));
        FutureTask<T> task = new FutureTask<>(callable);
        task.run();
        return new Result<>(task);
    }

    public static void syncDelay(Runnable runnable, int ticks) {
        Bukkit.getScheduler().runTaskLater(BeaconPlus.getPlugin(), runnable, ticks);
    }

    /**
     * The high 32 bits hold x and the low 32 bits z, so every pair gets its own key.
     */
    public static long getXY(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public static String toRoman(int number) {
        if (number <= 0) return String.valueOf(number);
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] numerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder roman = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            for (; number >= values[i]; number -= values[i]) roman.append(numerals[i]);
        }
        return roman.toString();
    }

    public static void setData(ItemStack item, String key, String value) {
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey(BeaconPlus.getPlugin(), key), PersistentDataType.STRING, value);
        item.setItemMeta(meta);
    }

    public static String getData(ItemStack item, String key) {
        ItemMeta meta = item.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer().get(new NamespacedKey(BeaconPlus.getPlugin(), key), PersistentDataType.STRING);
    }

    /**
     * Up to three numbers of up to three digits each, so 1.2.10 gives 1002010 and 1.2.9 gives
     * 1002009. Anything but digits in a part is ignored.
     */
    public static int versionToInt(String version) {
        String[] parts = version.trim().split("\\.");
        int result = 0;
        for (int i = 0; i < 3; i++) {
            String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
            result = result * 1000 + (digits.isEmpty() ? 0 : Integer.parseInt(digits));
        }
        return result;
    }

    /**
     * Kept in a system property, which outlives the plugin's classes on a reload.
     */
    public static int reloaded() {
        return Integer.getInteger("beaconplus.enables", 0);
    }

    public static void enable() {
        System.setProperty("beaconplus.enables", String.valueOf(reloaded() + 1));
    }

    public static void createDebugLog() {
        File folder = BeaconPlus.getPlugin().getDataFolder();
        folder.mkdirs();
        debugLog = new File(folder, "debug.log");
        debugLog.delete();
    }

    static void debugLog(String line) {
        if (debugLog == null) return;
        try (PrintWriter out = new PrintWriter(new FileWriter(debugLog, true))) {
            out.println(line);
        } catch (IOException ignored) {
        }
    }

    /**
     * The code's hidden strings stay as they are.
     */
    public static String getDataString(String s) {
        return s;
    }

    /**
     * A result that get() waits for, with any failure rethrown unchecked.
     */
    public static class Result<T> {
        private final Future<T> future;

        Result(Future<T> future) {
            this.future = future;
        }

        public T get() {
            try {
                return future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            } catch (ExecutionException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
    }
}
