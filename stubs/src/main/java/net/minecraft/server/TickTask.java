// Stand-in for Minecraft's net.minecraft.server.TickTask (not the game's code): a task queued on the server. The tick it was queued in is not kept: the stand-in runs every queued task on the next tick.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) { this.runnable = runnable; }

    @Override public void run() { runnable.run(); }
}
