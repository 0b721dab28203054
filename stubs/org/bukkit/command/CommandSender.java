// Stand-in for the Bukkit/Paper API (not served by the reachable registries): only the members this project calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String name);
    String getName();
}
