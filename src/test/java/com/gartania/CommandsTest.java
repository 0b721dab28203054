/*
 * Checks enabling, which writes the locale files, merges an older config and prepares a pair. It
 * also checks that the plug-in class links without WorldEdit, the help and permission replies, the
 * locale switch on reload, tab completion and locale fallback.
 */
package com.gartania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** J1, J2, J9, J10 and the locale rules. */
class CommandsTest extends ConsoleTest {
    @Test
    void enableWritesTheFilesMergesAnOlderConfigAndPreparesAPair() throws Exception {
        assertTrue(Files.exists(file("locales/messages_ru.yml")));
        // An older config holding only a locale; the restart must merge in the defaults after it.
        Files.writeString(file("config.yml"), "locale: en_US\n");
        restart();
        String config = Files.readString(file("config.yml"));
        assertTrue(config.startsWith("locale: en_US\n") && config.contains("cargo-particles:\n  enabled: true"), config);
        assertTrue(Files.exists(file("locales/messages_en_US.yml")));
        // The prepared pair starts at once, announced in English.
        assertTrue(run("join alex", "wait 300", "as alex cargo start").contains("[Broadcast] §aCargo has appeared"));
    }

    @Test
    void thePluginClassLinksOnAServerWithoutWorldEdit() throws Exception {
        ClassLoader parent = getClass().getClassLoader();
        // Refuses every WorldEdit class and defines the project's classes itself, so their
        // references resolve through this loader; every other class is delegated.
        ClassLoader withoutWorldEdit = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("com.sk89q.")) throw new ClassNotFoundException(name);
                if (!name.startsWith("com.gartania.")) return super.loadClass(name, resolve);
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) return loaded;
                try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] bytes = in.readAllBytes();
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (IOException error) {
                    throw new ClassNotFoundException(name, error);
                }
            }
        };
        // Initialising the class and listing its methods forces their signatures to resolve, which
        // fails if any signature names a WorldEdit type.
        Class.forName(GartaNia.class.getName(), true, withoutWorldEdit).getDeclaredMethods();
    }

    @Test
    void helpForNoUnknownOrHelpArgumentAndNoPermissionWithoutOp() {
        String out = run("join alex", "as alex cargo", "as alex cargo help", "as alex cargo dance");
        // Splitting with -1 counts occurrences: three help texts give 3 matches and 4 pieces.
        assertEquals(3, out.split("/cargo locate", -1).length - 1, out);
        out = run("deop alex", "as alex cargo help", "as alex cargo start");
        // After deop, help is refused the same way as start.
        assertEquals("[alex] §cУ тебя нет прав.\n".repeat(2), out);
    }

    @Test
    void reloadSwitchesTheLocale() throws Exception {
        edit("config.yml", "locale: ru", "locale: en_US");
        String out = run("join alex", "as alex cargo reload", "as alex cargo help");
        assertTrue(out.contains("[alex] §aConfiguration reloaded.\n[alex] §6/cargo start §7- start the cargo event\n"), out);
    }

    @Test
    void tabCompletesSubcommandsForAdminsOnly() {
        // The join line is stripped; "st" completes to start and stop, and an empty word lists all
        // six in order.
        assertEquals("[start, stop]\n[help, start, stop, time, locate, reload]\n", run("join alex", "tab alex cargo st", "tab alex cargo ").replaceFirst(".*joined the game\n", ""));
        // A non-admin gets an empty list.
        assertEquals("[]\n", run("deop alex", "tab alex cargo st"));
    }

    @Test
    void localeIsNormalisedFallsBackToRuAndMissingKeysComeFromTheBundle() throws Exception {
        // EN-us is normalised to the English bundle.
        edit("config.yml", "locale: ru", "locale: EN-us");
        assertEquals("§aConfiguration reloaded.\n", run("cargo reload"));
        // A locale without a bundle falls back to ru.
        edit("config.yml", "locale: EN-us", "locale: de");
        assertEquals("§aНастройки перезагружены.\n", run("cargo reload"));
        // Renames the key in the ru file, so its text must come from the bundled copy.
        edit("locales/messages_ru.yml", "no-event:", "unused:");
        assertTrue(run("cargo reload", "cargo stop").endsWith("\n§7Событие с грузом не идёт.\n"));
        // The bundle fills the gap without writing the key back into the file.
        assertFalse(Files.readString(file("locales/messages_ru.yml")).contains("no-event"));
    }
}
