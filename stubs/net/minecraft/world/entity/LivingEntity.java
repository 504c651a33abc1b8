// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity (not the real class).
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with health, effects, attributes and two hands. */
public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private LivingEntity lastHurtByMob;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    // ---- health ----

    /** Extra: current health. */
    public float getHealth() { return health; }

    /** Extra: max health from the generic.max_health attribute. */
    public float getMaxHealth() { return (float) m_21051_(Attributes.MAX_HEALTH).m_22135_(); }

    /** setHealth: clamped to 0..max. */
    public void m_21153_(float value) { this.health = Math.max(0f, Math.min(getMaxHealth(), value)); }

    /** isAlive: also false once health is 0 or less. */
    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0f; }

    /** setLastHurtByMob */
    public void m_6703_(@Nullable LivingEntity attacker) { this.lastHurtByMob = attacker; }

    // ---- attributes ----

    /** getAttribute: every living entity has an instance of any attribute asked for (created at its default). */
    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        if (attribute == null) return null;
        // Real entities give null for an attribute their type does not support.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    // ---- effects ----

    /** addEffect: adds, or replaces a weaker/shorter one of the same kind; true if anything changed. */
    public boolean m_7292_(MobEffectInstance instance) {
        // This replaces the effect outright. The real method updates the existing instance and
        // keeps a weaker one hidden underneath.
        MobEffectInstance old = effects.get(instance.getEffect());
        boolean stronger = old == null || instance.getAmplifier() > old.getAmplifier()
                || (instance.getAmplifier() == old.getAmplifier() && instance.m_19557_() > old.m_19557_());
        if (stronger) effects.put(instance.getEffect(), instance);
        return stronger;
    }

    /** getEffect */
    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    // ---- hands ----

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }

    /** getMainHandItem */
    public ItemStack m_21205_() { return mainHand; }

    /** getOffhandItem */
    public ItemStack m_21206_() { return offHand; }

    /** Extra: setItemInHand. */
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }
}
