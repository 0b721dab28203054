/*
 * Picks the message file for the configured locale, copies the bundled file into the data folder
 * on first use, and fills in keys the user's copy lacks from the bundled defaults.
 * ConfigOrder.move runs first, so the main config is merged and reloaded before locale is read.
 */
package com.gartania;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class CargoLocales {
    public static YamlConfiguration load(JavaPlugin plugin) {
        ConfigOrder.move(plugin);
        // Normalising turns "en-US", "EN US" and "en_us" alike into en_us, which maps to en_US; a
        // missing key gives ru.
        String raw=plugin.getConfig().getString("locale","ru"); String value=raw==null?"ru":raw.trim().replace('-','_').replace(' ','_').toLowerCase(Locale.ROOT); String locale;
        if(value.equals("ru")||value.equals("ru_ru")) locale="ru"; else if(value.equals("en")||value.equals("en_us")) locale="en_US"; else { locale="ru"; plugin.getLogger().warning("Unsupported locale: "+value+"; using ru."); }
        String resource="locales/messages_"+locale+".yml"; File file=new File(plugin.getDataFolder(),resource); boolean created=!file.exists(); if(created) plugin.saveResource(resource,false); YamlConfiguration config=YamlConfiguration.loadConfiguration(file);
        // Fill in keys missing from the user's file with the bundled defaults.
        try(InputStream input=plugin.getResource(resource)) { if(input!=null){ YamlConfiguration defaults=YamlConfiguration.loadConfiguration(new InputStreamReader(input,StandardCharsets.UTF_8)); for(String key:defaults.getKeys(true)) if(!defaults.isConfigurationSection(key)&&!config.contains(key)) config.set(key,defaults.get(key)); } }
        catch(IOException error){ throw new IllegalStateException("Cannot read language defaults",error); }
        // Only a freshly copied file is written back, so an existing user file gains the defaults
        // in memory but is left unchanged on disk.
        if(created) try{config.save(file);}catch(IOException error){plugin.getLogger().warning("Cannot save language file: "+error.getMessage());}
        return config;
    }
}
