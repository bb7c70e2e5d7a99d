// Stand-in for Minecraft's net.minecraft.commands.CommandSource (not the game's code): who receives a command's output.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
