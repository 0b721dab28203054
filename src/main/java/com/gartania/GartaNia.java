/*
 * Runs one cargo event at a time. /cargo start finds a cargo surface near the player's origin and
 * then a delivery surface from it, then places the cargo block, the delivery marker, an optional
 * schematic and a floating label. A right-click on the cargo block hands the cargo item to the
 * clicking player, and walking within 3 blocks of the delivery point ends the event. Terrain
 * searches answer through callbacks tagged with searchGeneration, and start and end both bump it,
 * so a result from an older search is dropped. After an event ends, a next pair is prepared in the
 * background, and start uses it when it lies in the event world.
 */
package com.gartania;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.session.ClipboardHolder;

/**
 * The plug-in the server loads: the /cargo command and the cargo event. The helpers reach the
 * fields below and testFlatCandidate / createDeliveryHologram by reflection, under these names.
 */
public final class GartaNia extends JavaPlugin implements Listener {
    /**
     * Stamp for searches: each callback captures the value at start and returns early once it has
     * moved on, so a search started as generation 3 that finishes after /cargo stop (now 4) places
     * nothing.
     */
    private int searchGeneration;
    /**
     * Reset to false whenever start or end bumps the generation.
     */
    private boolean preparingNextPair;
    /**
     * Non-null only while the cargo block stands in the world, before pickup; it is one half of
     * the running() test.
     */
    private Block cargoBlock;
    /**
     * The player holding the cargo item, from pickup until end; the other half of the running()
     * test.
     */
    private Player carrier;
    /**
     * Surfaces found ahead of time. start clears each one as it uses it, so a prepared pair serves
     * one event only.
     */
    private Location preparedCargoSurface;
    private Location preparedDeliverySurface;
    /**
     * Marker location from NoSchematics.marker, read by onMove, locate and the label; null outside
     * an event.
     */
    private Location delivery;
    /**
     * Label entities, removed and cleared both before a new label is spawned and on end.
     */
    private List<Entity> deliveryHologram = new ArrayList<>();
    private YamlConfiguration messages;
    /**
     * Wall-clock millis at placement, the base for /cargo time; it keeps its old value between
     * events.
     */
    private long startedAt;

    @Override
    public void onEnable() {
        // Runs before the messages load, because the config chooses the locale.
        saveDefaultConfig();
        messages = CargoLocales.load(this);
        getServer().getPluginManager().registerEvents(this, this);
        // Every 100 ticks (5 s at 20 ticks a second), starting after the first 100, so a removed
        // label comes back within that time.
        getServer().getScheduler().runTaskTimer(this, () -> DeliveryRecovery.refresh(this), 100L, 100L);
        // Prepares a pair at once, so the first /cargo start can skip the search.
        FastTerrainSearch.prepare(this);
    }

    @Override
    public void onDisable() {
        // Clears blocks, item and label, but starts no new preparation since the plug-in is going
        // away.
        end(false);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before any subcommand, so even help is refused without the permission.
        if (!sender.hasPermission("gartania.admin")) {
            sender.sendMessage(msg("no-permission"));
            return true;
        }
        // No argument means help, and an unknown word reaches default and also gets help;
        // Locale.ROOT keeps the lowercasing independent of the server's language.
        switch (args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT)) {
            case "start" -> start(sender);
            case "stop" -> {
                if (!running()) sender.sendMessage(msg("no-event"));
                else {
                    end(true);
                    sender.sendMessage(msg("stopped"));
                }
            }
            case "time" -> {
                // Computed even when nothing runs but only shown if running(); for example 125 s
                // prints as 2 min 5 s.
                long seconds = (System.currentTimeMillis() - startedAt) / 1000;
                sender.sendMessage(running() ? msg("time", seconds / 60, seconds % 60) : msg("no-event"));
            }
            case "locate" -> {
                // Before pickup this reports the block's position; after pickup it reports the
                // carrier and the delivery point.
                if (cargoBlock != null)
                    sender.sendMessage(msg("locate-cargo", cargoBlock.getX(), cargoBlock.getY(), cargoBlock.getZ(), cargoBlock.getWorld().getName()));
                else if (carrier != null)
                    sender.sendMessage(msg("locate-carrier", carrier, delivery.getBlockX(), delivery.getBlockY(), delivery.getBlockZ()));
                else sender.sendMessage(msg("no-event"));
            }
            case "reload" -> {
                messages = CargoLocales.load(this);
                sender.sendMessage(msg("reloaded"));
            }
            // The sender is passed as {0}; msg turns a Player into its name.
            default -> sender.sendMessage(msg("help", sender));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return CargoCompletion.complete(sender, command, args);
    }

    private boolean running() {
        return cargoBlock != null || carrier != null;
    }

    /**
     * Flow: cargo surface (prepared or searched), then delivery surface (prepared or searched from
     * the cargo surface), then place. Each callback checks the generation first.
     */
    private void start(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(msg("players-only"));
            return;
        }
        if (running()) {
            player.sendMessage(msg("already-running"));
            return;
        }
        // Stops here when WorldPolicy.begin refuses.
        if (!WorldPolicy.begin(this, player)) return;
        World world = WorldPolicy.eventWorld(this, player);
        // The new generation voids every callback still pending from earlier searches, background
        // preparation included.
        int generation = ++searchGeneration;
        preparingNextPair = false;
        // The prepared cargo is taken only when it lies in the event world; otherwise it stays
        // stored.
        Location preparedCargo = preparedCargoSurface != null && preparedCargoSurface.getWorld().equals(world) ? preparedCargoSurface : null;
        if (preparedCargo != null) preparedCargoSurface = null;
        Consumer<Location> cargoFound = cargoSurface -> {
            if (generation != searchGeneration) return;
            // A null surface means the search found nothing.
            if (cargoSurface == null) {
                player.sendMessage(msg("not-found"));
                return;
            }
            Consumer<Location> deliveryFound = deliverySurface -> {
                if (generation != searchGeneration) return;
                if (deliverySurface == null) player.sendMessage(msg("not-found"));
                else place(cargoSurface, deliverySurface);
            };
            // The prepared delivery is read and cleared before use, so it cannot serve twice.
            Location preparedDelivery = preparedDeliverySurface;
            preparedDeliverySurface = null;
            if (preparedDelivery != null) deliveryFound.accept(preparedDelivery);
            else FastTerrainSearch.start(this, world, cargoSurface, generation, 0, deliveryFound, true);
        };
        // With a prepared cargo the callback runs at once, on this call's stack.
        if (preparedCargo != null) cargoFound.accept(preparedCargo);
        else FastTerrainSearch.start(this, world, WorldPolicy.origin(this, player), generation, 0, cargoFound, false);
    }

    private void place(Location cargoSurface, Location deliverySurface) {
        // cargoBlock is set before the particles start, and delivery before the paste and the
        // label, because those steps read these fields.
        cargoBlock = NoSchematics.cargo(this, cargoSurface).getBlock();
        // MaterialConfig.load falls back to the purple shulker box when the configured material is
        // not a usable block.
        cargoBlock.setType(MaterialConfig.load());
        CargoParticleController.start(this);
        delivery = NoSchematics.marker(this, deliverySurface);
        // The schematic is on unless the config turns it off.
        if (getConfig().getBoolean("schematics.enabled", true)) pasteDeliverySchematic();
        createDeliveryHologram();
        // The clock starts only once everything is placed.
        startedAt = System.currentTimeMillis();
        Bukkit.broadcastMessage(msg("started", cargoBlock.getX(), cargoBlock.getY(), cargoBlock.getZ()));
    }

    /** Pastes schematics/delivery.schem at the delivery point through WorldEdit, a slice a tick. */
    private void pasteDeliverySchematic() {
        File file = new File(getDataFolder(), "schematics/delivery.schem");
        // A missing file is only logged; the event goes on with the marker and label.
        if (!file.isFile()) {
            getLogger().warning("No schematic at " + file + "; the delivery point has only its label.");
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            // Any read error, including a malformed schematic line, ends in the catch below and
            // skips the paste.
            Clipboard clipboard = ClipboardFormats.findByFile(file).getReader(in).read();
            EditSession session = WorldEdit.getInstance().newEditSession(BukkitAdapter.adapt(delivery.getWorld()));
            // Cast through Object: verifying this class then needs no WorldEdit class, so the
            // plug-in also loads on a server without WorldEdit (a soft dependency).
            Operation operation = new ClipboardHolder(clipboard).createPaste((Extent) (Object) session)
                    .to(BlockVector3.at(delivery.getBlockX(), delivery.getBlockY(), delivery.getBlockZ())).ignoreAirBlocks(true).build();
            // In place of WorldEdit's own complete and close: the session closes once the paste is done.
            AsyncOperationBridge.complete(operation);
            AsyncOperationBridge.close(session);
        } catch (IOException error) {
            // The event still runs, without the pasted blocks.
            getLogger().warning("Could not read " + file + ": " + error.getMessage());
        }
    }

    private void createDeliveryHologram() {
        // Removes any earlier label first, so repeated calls, including those made by reflection,
        // never stack labels.
        deliveryHologram.forEach(Entity::remove);
        deliveryHologram.clear();
        if (!getConfig().getBoolean("delivery-hologram.enabled", true)) return;
        // The +0.5 offsets centre the label over the block, and it floats 2 blocks up; the tests
        // find the delivery point as the label's y minus 2.
        ArmorStand label = delivery.getWorld().spawn(delivery.clone().add(0.5, 2, 0.5), ArmorStand.class);
        label.setVisible(false);
        // A marker stand has no hitbox, so players cannot hit or push the label.
        label.setMarker(true);
        label.setCustomName(msg("hologram"));
        label.setCustomNameVisible(true);
        deliveryHologram.add(label);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Acts only on a right-click of exactly the cargo block while it stands.
        if (cargoBlock == null || event.getAction() != Action.RIGHT_CLICK_BLOCK || !cargoBlock.equals(event.getClickedBlock())) return;
        cargoBlock.setType(Material.AIR);
        // cargoBlock is cleared before carrier is set, so running() stays true throughout via
        // carrier.
        cargoBlock = null;
        carrier = event.getPlayer();
        carrier.getInventory().addItem(cargoItem());
        Bukkit.broadcastMessage(msg("picked-up", carrier));
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Location to = event.getTo();
        // The world is compared first because Location.distanceSquared throws for different
        // worlds. A squared distance of 9 means 3 blocks: an offset of (2, 2, 0) gives 8 and
        // delivers.
        if (carrier == null || !carrier.equals(event.getPlayer()) || to.getWorld() != delivery.getWorld() || to.distanceSquared(delivery) > 9) return;
        Bukkit.broadcastMessage(msg("delivered", carrier));
        // Each effect is played only if its lookup returned a non-null value.
        Object sound = Enhancement.sound("UI_TOAST_CHALLENGE_COMPLETE");
        Object particle = Enhancement.particle("TOTEM_OF_UNDYING");
        if (sound != null) delivery.getWorld().playSound(delivery, (Sound) sound, 1f, 1f);
        if (particle != null) delivery.getWorld().spawnParticle((Particle) particle, delivery, 30, 0.5, 1, 0.5, 0);
        // Clears the event and prepares the next pair.
        end(true);
    }

    /** Ends the event without a winner's announcement; a new cargo/delivery pair is prepared unless disabling. */
    private void end(boolean prepareNext) {
        // Voids any search still pending.
        ++searchGeneration;
        preparingNextPair = false;
        if (cargoBlock != null) cargoBlock.setType(Material.AIR);
        // Removes an item built afresh here, so it matches the one given at pickup through the
        // same cargoItem.
        if (carrier != null) carrier.getInventory().removeItem(cargoItem());
        // The delivery block is cleared only if it is still red wool; pasted schematic blocks are
        // left standing.
        if (delivery != null && delivery.getBlock().getType() == Enhancement.material("RED_WOOL")) delivery.getBlock().setType(Material.AIR);
        deliveryHologram.forEach(Entity::remove);
        deliveryHologram.clear();
        cargoBlock = null;
        carrier = null;
        delivery = null;
        // Prepares a new pair except when disabling.
        if (prepareNext) FastTerrainSearch.prepare(this);
    }

    private ItemStack cargoItem() {
        // Built afresh on each call from the current material, name and custom model data.
        ItemStack item = new ItemStack(MaterialConfig.load());
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(msg("item-name"));
        meta.setCustomModelData(Enhancement.customModelData());
        item.setItemMeta(meta);
        return item;
    }

    private Location testFlatCandidate(World world, int x, int z, int minY, int maxY, int radius, int tolerance) {
        // Reached by reflection; it only delegates to SurfaceChecks.check.
        return SurfaceChecks.check(world, x, z, minY, maxY, radius, tolerance);
    }

    /** The locale's text for key (a list joined by lines), {0}, {1}… replaced by args, then PlaceholderAPI. */
    private String msg(String key, Object... args) {
        // A list entry becomes several lines, and a missing key returns the key itself as the
        // text.
        String text = messages.isList(key) ? String.join("\n", messages.getStringList(key)) : messages.getString(key, key);
        // For "{0} picked up" with alex, the result is "alex picked up"; any {n} with no matching
        // argument stays literal.
        for (int i = 0; i < args.length; i++) text = text.replace("{" + i + "}", args[i] instanceof Player p ? p.getName() : String.valueOf(args[i]));
        // Enhancement.findPlayer picks the player from args whose context PlaceholderAPI uses.
        return Enhancement.placeholder(text, Enhancement.findPlayer(args));
    }
}
