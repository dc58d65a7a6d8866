// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class ConduitBlockEntity extends BlockEntity {
    public int f_59183_;

    public ConduitBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override
    public void clientTick() {
        f_59183_++;
    }
}
