// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher (not the game's code): picks a renderer for an entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    /** Every entity gets this one renderer in the stand-in. */
    private final EntityRenderer<Entity> renderer = new EntityRenderer<>() {};

    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) { return renderer; }

    public void setRenderShadow(boolean renderShadow) {}
}
