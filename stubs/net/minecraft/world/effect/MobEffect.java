// Stand-in for Minecraft's MobEffect: category, colour, attribute modifiers, and the tick hooks effects override.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.neoforge.common.EffectCure;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final List<Template> modifiers = new ArrayList<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }

    public int getColor() { return color; }

    /** "effect.namespace.path" from the registered id. */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return "effect." + id.getNamespace() + "." + id.getPath();
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount,
            AttributeModifier.Operation operation) {
        modifiers.add(new Template(attribute, id, amount, operation));
        return this;
    }

    /** This effect's modifiers on one attribute at an amplifier: amount × (amplifier + 1). */
    public List<AttributeModifier> getAttributeModifiers(Holder<Attribute> attribute, int amplifier) {
        List<AttributeModifier> out = new ArrayList<>();
        for (Template t : modifiers) {
            if (t.attribute.value() == attribute.value()) {
                out.add(new AttributeModifier(t.id, t.amount * (amplifier + 1), t.operation));
            }
        }
        return out;
    }

    /** Whether {@link #applyEffectTick} runs this tick; plain effects never tick. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }

    /** Returns false to end the effect early. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }

    /** NeoForge: the cures that end this effect; plain effects have none here. */
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance instance) {}

    private record Template(Holder<Attribute> attribute, ResourceLocation id, double amount,
            AttributeModifier.Operation operation) {}
}
