// Stand-in for the host (Minecraft 1.21.4): a dimension; its blocks are a map, collisions test boxes against solid blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements BlockGetter {
    private static final ResourceLocation DIMENSION = ResourceLocation.withDefaultNamespace("dimension");
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks;
    private final GameRules gameRules = new GameRules();
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, Map<BlockPos, BlockState> blocks) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.blocks = blocks;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract LevelData getLevelData();

    public abstract List<? extends Player> players();

    public GameRules getGameRules() {
        return gameRules;
    }

    public long getDayTime() {
        return getLevelData().getDayTime();
    }

    public long getGameTime() {
        return getLevelData().getGameTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) return blocks.remove(pos) != null;
        // The flags are ignored: no neighbour updates or client notifications run, which the real
        // setBlock drives from them.
        return !state.equals(blocks.put(pos, state));
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always leaves air and ignores isMoving, where the real method leaves the block's fluid
        // behind.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        return entities.add(entity);
    }

    /** The collision boxes of the blocks the box touches. */
    public List<AABB> getBlockCollisions(AABB box) {
        List<AABB> out = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    // Each shape is cut to its bounds, so a partial block collides as one full
                    // box, unlike the real shape-based collision.
                    if (!shape.isEmpty()) out.add(shape.bounds().move(pos));
                }
            }
        }
        return out;
    }

    public boolean noCollision(Entity entity, AABB box) {
        // Only blocks are checked here; the real noCollision also tests entities and the world
        // border.
        for (AABB b : getBlockCollisions(box)) {
            if (b.intersects(box)) return false;
        }
        return true;
    }

    /** How far the box may move along one axis (0 = x, 1 = y, 2 = z) before a solid block stops it. */
    public double clipMovement(AABB box, double delta, int axis) {
        if (delta == 0.0) return 0.0;
        AABB swept = box.expandTowards(axis == 0 ? delta : 0, axis == 1 ? delta : 0, axis == 2 ? delta : 0);
        for (AABB b : getBlockCollisions(swept)) {
            boolean overlapX = b.maxX > box.minX && b.minX < box.maxX;
            boolean overlapY = b.maxY > box.minY && b.minY < box.maxY;
            boolean overlapZ = b.maxZ > box.minZ && b.minZ < box.maxZ;
            double lo, hi, bLo, bHi;
            if (axis == 0 && overlapY && overlapZ) { lo = box.minX; hi = box.maxX; bLo = b.minX; bHi = b.maxX; }
            else if (axis == 1 && overlapX && overlapZ) { lo = box.minY; hi = box.maxY; bLo = b.minY; bHi = b.maxY; }
            else if (axis == 2 && overlapX && overlapY) { lo = box.minZ; hi = box.maxZ; bLo = b.minZ; bHi = b.maxZ; }
            else continue;
            if (delta > 0 && bLo >= hi - 1.0E-7) delta = Math.min(delta, bLo - hi);
            else if (delta < 0 && bHi <= lo + 1.0E-7) delta = Math.max(delta, bHi - lo);
        }
        return delta;
    }
}
