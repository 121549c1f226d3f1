package com.melrodex.advancement;

import com.melrodex.MelroDex;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Awards the mod's advancements.
 *
 * <p>Every advancement is granted on a single criterion ("done"). A name that does
 * not match a loaded advancement awards nothing.
 */
public final class ModAdvancements {

	private ModAdvancements() {
	}

	/**
	 * Each value is the path of an advancement in the mod's namespace; grant resolves it through
	 * MelroDex.id, so renaming a constant's string breaks the lookup unless the advancement
	 * file is renamed too.
	 */
	public static final String GOKUJO = "gokujo";
	public static final String PUKU = "puku";
	public static final String SANDANJU = "sandanju";
	public static final String KAGAMI_MOCHI = "kagami_mochi";
	public static final String TOSHIGAMI = "toshigami";
	public static final String JOYA = "joya";
	public static final String DAIKICHI = "daikichi";
	public static final String YAKUOTOSHI = "yakuotoshi";
	public static final String RALLY = "rally";
	public static final String KOTATSU = "kotatsu";
	public static final String NEKO = "neko";
	public static final String KAZE = "kaze";
	public static final String KANPI = "kanpi";
	public static final String HATSUYUME = "hatsuyume";
	public static final String ICHIFUJI = "ichifuji";
	public static final String TOSHIKOSHI = "toshikoshi";
	public static final String TAKOAGE = "takoage";
	public static final String FRANKLIN = "franklin";
	public static final String DONDO = "dondo";
	public static final String OKURI = "okuri";
	public static final String MUBYO = "mubyo";
	public static final String KAKIZOME = "kakizome";
	public static final String TE_GA_AGARU = "te_ga_agaru";
	public static final String SHISHIMAI = "shishimai";
	public static final String ATAMA = "atama";
	public static final String YAKUBARAI = "yakubarai";
	public static final String OHINERI = "ohineri";
	public static final String KOMA = "koma";
	public static final String SUMU = "sumu";
	public static final String SHOBU = "shobu";
	public static final String TENORI = "tenori";
	public static final String HAWATARI = "hawatari";
	public static final String DARUMA_OTOSHI = "daruma_otoshi";
	public static final String DARUMA_KANPEKI = "daruma_kanpeki";
	public static final String GANKAKE = "gankake";
	public static final String KAIGEN = "kaigen";
	public static final String DARUMA_KUYO = "daruma_kuyo";
	public static final String FUKUWARAI = "fukuwarai";
	public static final String WARAU_KADO = "warau_kado";
	public static final String OTAFUKU_BIJIN = "otafuku_bijin";
	public static final String NOZOKI = "nozoki";

	/** Grants the named advancement to a player; a no-op on the client. */
	public static void grant(Player player, String advancement) {
		// Advancement progress is held only on the server; a client-side player falls through here
		// and nothing is awarded.
		if (!(player instanceof ServerPlayer serverPlayer)) return;
		AdvancementHolder holder = serverPlayer.server.getAdvancements().get(MelroDex.id(advancement));
		// An unknown or unloaded advancement resolves to null and is skipped rather than thrown
		// on, so a misspelt name fails silently.
		if (holder != null) {
			// Awarding a criterion that is already complete has no further effect, so repeated
			// calls are harmless.
			serverPlayer.getAdvancements().award(holder, "done");
		}
	}
}
