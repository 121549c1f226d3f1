/*
 * Gathers every translation key the mod uses and asserts the English lang file covers them all.
 * The keys come from three sources: quoted literals found in the main Java source, keys composed
 * from the mod's own tables and enums, and the description id of every melrodex-namespaced item,
 * block, entity type and mob effect. Keys present in the JSON are then removed from a sorted set,
 * so a failure lists exactly the missing ones. Afterwards it checks that JEI category titles and
 * info lines resolve to text and that the year status line formats its nested arguments.
 */
package com.melrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.client.kakizome.Otehon;
import com.melrodex.dream.Dream;
import com.melrodex.fukuwarai.Audience;
import com.melrodex.fukuwarai.Fukuwarai;
import com.melrodex.koma.KomaPaint;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.mochitsuki.MochiGrade;
import com.melrodex.omikuji.Fortune;
import com.melrodex.osechi.Combo;
import com.melrodex.osechi.Engi;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Every key the mod writes out or composes has an English line. */
class LangTest {
    /**
     * Group 1 is the key without quotes: a letter segment, an optional lowercase segment, then
     * .melrodex and any number of lowercase, digit or underscore segments. A literal prefix such
     * as "dream.melrodex." ends in a dot before the quote, so it does not match, which is why
     * composed keys are added by hand below.
     */
    private static final Pattern KEY = Pattern.compile("\"([a-zA-Z]+(?:\\.[a-z]+)?\\.melrodex(?:\\.[a-z0-9_]+)*)\"");

    @Test
    void everyKeyHasAnEnglishLine() throws Exception {
        JsonObject lang;
        try (var in = LangTest.class.getResourceAsStream("/assets/melrodex/lang/en_us.json")) {
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Set<String> want = new TreeSet<>();
        // written out in the source
        try (Stream<Path> files = Files.walk(Path.of(System.getProperty("basedir", "."), "src/main/java"))) {
            // Only .java files are scanned; the walk starts at the basedir system property if set,
            // else the working directory.
            for (Path p : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                Matcher m = KEY.matcher(Files.readString(p));
                while (m.find()) want.add(m.group(1));
            }
        }
        // composed from the mod's own tables
        for (String r : Fortune.RANKS) want.addAll(List.of(rank(r), rank(r) + ".desc", rank(r) + ".roman"));
        // Three readings per category, t from 0 to 2, each adding its category key and line key.
        for (int c = 0; c < Fortune.CATEGORIES.length; c++) {
            for (int t = 0; t < 3; t++) {
                want.addAll(List.of(new Fortune.Reading(c, t).categoryKey(), new Fortune.Reading(c, t).lineKey()));
            }
        }
        for (Dream d : Dream.values()) {
            want.add("dream.melrodex." + d.id());
            // Only dreams that are not lucky need a plain message key.
            if (!d.lucky) want.add("message.melrodex.dream.plain." + d.id());
        }
        // The three names get a caption and a meaning key each, apart from the Dream enum.
        for (String id : List.of("fuji", "taka", "nasu")) {
            want.addAll(List.of("dream.melrodex.caption." + id, "dream.melrodex.meaning." + id));
        }
        for (Engi e : Engi.values()) want.addAll(List.of(e.key(), e.key() + ".desc"));
        for (Combo c : Combo.values()) want.addAll(List.of(c.key(), c.key() + ".desc"));
        for (MochiGrade g : MochiGrade.values()) want.add(g.translationKey());
        for (Judgment j : Judgment.values()) want.add(j.translationKey());
        for (Fukuwarai.Verdict v : Fukuwarai.Verdict.values()) want.add("fukuwarai.melrodex.verdict." + v.id());
        for (Fukuwarai.Remark r : Fukuwarai.Remark.values()) {
            // NONE is skipped, so it needs no lang line.
            if (r != Fukuwarai.Remark.NONE) want.add("fukuwarai.melrodex.remark." + r.id());
        }
        for (String l : Audience.LINES) want.add("message.melrodex.fukuwarai." + l);
        for (KomaPaint.Pattern p : KomaPaint.Pattern.values()) want.add("tooltip.melrodex.koma.pattern." + p.getSerializedName());
        for (DyeColor d : DyeColor.values()) want.add("koma.melrodex.color." + d.getName());
        for (String id : Otehon.IDS) want.add("kakizome.melrodex.model." + id);
        // Twelve eto entries, indices 0 to 11, each with a name and a .kanji key.
        for (int i = 0; i < 12; i++) want.addAll(List.of("eto.melrodex." + i, "eto.melrodex." + i + ".kanji"));
        // words the code picks between in place
        for (String w : List.of("pettan", "pecha", "gotsun")) want.add("mochitsuki.melrodex.sfx." + w);
        for (String w : List.of("nobody", "quiet", "quiet_applause")) want.add("message.melrodex.fukuwarai." + w);
        for (String w : List.of("brow", "brow2", "eye", "eye2", "nose", "mouth")) want.add("fukuwarai.melrodex.part." + w);
        for (String w : List.of("raw", "light", "golden", "burnt", "charred")) want.add("tooltip.melrodex.mochi_pole." + w);
        // Each public field of ModAdvancements is read with get(null), so every such field must be
        // static; its value names the advancement, giving a title and a description key.
        for (Field f : ModAdvancements.class.getFields()) {
            String a = "advancements.melrodex." + f.get(null);
            want.addAll(List.of(a + ".title", a + ".description"));
        }
        // every registered name
        assertTrue(TestHost.SERVER != null);
        // Registries are read only after the assertion above that the test server exists.
        names(want, BuiltInRegistries.ITEM, i -> i.getDescriptionId());
        names(want, BuiltInRegistries.BLOCK, b -> b.getDescriptionId());
        names(want, BuiltInRegistries.ENTITY_TYPE, e -> e.getDescriptionId());
        names(want, BuiltInRegistries.MOB_EFFECT, e -> e.getDescriptionId());

        // Whatever is left after dropping keys the lang JSON has is missing.
        want.removeIf(k -> lang.has(k));
        assertEquals(Set.of(), want, "keys without an English line");

        // JEI's titles, notes and info pages read as text
        for (var c : Launcher.jei.categories) assertTrue(!c.getTitle().getString().startsWith("jei."), c.getTitle().getString());
        for (var info : Launcher.jei.info) {
            for (Component line : info.lines()) assertTrue(!line.getString().startsWith("jei."), line.getString());
        }
        // Year 3 and eto index 2 must format into the Tiger (Tora) sentence.
        assertEquals("This is year 3, the year of the Tiger (Tora).", Component.translatable(
                "commands.melrodex.status.year", 3, Component.translatable("eto.melrodex.2")).getString());
    }

    private static String rank(String r) {
        return "omikuji.melrodex.rank." + r;
    }

    /**
     * Adds key.apply(t) only for entries whose registry id namespace is melrodex; others are
     * skipped.
     */
    private static <T> void names(Set<String> want, Registry<T> registry, java.util.function.Function<T, String> key) {
        for (T t : registry) {
            if (registry.getKey(t).getNamespace().equals("melrodex")) want.add(key.apply(t));
        }
    }
}
