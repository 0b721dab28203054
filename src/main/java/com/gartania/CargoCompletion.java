/*
 * Suggests, for /cargo, the subcommand names that begin with the admin sender's typed first
 * argument.
 */
package com.gartania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public final class CargoCompletion {
    public static List<String> complete(CommandSender sender, Command command, String[] args) {
        // Completes only /cargo, only for senders with gartania.admin, and only the first
        // argument.
        if(!command.getName().equalsIgnoreCase("cargo") || !sender.hasPermission("gartania.admin") || args.length!=1) return Collections.emptyList();
        // Lowercasing the input makes matching case-insensitive: "ST" becomes "st" and yields
        // start and stop, and an empty argument matches all six names.
        String prefix=args[0].toLowerCase(Locale.ROOT); List<String> values=new ArrayList<>();
        for(String value:new String[]{"help","start","stop","time","locate","reload"}) if(value.startsWith(prefix)) values.add(value);
        return values;
    }
}
