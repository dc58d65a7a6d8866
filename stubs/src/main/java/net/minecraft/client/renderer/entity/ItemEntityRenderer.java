// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.item.ItemEntity;

/** Draws a dropped item bobbing and spinning with its age plus the frame's partialTick. */
public class ItemEntityRenderer extends EntityRenderer<ItemEntity> {
    public ItemEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(ItemEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        float offset = entity.m_19879_() * 0.37F % (float) (Math.PI * 2);
        float age = entity.f_19797_ + partialTick;
        poseStack.translate(0, Math.sin(age / 10.0F + offset) * 0.1F + 0.1F + 0.25F, 0);
        poseStack.rotateY(age / 20.0F + offset);
    }
}
