// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block. Each has one state here; states are numbered in the order they are made. */
public class Block {
    private static final List<BlockState> STATES = new ArrayList<>();

    private final String name;
    private final float destroySpeed;
    private final boolean hasBlockEntity;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState;

    /** Stand-in: a block with its name, hardness (negative = unbreakable), block-entity flag and tags. */
    public Block(String name, float destroySpeed, boolean hasBlockEntity, Set<TagKey<Block>> tags) {
        this.name = name;
        this.destroySpeed = destroySpeed;
        this.hasBlockEntity = hasBlockEntity;
        this.tags = tags;
        synchronized (STATES) {
            this.defaultState = new BlockState(this, STATES.size());
            STATES.add(defaultState);
        }
    }

    /** defaultBlockState(): the block's usual state. */
    public BlockState m_49966_() { return defaultState; }

    /** getId(state): the state's number (air is 0). */
    public static int m_49956_(BlockState state) { return state == null ? 0 : state.standinId(); }
    /** stateById(id): the state with that number; air for an unknown number. */
    public static BlockState m_49803_(int id) {
        BlockState air = Blocks.f_50016_.m_49966_();
        synchronized (STATES) {
            return id >= 0 && id < STATES.size() ? STATES.get(id) : air;
        }
    }

    public String standinName() { return name; }
    public float standinDestroySpeed() { return destroySpeed; }
    public boolean standinHasBlockEntity() { return hasBlockEntity; }
    public boolean standinHasTag(TagKey<Block> tag) { return tags.contains(tag); }

    @Override public String toString() { return "Block{" + name + "}"; }
}
