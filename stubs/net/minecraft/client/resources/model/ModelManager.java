// Stand-in for Minecraft's ModelManager: the loaded models by location; an unknown one gives the missing model.
package net.minecraft.client.resources.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ModelManager {
    private final BakedModel missingModel = new BakedModel() {
    };
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    /** Host side: loads the given locations (e.g. those recorded by ModelEvent.RegisterAdditional). */
    public void load(Collection<ModelResourceLocation> locations) {
        for (ModelResourceLocation location : locations) {
            models.computeIfAbsent(location, l -> new BakedModel() {
            });
        }
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    public BakedModel getModel(ModelResourceLocation location) {
        return models.getOrDefault(location, missingModel);
    }

}
