/*
 * Declares every custom sound event of the mod as a DeferredHolder queued on the single
 * DeferredRegister SOUNDS. Static initialization runs the field initializers top to bottom, and
 * each call to register only adds a supplier to SOUNDS. The SoundEvent objects are built later,
 * once SOUNDS has been attached to the mod event bus and the sound event registry is filled. The
 * class must therefore be loaded before that registry event fires, since DeferredRegister rejects
 * entries added afterwards. Other code plays a sound by calling get() on one of these holders
 * after registration is done.
 */
package com.melrodex.registry;

import com.melrodex.MelroDex;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All custom sound events.
 */
public final class ModSounds {
    /**
     * This must stay the first static field, because the holder initializers below call register,
     * which reads SOUNDS. A SOUNDS declared further down would still be null at that point and
     * would throw a NullPointerException during class initialization. Each holder id is this
     * register's namespace plus the path passed to register.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "melrodex");

    /** Registers a variable-range sound event under the mod's namespace. */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String path) {
        // The sound is resolved lazily by the supplier, so the holder cannot be read until
        // registration has run. The id comes from MelroDex.id, so the namespace used here
        // must match the literal given to SOUNDS. Because the range is variable, the audible
        // distance follows the volume passed when the sound is played. Reusing a path throws at
        // registration.
        return SOUNDS.register(path,
                () -> SoundEvent.createVariableRangeEvent(MelroDex.id(path)));
    }

    // --- Usu (mochi pounding) ---
    public static final DeferredHolder<SoundEvent, SoundEvent> USU_POUND = register("block.usu.pound");
    /**
     * This is a separate id from USU_POUND, so it resolves to its own entry in the namespace's
     * sounds.json and can carry different audio files.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> USU_POUND_PERFECT =
            register("block.usu.pound_perfect");
    /**
     * Path segments are plain text. Dotted prefixes such as block., item., entity. and music. only
     * group ids by name, and register treats them like any other characters in the path.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> USU_TURN = register("block.usu.turn");
    public static final DeferredHolder<SoundEvent, SoundEvent> USU_BONK = register("block.usu.bonk");
    public static final DeferredHolder<SoundEvent, SoundEvent> USU_COMPLETE =
            register("block.usu.complete");
    public static final DeferredHolder<SoundEvent, SoundEvent> USU_INSERT = register("block.usu.insert");

    // --- Mochi ---
    public static final DeferredHolder<SoundEvent, SoundEvent> MOCHI_STRETCH =
            register("item.mochi.stretch");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOCHI_PUFF = register("item.mochi.puff");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOCHI_POP = register("item.mochi.pop");

    // --- Taiko ---
    public static final DeferredHolder<SoundEvent, SoundEvent> TAIKO_DON = register("music.taiko_don");
    public static final DeferredHolder<SoundEvent, SoundEvent> TAIKO_KA = register("music.taiko_ka");

    // --- Kine ---
    public static final DeferredHolder<SoundEvent, SoundEvent> KINE_SWING = register("item.kine.swing");

    // --- Seiro ---
    public static final DeferredHolder<SoundEvent, SoundEvent> SEIRO_STEAM = register("block.seiro.steam");
    public static final DeferredHolder<SoundEvent, SoundEvent> SEIRO_OPEN = register("block.seiro.open");

    // --- Toshigami ---
    public static final DeferredHolder<SoundEvent, SoundEvent> TOSHIGAMI_CHIME =
            register("entity.toshigami.chime");
    /**
     * TOSHIGAMI_DEPART, further down, shares the entity.toshigami prefix with these two. Where a
     * field sits in the class only decides the order in which entries are queued on SOUNDS.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> TOSHIGAMI_ARRIVE =
            register("entity.toshigami.arrive");

    // --- Ambient ---
    public static final DeferredHolder<SoundEvent, SoundEvent> NEW_YEAR_DAWN =
            register("ambient.new_year.dawn");
    /**
     * The field name and the path differ. The path ambient.new_year.bell is the id that
     * sounds.json and any lookup by name must use, while Java code refers to the field.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> JOYA_NO_KANE =
            register("ambient.new_year.bell");
    public static final DeferredHolder<SoundEvent, SoundEvent> KAGAMI_CRACK =
            register("block.kagami_mochi.crack");
    public static final DeferredHolder<SoundEvent, SoundEvent> TEMPLE_BELL_STRIKE =
            register("block.temple_bell.strike");

    // --- Hanetsuki ---
    public static final DeferredHolder<SoundEvent, SoundEvent> HANETSUKI_HIT =
            register("item.hagoita.hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> HANETSUKI_PERFECT =
            register("item.hagoita.perfect");
    // --- Hanetsuki entity ---
    public static final DeferredHolder<SoundEvent, SoundEvent> HANETSUKI_LAND =
            register("entity.hane.land");
    /**
     * This entry and HANETSUKI_LAND use the entity.hane prefix, unlike the two item.hagoita
     * entries above, even though all four fields share the HANETSUKI name prefix.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HANETSUKI_INK =
            register("entity.hane.ink");

    // --- Omikuji ---
    public static final DeferredHolder<SoundEvent, SoundEvent> OMIKUJI_SHAKE =
            register("block.omikuji_box.shake");
    public static final DeferredHolder<SoundEvent, SoundEvent> OMIKUJI_DRAW =
            register("block.omikuji_box.draw");
    public static final DeferredHolder<SoundEvent, SoundEvent> OMIKUJI_PAPER =
            register("item.omikuji.paper");
    public static final DeferredHolder<SoundEvent, SoundEvent> OMIKUJI_DAIKICHI =
            register("item.omikuji.daikichi");
    public static final DeferredHolder<SoundEvent, SoundEvent> OMIKUJI_KYO =
            register("item.omikuji.kyo");

    // --- Soba ---
    public static final DeferredHolder<SoundEvent, SoundEvent> SOBA_SLURP = register("item.soba.slurp");

    // --- Kite ---
    public static final DeferredHolder<SoundEvent, SoundEvent> KITE_FLUTTER =
            register("entity.kite.flutter");

    // --- Dondo-yaki ---
    public static final DeferredHolder<SoundEvent, SoundEvent> DONDO_IGNITE =
            register("block.dondo_yaki.ignite");
    public static final DeferredHolder<SoundEvent, SoundEvent> DONDO_CRACKLE =
            register("block.dondo_yaki.crackle");
    public static final DeferredHolder<SoundEvent, SoundEvent> DONDO_POP =
            register("block.dondo_yaki.pop");
    public static final DeferredHolder<SoundEvent, SoundEvent> DONDO_COLLAPSE =
            register("block.dondo_yaki.collapse");

    // --- Toshigami departure ---
    public static final DeferredHolder<SoundEvent, SoundEvent> TOSHIGAMI_DEPART =
            register("entity.toshigami.depart");

    // --- Fude ---
    public static final DeferredHolder<SoundEvent, SoundEvent> FUDE_STROKE =
            register("item.fude.stroke");

    // --- Lion dance ---
    public static final DeferredHolder<SoundEvent, SoundEvent> SHISHIMAI_CLACK =
            register("item.shishigashira.clack");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHISHIMAI_BITE =
            register("item.shishigashira.bite");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHISHIMAI_EXORCISE =
            register("item.shishigashira.exorcise");

    // --- Ohineri ---
    public static final DeferredHolder<SoundEvent, SoundEvent> OHINERI_TOSS =
            register("item.ohineri.toss");
    public static final DeferredHolder<SoundEvent, SoundEvent> OHINERI_OPEN =
            register("item.ohineri.open");

    // --- Hayashi (festival ensemble) ---
    public static final DeferredHolder<SoundEvent, SoundEvent> HAYASHI_TEN = register("music.hayashi.ten");
    public static final DeferredHolder<SoundEvent, SoundEvent> HAYASHI_TSUKU =
            register("music.hayashi.tsuku");
    public static final DeferredHolder<SoundEvent, SoundEvent> HAYASHI_CHAN =
            register("music.hayashi.chan");
    public static final DeferredHolder<SoundEvent, SoundEvent> HAYASHI_CHIKI =
            register("music.hayashi.chiki");
    public static final DeferredHolder<SoundEvent, SoundEvent> HAYASHI_DON =
            register("music.hayashi.don");
    /**
     * This registers eight events in stream order, one per note suffix, so list index follows the
     * order of the literals: index 0 is music.hayashi.fue_a, index 2 is music.hayashi.fue_c, and
     * index 7 is music.hayashi.fue_end. The map step runs during class initialization, so all
     * eight are queued on SOUNDS just like the single fields, and Stream.toList returns an
     * unmodifiable list. Inserting a note literal shifts the index of every later entry, including
     * end.
     */
    public static final List<DeferredHolder<SoundEvent, SoundEvent>> HAYASHI_FUE =
            Stream.of("a", "b", "c", "d", "e", "f", "g", "end")
                    .map(note -> register("music.hayashi.fue_" + note))
                    .toList();

    // --- Spinning top (koma) ---
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_WIND =
            register("item.koma.wind");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_THROW =
            register("item.koma.throw");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_TWIRL =
            register("item.koma.twirl");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_LAND =
            register("entity.koma.land");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_SNAP =
            register("entity.koma.snap");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_HUM =
            register("entity.koma.hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_RATTLE =
            register("entity.koma.rattle");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_TOPPLE =
            register("entity.koma.topple");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_CLASH =
            register("entity.koma.clash");
    /**
     * This is a separate id from KOMA_CLASH with its own sounds.json entry, so the choice between
     * the two is made where the sound is played.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_CLASH_IRON =
            register("entity.koma.clash_iron");

    // --- Daruma Otoshi ---
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_SUKON =
            register("block.daruma_otoshi.sukon");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_KON =
            register("block.daruma_otoshi.kon");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_TON =
            register("block.daruma_otoshi.ton");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_KARAN =
            register("block.daruma_otoshi.karan");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_KATA =
            register("block.daruma_otoshi.kata");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_TOPPLE =
            register("block.daruma_otoshi.topple");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_POKA =
            register("block.daruma_otoshi.poka");
    /**
     * This entry and DARUMA_KORON use the block.daruma prefix rather than block.daruma_otoshi like
     * the entries above, so their sounds.json keys must be spelled under that prefix.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_PON =
            register("block.daruma.pon");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_KORON =
            register("block.daruma.koron");

    // --- Fukuwarai ---
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_RUSTLE =
            register("block.fukuwarai.rustle");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_PAT =
            register("block.fukuwarai.pat");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_TICK =
            register("block.fukuwarai.tick");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_NOTCH =
            register("block.fukuwarai.notch");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_TOUCH =
            register("block.fukuwarai.touch");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_TIE =
            register("block.fukuwarai.tie");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_UNTIE =
            register("block.fukuwarai.untie");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_DRUMROLL =
            register("block.fukuwarai.drumroll");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_REVEAL =
            register("block.fukuwarai.reveal");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_BIJIN =
            register("block.fukuwarai.bijin");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_FUKU =
            register("block.fukuwarai.fuku");

    // --- Dream song ---
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_DREAM =
            register("music.dream");
    /**
     * The three dream entries have flat paths with no third segment, for example
     * music.dream_triple rather than music.dream.triple, and their sounds.json keys must follow
     * that exact spelling.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_DREAM_TRIPLE =
            register("music.dream_triple");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_DREAM_FALL =
            register("music.dream_fall");

    /**
     * The private constructor keeps the class as a holder of static fields only. Touching any one
     * field initializes the class and queues every entry on SOUNDS at once.
     */
    private ModSounds() {}
}
