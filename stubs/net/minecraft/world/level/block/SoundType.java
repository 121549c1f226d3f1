// Stand-in for Minecraft's SoundType: a named set of block sounds (nothing is heard here).
package net.minecraft.world.level.block;

/**
 * Holds no sounds, volume or pitch, unlike vanilla; the constants differ only by identity.
 */
public final class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType WOOD = new SoundType();
    public static final SoundType GRASS = new SoundType();
    public static final SoundType CROP = new SoundType();
    public static final SoundType WOOL = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType SLIME_BLOCK = new SoundType();
    public static final SoundType POWDER_SNOW = new SoundType();
    public static final SoundType SWEET_BERRY_BUSH = new SoundType();
    public static final SoundType BAMBOO = new SoundType();
    public static final SoundType BAMBOO_WOOD = new SoundType();
    public static final SoundType SCAFFOLDING = new SoundType();
    public static final SoundType AZALEA = new SoundType();
    public static final SoundType DECORATED_POT = new SoundType();
}
