// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture (not the game's code): a texture's filter settings (the mod's mixin target).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    public void setFilter(boolean blur, boolean mipmap) {}
}
