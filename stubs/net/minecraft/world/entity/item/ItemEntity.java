// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A dropped stack: falls, slides to rest, is picked up by a player within a block of its box once its
 * pickup delay is over, and disappears after 6000 ticks.
 */
public class ItemEntity extends Entity {
    private static EntityType<ItemEntity> type;

    private ItemStack stack = ItemStack.standinEmpty();
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(standinType(), level);
        m_6034_(x, y, z);
        this.stack = stack;
    }

    /** The item entity type. */
    public static EntityType<ItemEntity> standinType() {
        if (type == null) {
            type = EntityType.standinType(ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, "minecraft:item");
        }
        return type;
    }

    /** The stack it carries. */
    public ItemStack standinItem() {
        return stack;
    }

    /** setNoPickUpDelay(): can be picked up at once. */
    public void m_32061_() {
        this.pickupDelay = 0;
    }

    /** hasPickUpDelay(): still waiting before it can be picked up. */
    public boolean m_32063_() {
        return pickupDelay > 0;
    }

    /** Sets the ticks before it can be picked up. */
    public void standinSetPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    /** defineSynchedData(): defines this entity's synced values with their defaults. */
    @Override
    protected void m_8097_() {
    }

    /** readAdditionalSaveData(tag): reads the subclass's own saved fields. */
    @Override
    protected void m_7378_(CompoundTag tag) {
        pickupDelay = tag.m_128451_("PickupDelay");
        age = tag.m_128451_("Age");
    }

    /** addAdditionalSaveData(tag): writes the subclass's own fields. */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128405_("Age", age);
    }

    /** tick(): base tick, then effects, timers and walking physics. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        Vec3 m = m_20184_();
        if (!m_20068_()) {
            m = m.m_82520_(0.0D, -0.04D, 0.0D);
        }
        m_20256_(m);
        m_6478_(MoverType.SELF, m);
        double f = m_20096_() ? 0.588D : 0.98D;
        m = m_20184_();
        m_20334_(m.f_82479_ * f, m.f_82480_ * 0.98D, m.f_82481_ * f);
        if (m_9236_().f_46443_) {
            return;
        }
        if (++age >= 6000 || stack.m_41619_()) {
            m_146870_();
            return;
        }
        if (pickupDelay == 0) {
            for (Player p : m_9236_().m_6907_()) {
                double reach = p.standinWidth() / 2.0D + 1.0D;
                if (p.m_6084_() && !p.m_5833_() && Math.abs(p.m_20185_() - m_20185_()) < reach
                        && Math.abs(p.m_20189_() - m_20189_()) < reach
                        && m_20186_() > p.m_20186_() - 0.5D && m_20186_() < p.m_20186_() + p.m_20206_() + 0.5D) {
                    p.m_36356_(stack);
                    if (stack.m_41619_()) {
                        m_146870_();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void standinMirrorFrom(Entity server) {
        super.standinMirrorFrom(server);
        if (server instanceof ItemEntity item) {
            this.stack = item.stack.standinCopy();
        }
    }
}
