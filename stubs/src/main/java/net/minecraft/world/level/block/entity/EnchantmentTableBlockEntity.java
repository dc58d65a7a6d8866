// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** time; flip oFlip flipT flipA open oOpen rot oRot tRot. */
public class EnchantmentTableBlockEntity extends BlockEntity {
    public int f_59251_;
    public float f_59252_;
    public float f_59253_;
    public float f_59254_;
    public float f_59255_;
    public float f_59256_;
    public float f_59257_;
    public float f_59258_;
    public float f_59259_;
    public float f_59260_;

    public EnchantmentTableBlockEntity(BlockPos pos) {
        super(pos);
    }

    /** The book turns, opens and flips its pages. */
    @Override
    public void clientTick() {
        f_59253_ = f_59252_;
        f_59257_ = f_59256_;
        f_59259_ = f_59258_;
        f_59251_++;
        f_59260_ += 0.02F;
        f_59258_ += (f_59260_ - f_59258_) * 0.4F;
        f_59256_ = Math.min(1.0F, f_59256_ + 0.1F);
        f_59254_ += 0.05F;
        f_59255_ = (f_59254_ - f_59252_) * 0.4F;
        f_59252_ += f_59255_;
    }
}
