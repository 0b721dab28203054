// Stand-in for the Bukkit/Paper API (not served by the reachable registries): only the members this project calls.
// The stand-in server names the plug-in and its folder before creating it, as Bukkit's class
// loader does.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.StandinServer;

/**
 * Gives a plain java.util.logging logger named after the plug-in, not Bukkit's plug-in logger that
 * prefixes each message with the plug-in name.
 */
public abstract class JavaPlugin implements Plugin {
    private final StandinServer server = (StandinServer) Bukkit.getServer();
    private final File dataFolder = new File(server.pluginsFolder, server.pluginName);
    private final Logger logger = Logger.getLogger(server.pluginName);
    private boolean enabled;
    private FileConfiguration config;

    public void onEnable() {}
    public void onDisable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

    public final Server getServer() { return server; }
    public final File getDataFolder() { return dataFolder; }
    public final Logger getLogger() { return logger; }
    public final boolean isEnabled() { return enabled; }

    protected final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * No defaults are read from the bundled config.yml, unlike Bukkit's reloadConfig.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public InputStream getResource(String filename) { return getClass().getClassLoader().getResourceAsStream(filename); }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            // Keeps an existing file silently, where Bukkit logs a warning.
            if (out.exists() && !replace) return;
            Files.createDirectories(out.getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException error) {
            logger.severe("Could not save " + out + ": " + error);
        }
    }

    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        JavaPlugin plugin = ((StandinServer) Bukkit.getServer()).plugin;
        if (plugin == null || plugin.getClass().getClassLoader() != clazz.getClassLoader()) throw new IllegalArgumentException(clazz + " is not provided by a plug-in");
        return plugin;
    }
}
