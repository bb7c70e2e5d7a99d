// Stand-in for Minecraft's net.minecraft.client.KeyMapping (not the game's code): a named key binding that counts clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) { this.name = name; this.keyCode = keyCode; }

    public String getName() { return name; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    // stand-in host hook: presses the bound key; as in the game, an open screen gets the key instead of the mapping
    public void press() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.screen != null) minecraft.screen.keyPressed(keyCode, 0, 0);
        else clickCount++;
    }
}
