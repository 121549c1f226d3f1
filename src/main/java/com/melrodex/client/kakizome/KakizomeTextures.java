/*
 * Maps a work's look to a texture location, baking the texture lazily on first request. A cache
 * miss bakes only if fewer than two bakes have happened in the current 10 ms window. It also needs
 * a free slot below 96, or one evicted from entries idle for at least 3 s. Otherwise it returns
 * the shared blank texture without caching anything, so a later call tries again. Works without
 * ink are cached as the blank, marked unowned, so eviction and clear release only textures baked
 * here.
 */
package com.melrodex.client.kakizome;

import com.mojang.blaze3d.platform.NativeImage;
import com.melrodex.MelroDex;
import com.melrodex.kakizome.Calligraphy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * 書初め作品の画布をテクスチャへ焼き付けて保持する台帳。
 * <p>
 * 求められたときに初めて焼く。上限は 96 枚で、それを超えるときは最も長く使われていないものを追い出す。
 */
public final class KakizomeTextures {

    private static final int SIZE = 96;
    /** この時間より長く使われていないものだけを追い出せる。 */
    private static final long KEEP_MS = 3000L;

    /**
     * lastUsed is a one-element array so the timestamp can be updated in place inside the
     * immutable record.
     */
    private record Entry(ResourceLocation location, boolean owned, long[] lastUsed) {
    }

    private static final Map<Calligraphy.Look, Entry> CACHE = new HashMap<>();
    // 10ms の区切りごとに新しく焼く枚数の上限。
    private static final int PER_FRAME = 2;

    /**
     * Registered once on first use and shared by all blank results; clear never releases it.
     */
    private static ResourceLocation blank;
    /**
     * A counter that keeps each baked texture's location unique, even after older ones are
     * evicted.
     */
    private static int serial;
    private static long frameBucket;
    private static int madeThisFrame;

    private KakizomeTextures() {
    }

    /** 作品のテクスチャを返す。墨があれば落款とともに焼き込み、焼けないときは白紙を返す。 */
    public static ResourceLocation get(Calligraphy calligraphy) {
        long now = Util.getMillis();
        Calligraphy.Look key = calligraphy.look();
        Entry cached = CACHE.get(key);
        if (cached != null) {
            cached.lastUsed[0] = now;
            return cached.location;
        }
        // 10ms 単位で区切り、焼いた枚数を数え直す。
        if (now / 10 != frameBucket) {
            frameBucket = now / 10;
            madeThisFrame = 0;
        }
        // 今焼けないか、空きを作れなければ白紙で代用する。
        if (madeThisFrame >= PER_FRAME || CACHE.size() >= SIZE && !evictOne(now)) {
            return blank();
        }
        ++madeThisFrame;
        byte[] ink = calligraphy.ink();
        if (ink == null) {
            // Remembering the blank for an inkless work avoids trying again on every call.
            CACHE.put(key, new Entry(blank(), false, new long[]{now}));
            return blank();
        }
        NativeImage image = new NativeImage(Calligraphy.WIDTH, Calligraphy.HEIGHT, false);
        for (int y = 0; y < Calligraphy.HEIGHT; ++y) {
            for (int x = 0; x < Calligraphy.WIDTH; ++x) {
                // Ink bytes are unsigned 0–255, scaled to 0–1, with no guide.
                image.setPixelRGBA(x, y, Hanshi.abgr(
                        Hanshi.color(x, y, (ink[y * Calligraphy.WIDTH + x] & 0xff) / 255f, 0f)));
            }
        }
        // The author's seal is stamped over the ink through a callback that receives each position
        // and colour.
        Hanshi.seal((pos, argb) -> image.setPixelRGBA(pos[0], pos[1], Hanshi.abgr(argb)),
                calligraphy.author());
        ResourceLocation location = MelroDex.id("dynamic/kakizome_" + serial++);
        Minecraft.getInstance().getTextureManager().register(location, new DynamicTexture(image));
        CACHE.put(key, new Entry(location, true, new long[]{now}));
        return location;
    }

    /** 最も久しく使われていないものを 1 枚払う。直近 KEEP_MS 以内に使われたものは払わない。 */
    private static boolean evictOne(long now) {
        Map.Entry<Calligraphy.Look, Entry> oldest = null;
        for (Map.Entry<Calligraphy.Look, Entry> e : CACHE.entrySet()) {
            if (oldest == null || e.getValue().lastUsed[0] < oldest.getValue().lastUsed[0]) {
                oldest = e;
            }
        }
        // Refuses when the cache is empty or the oldest entry is recent: used at 10000 and now
        // 12500 gives 2500 < 3000, so nothing is evicted.
        if (oldest == null || now - oldest.getValue().lastUsed[0] < KEEP_MS) {
            return false;
        }
        // Unowned entries point at the shared blank, which must stay registered.
        if (oldest.getValue().owned) {
            Minecraft.getInstance().getTextureManager().release(oldest.getValue().location);
        }
        CACHE.remove(oldest.getKey());
        return true;
    }

    private static ResourceLocation blank() {
        if (blank == null) {
            NativeImage image = new NativeImage(Calligraphy.WIDTH, Calligraphy.HEIGHT, false);
            for (int y = 0; y < Calligraphy.HEIGHT; ++y) {
                for (int x = 0; x < Calligraphy.WIDTH; ++x) {
                    image.setPixelRGBA(x, y, Hanshi.abgr(Hanshi.color(x, y, 0f, 0f)));
                }
            }
            blank = MelroDex.id("dynamic/kakizome_blank");
            Minecraft.getInstance().getTextureManager().register(blank, new DynamicTexture(image));
        }
        return blank;
    }

    /** 焼いたテクスチャをすべて解放し、台帳を空にする。 */
    public static void clear() {
        // Iterator removal lets the map be emptied during the loop.
        for (Iterator<Entry> it = CACHE.values().iterator(); it.hasNext(); ) {
            Entry e = it.next();
            if (e.owned) {
                Minecraft.getInstance().getTextureManager().release(e.location);
            }
            it.remove();
        }
    }
}
