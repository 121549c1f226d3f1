// Stand-in for Minecraft's CubeListBuilder: collects a part's boxes (texture offset, origin, size, deformation).
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    /** One box as the mod describes it; kept so a definition records its geometry. */
    public record Box(int texU, int texV, float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
    }

    private final List<Box> boxes = new ArrayList<>();
    private int texU;
    private int texV;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        texU = u;
        texV = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        return addBox(x, y, z, w, h, d, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        boxes.add(new Box(texU, texV, x, y, z, w, h, d, grow));
        return this;
    }
}
