/*
 * Checks ConfigOrder.merge: keys missing from the user's text are inserted with their comments
 * under the right parent, the user's values stay, and a complete file comes back unchanged.
 */
package com.gartania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ConfigOrderTest {
    static final String DEFAULTS = "locale: ru\nspawn:\n  radius: 250\n  # Lowest ground.\n  min-y: 60\ndelivery-hologram:\n  # Over the point.\n  enabled: true\n";

    @Test
    void mergeAddsOnlyWhatIsMissingWithItsCommentsAndKeepsTheUsersValues() {
        // min-y arrives with its comment after a blank line under the user's spawn, and the
        // missing delivery-hologram section is appended whole.
        assertEquals("locale: en_US\nspawn:\n  radius: 300\n\n  # Lowest ground.\n  min-y: 60\ndelivery-hologram:\n  # Over the point.\n  enabled: true\n",
                ConfigOrder.merge("locale: en_US\nspawn:\n  radius: 300\n", DEFAULTS));
        String complete = "locale: en_US # mine\nspawn:\n  min-y: 70\n  radius: 300\ndelivery-hologram:\n  enabled: false\n";
        // The same instance comes back when nothing is missing, even with reordered keys and an
        // inline comment.
        assertSame(complete, ConfigOrder.merge(complete, DEFAULTS));
    }
}
