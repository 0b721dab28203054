// Stand-in for the Bukkit/Paper API (not served by the reachable registries): only the members this project calls.
package org.bukkit;

import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    // Unlike the real one, the stand-in lets a later server replace the first (one per test).
    public static void setServer(Server server) { Bukkit.server = server; }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
}
