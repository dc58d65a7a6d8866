/*
 * Item-entity renderer that, for entities FrozenEntities reports as frozen, replaces the
 * partialTick with FrozenEntities.animationPhase's value before the inherited rendering runs. All
 * other items render unchanged.
 */
package cn.ixvemex.timeslow.client;

import cn.ixvemex.timeslow.event.FrozenEntities;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.world.entity.item.ItemEntity;

/**
 * 冻结物品实体渲染器：对被冻结的物品实体替换悬浮动画所依赖的 partialTick 相位。
 */
public final class FrozenItemRenderer extends ItemEntityRenderer {

    public FrozenItemRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(ItemEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (FrozenEntities.isFrozen(entity)) {
            partialTick = FrozenEntities.animationPhase(entity, partialTick);
        }
        // Only partialTick is changed; yaw, pose, buffers and light pass through as given.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
