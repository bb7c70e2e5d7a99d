// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture (not the game's code): the mod's mixin target; filter settings are accepted and ignored.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    public void setFilter(boolean blur, boolean mipmap) {}
}
