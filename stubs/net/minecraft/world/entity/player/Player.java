// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A player: profile, inventory, game mode and the messages shown to it. */
public abstract class Player extends LivingEntity {
    /** The stand-in's player type (players are not made through a factory). */
    public static final EntityType<Player> STANDIN_TYPE =
            EntityType.standinType(null, MobCategory.MISC, 0.6F, 1.8F, "minecraft:player");

    /** Game modes. */
    public enum StandinGameMode {
        SURVIVAL, CREATIVE, SPECTATOR
    }

    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private StandinGameMode gameMode = StandinGameMode.SURVIVAL;
    private final List<Component> actionBar = new ArrayList<>();
    private final List<Component> chat = new ArrayList<>();

    protected Player(Level level, BlockPos spawn, float yaw, GameProfile profile) {
        super(STANDIN_TYPE, level);
        this.profile = profile;
        standinSetUUID(profile.getId());
        if (spawn != null) {
            m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, yaw, 0.0F);
        }
    }

    @Override
    protected double standinBaseAttribute(net.minecraft.world.entity.ai.attributes.Attribute attribute) {
        return attribute.standinDefault();
    }

    /** getGameProfile(): the player's account. */
    public GameProfile m_36316_() {
        return profile;
    }

    /** getName(): the player's name as text. */
    @Override
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    /** getScoreboardName(): the player's name. */
    @Override
    public String m_6302_() {
        return profile.getName();
    }

    /** The inventory. */
    public Inventory standinInventory() {
        return inventory;
    }

    /** readAdditionalSaveData(tag): the living entity's saved fields, then the inventory. */
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Inventory")) {
            inventory.standinLoad(tag.m_128469_("Inventory"));
        }
    }

    /** addAdditionalSaveData(tag): the living entity's fields, then the inventory. */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.standinSave());
    }

    // ---------------------------------------------------------------- game mode

    /** isSpectator(): in spectator mode. */
    public boolean m_5833_() {
        return gameMode == StandinGameMode.SPECTATOR;
    }

    /** isCreative(): in creative mode. */
    public boolean m_7500_() {
        return gameMode == StandinGameMode.CREATIVE;
    }

    @Override
    protected boolean standinIgnoresDamage(DamageSource source) {
        return m_7500_() || m_5833_();
    }

    /** isPickable(): can be hit by the crosshair. */
    @Override
    public boolean m_6087_() {
        return !m_5833_();
    }

    // ---------------------------------------------------------------- messages

    /** displayClientMessage(text, actionBar): shows text above the hotbar (true) or in chat (false). */
    public void m_5661_(Component text, boolean overActionBar) {
        (overActionBar ? actionBar : chat).add(text);
    }

    /** sendSystemMessage(text): shows text in chat. */
    public void m_213846_(Component text) {
        chat.add(text);
    }

    /** Action-bar texts received (live list; the host may clear it). */
    public List<Component> standinActionBar() {
        return actionBar;
    }

    /** Chat lines received (live list; the host may clear it). */
    public List<Component> standinChat() {
        return chat;
    }

    // ---------------------------------------------------------------- body

    @Override
    protected Pose standinPose() {
        return m_6144_() ? Pose.CROUCHING : Pose.STANDING;
    }

    /** getDimensions(pose): width and height for a pose. */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20395_(0.6F, pose == Pose.CROUCHING ? 1.5F : 1.8F);
    }

    /** getEyeHeight(): eye height above the feet. */
    @Override
    public float m_20192_() {
        return m_6144_() ? 1.27F : 1.62F;
    }

    // ---------------------------------------------------------------- items

    /** getMainHandItem(): the stack in the main hand. */
    @Override
    public ItemStack m_21205_() {
        return inventory.standinSelected();
    }

    /** getOffhandItem(): the stack in the off hand. */
    @Override
    public ItemStack m_21206_() {
        return inventory.standinOffhand();
    }

    @Override
    public void standinSetItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.standinSetSelected(stack);
        } else {
            inventory.standinSetOffhand(stack);
        }
    }

    /** addItem(stack): puts the stack in the inventory; false when it did not all fit. */
    public boolean m_36356_(ItemStack stack) {
        return inventory.standinAdd(stack);
    }

    /** drop(stack, traceItem): throws the stack forward as an item entity with a 2-second pickup delay; null for an empty stack. */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) {
            return null;
        }
        Vec3 look = m_20154_();
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + m_20192_() - 0.3D, m_20189_(), stack);
        item.m_20256_(look.m_82490_(0.3D).m_82520_(0.0D, 0.1D, 0.0D));
        item.standinSetPickUpDelay(40);
        m_9236_().m_7967_(item);
        return item;
    }

    /** tick(): living tick, then every inventory stack's inventory tick. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        List<ItemStack> items = inventory.standinItems();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.m_41619_()) {
                stack.m_41720_().m_6883_(stack, m_9236_(), this, i, i == inventory.standinSelectedSlot());
            }
        }
        ItemStack off = inventory.standinOffhand();
        if (!off.m_41619_()) {
            off.m_41720_().m_6883_(off, m_9236_(), this, 0, false);
        }
    }

    /** The client copy also takes the game mode and the inventory contents. */
    @Override
    public void standinMirrorFrom(Entity server) {
        super.standinMirrorFrom(server);
        if (server instanceof Player p) {
            this.gameMode = p.gameMode;
            this.inventory.standinCopyFrom(p.inventory);
        }
    }
}
