// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** The player's model. Only the parts the code touches are kept. */
public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {
    /** leftArm: the left arm part. */
    public final ModelPart f_102812_ = new ModelPart();
    /** leftSleeve: the outer layer over the left arm. */
    public final ModelPart f_103374_ = new ModelPart();
}
