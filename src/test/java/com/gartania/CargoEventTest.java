/*
 * Drives whole events through console lines: start, pickup, delivery, stop, time, locate, label
 * recovery, the deferred schematic paste and placeholders. Results are read back from the printed
 * text.
 */
package com.gartania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.standin.StandinPlayer;
import org.junit.jupiter.api.Test;

/** J3 to J8 and J11 to J13. */
class CargoEventTest extends ConsoleTest {
    static int[] coordinates(String text, String pattern) {
        // Takes the first three numbers that follow the given prefix.
        Matcher m = Pattern.compile(pattern + "(-?[\\d.]+) (-?[\\d.]+) (-?[\\d.]+)").matcher(text);
        assertTrue(m.find(), text);
        // x and z are floored and y truncated: "12.5 65.0 -3.2" gives 12, 65, -4.
        return new int[] {(int) Math.floor(Double.parseDouble(m.group(1))), (int) Double.parseDouble(m.group(2)), (int) Math.floor(Double.parseDouble(m.group(3)))};
    }

    /** Starts an event as alex; returns the cargo block and the delivery point (2 blocks under its label). */
    int[][] start() {
        // wait 200 gives the search ticks time to finish before the broadcast is parsed.
        int[] cargo = coordinates(run("join alex", "as alex cargo start", "wait 200"), "появился на §e");
        int[] label = coordinates(run("entities"), "ARMOR_STAND at ");
        // The delivery point lies 2 blocks below its label.
        return new int[][] {cargo, {label[0], label[1] - 2, label[2]}};
    }

    static String xyz(int[] c) {
        return c[0] + " " + c[1] + " " + c[2];
    }

    static String at(String command, int[] c) {
        return command + " " + xyz(c);
    }

    static double distance(int[] a, int[] b) {
        // Horizontal distance only; y is ignored.
        return Math.hypot(a[0] - b[0], a[2] - b[2]);
    }

    @Test
    void startPlacesTheCargoItsParticlesTheMarkerAndTheLabel() {
        int[][] event = start();
        int[] cargo = event[0], delivery = event[1];
        // Checks the cargo block, the ground at y 64 under it, and the red wool marker.
        assertEquals("PURPLE_SHULKER_BOX\nGRASS_BLOCK\nRED_WOOL\n", run(at("block", cargo), at("block", new int[] {cargo[0], 64, cargo[2]}), at("block", delivery)));
        double fromSpawn = distance(cargo, new int[3]), toDelivery = distance(cargo, delivery);
        // One block of slack on each bound for flooring: the cargo 100 to 250 from spawn, the
        // delivery 1000 to 5000 from the cargo.
        assertTrue(fromSpawn >= 99 && fromSpawn <= 251 && toDelivery >= 999 && toDelivery <= 5001, fromSpawn + " " + toDelivery);
        // The cargo particles are already playing.
        assertTrue(run("effects").startsWith("FLAME count 12 spread 0.75 1.0 0.75 at "));
        // A second start is refused while the event runs.
        assertEquals("[alex] §cСобытие с грузом уже идёт.\n", run("as alex cargo start"));
    }

    @Test
    void startNeedsAPlayerAndAnAllowedWorld() {
        // The console is refused because it is not a player.
        assertEquals("§cНачать событие может только игрок.\n", run("cargo start"));
        // Only a world named nether is allowed, which this server lacks.
        server.plugin.getConfig().set("worlds.enabled", List.of("nether"));
        assertTrue(run("join alex", "as alex cargo start", "wait 200").endsWith("[alex] §cGartaNia: нет загруженных разрешённых миров. Проверь worlds в config.yml.\n"));
    }

    @Test
    void pickingUpAndDelivering() {
        // Expected back as the custom model data of the picked-up item.
        server.plugin.getConfig().set("item.custom-model-data", 7);
        int[][] event = start();
        int[] cargo = event[0], delivery = event[1];
        StandinPlayer alex = server.players.get("alex");
        // The click broadcasts the pickup, and the block becomes air.
        assertEquals("[Broadcast] §ealex §aподобрал груз!\nAIR\n", run(at("click alex", cargo), at("block", cargo)));
        assertEquals(7, alex.items.get(0).getItemMeta().getCustomModelData());
        assertEquals("[alex] §ealex §7несёт груз; доставка на §e" + xyz(delivery) + "§7.\n", run("as alex cargo locate"));
        // Moving onto the point itself, distance 0, delivers.
        assertEquals("[Broadcast] §ealex §aдоставил груз!\n", run(at("move alex", delivery)));
        String effects = run("effects");
        assertTrue(effects.contains("UI_TOAST_CHALLENGE_COMPLETE at ") && effects.contains("TOTEM_OF_UNDYING count 30"), effects);
        // Both the marker block and the label are gone.
        assertEquals("AIR\n", run(at("block", delivery), "entities"));
        assertTrue(alex.items.isEmpty());
        // After wait 300 the background pair is ready, so start broadcasts at once.
        assertTrue(run("wait 300", "as alex cargo start").contains("[Broadcast]"), "the next pair was not prepared");
    }

    @Test
    void stopTimeAndLocate() {
        run("join alex");
        // All three subcommands report no event when none runs.
        assertEquals("[alex] §7Событие с грузом не идёт.\n".repeat(3), run("as alex cargo stop", "as alex cargo time", "as alex cargo locate"));
        int[][] event = start();
        assertEquals("[alex] §7Событие идёт §e0 мин 0 с§7.\n", run("as alex cargo time"));
        assertEquals("[alex] §7Груз на §e" + xyz(event[0]) + "§7 в мире §eworld§7.\n", run("as alex cargo locate"));
        // Stop clears the cargo block, the marker and the label.
        assertEquals("[alex] §7Событие с грузом остановлено.\nAIR\nAIR\n", run("as alex cargo stop", at("block", event[0]), at("block", event[1]), "entities"));
    }

    @Test
    void theLabelComesBackWithinFiveSeconds() {
        start();
        // kill removes the label, so no entities remain.
        assertEquals("", run("kill", "entities"));
        // The 100-tick refresh has respawned it.
        assertTrue(run("wait 100", "entities").startsWith("ARMOR_STAND at "));
    }

    @Test
    void theSchematicIsPastedWhenTheTicksFinishItAndAMissingOneIsOnlyLogged() throws Exception {
        run("wait 1");
        // Counts the scheduled tasks before completing an operation that finishes at once.
        int tasks = server.tasks.size();
        AsyncOperationBridge.complete(run -> null);
        run("wait 1");
        // One tick later that operation's task is gone again.
        assertEquals(tasks, server.tasks.size(), "a finished operation's task is cancelled");
        server.plugin.getConfig().set("schematics.enabled", true);
        Files.createDirectories(file("schematics"));
        // Three blocks: two stacked at the origin and one east of it, the last in lowercase.
        Files.writeString(file("schematics/delivery.schem"), "0 0 0 GOLD_BLOCK\n0 1 0 GOLD_BLOCK\n1 0 0 gold_block\n");
        assertTrue(run("join alex", "wait 300", "as alex cargo start").contains("[Broadcast]"), "the prepared pair starts at once");
        int[] label = coordinates(run("entities"), "ARMOR_STAND at ");
        String[] blocks = {at("block", new int[] {label[0], label[1] - 2, label[2]}), at("block", new int[] {label[0], label[1] - 1, label[2]}),
            at("block", new int[] {label[0] + 1, label[1] - 2, label[2]})};
        // Nothing is written yet; the paste waits for a tick.
        assertEquals("AIR\nAIR\nAIR\n", run(blocks));
        run("wait 1");
        // One tick later all three blocks stand.
        assertEquals("GOLD_BLOCK\nGOLD_BLOCK\nGOLD_BLOCK\n", run(blocks));
        List<String> warnings = new ArrayList<>();
        // Captures the plug-in's log messages.
        server.plugin.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord record) { warnings.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        Files.delete(file("schematics/delivery.schem"));
        // Without the file the event still starts, and only a warning is logged.
        assertTrue(run("as alex cargo stop", "as alex cargo start", "wait 300").contains("[Broadcast]"));
        assertTrue(warnings.get(0).startsWith("No schematic at "), warnings.toString());
    }

    @Test
    void messagesPassThroughPlaceholderApi() throws Exception {
        // Puts %player_name% into the pickup text; the reload applies it.
        edit("locales/messages_ru.yml", "подобрал груз!", "подобрал груз, %player_name%!");
        run("cargo reload");
        int[] cargo = start()[0];
        assertEquals("[Broadcast] §ealex §aподобрал груз, alex!\n", run(at("click alex", cargo)));
    }
}
