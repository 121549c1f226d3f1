// Stand-in for Minecraft's AttributeSupplier: the base attribute values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Attribute, Double> base;

    private AttributeSupplier(Map<Attribute, Double> base) {
        this.base = Map.copyOf(base);
    }

    public static Builder builder() { return new Builder(); }

    public boolean hasAttribute(Holder<Attribute> attribute) { return base.containsKey(attribute.value()); }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double v = base.get(attribute.value());
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        return v;
    }

    public static class Builder {
        private final Map<Attribute, Double> base = new HashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            base.put(attribute.value(), value);
            return this;
        }

        /**
         * Adding to the builder after build still works here, while in Minecraft adding a value to
         * a built builder throws.
         */
        public AttributeSupplier build() { return new AttributeSupplier(base); }
    }
}
