// Stand-in for Minecraft's GossipType: kinds of gossip with their weight and cap.
package net.minecraft.world.entity.ai.gossip;

public enum GossipType {
    MAJOR_NEGATIVE("major_negative", -5, 100), MINOR_NEGATIVE("minor_negative", -1, 200),
    /**
     * Positive caps here are lower than Minecraft's, which allows 200 minor positive and 100 major
     * positive.
     */
    MINOR_POSITIVE("minor_positive", 1, 25), MAJOR_POSITIVE("major_positive", 5, 20), TRADING("trading", 1, 25);

    public final String id;
    public final int weight;
    public final int max;

    GossipType(String id, int weight, int max) {
        this.id = id;
        this.weight = weight;
        this.max = max;
    }

    public static GossipType byId(String id) {
        for (GossipType t : values()) if (t.id.equals(id)) return t;
        return null;
    }
}
