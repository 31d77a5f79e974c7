// Stand-in for the host (Minecraft 1.21.4): draws nothing but the block outline; counts its ticks.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LevelRenderer {
    private final Minecraft minecraft;
    private int ticks;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void tick() {
        ++this.ticks;
    }

    public void renderLevel(Camera camera, PoseStack pose, MultiBufferSource.BufferSource buffers) {
        if (minecraft.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK && !minecraft.options.hideGui) {
            RenderHighlightEvent.Block event = NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(this, camera, hit, pose, buffers));
            if (!event.isCanceled()) {
                BlockPos pos = hit.getBlockPos();
                BlockState state = minecraft.level.getBlockState(pos);
                Vec3 cam = camera.getPosition();
                // Outlines the shape's bounding box as a single cuboid; the real renderer draws
                // every edge of the shape, so stairs show their steps.
                AABB box = state.getShape(minecraft.level, pos).bounds().move(pos).move(-cam.x, -cam.y, -cam.z);
                ShapeRenderer.renderLineBox(pose, buffers.getBuffer(RenderType.lines()), box, 0.0F, 0.0F, 0.0F, 0.4F);
            }
        }
    }
}
