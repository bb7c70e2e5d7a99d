// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress (not the game's code): one player's progress
// on one advancement; the stand-in's advancements have a single criterion, so one grant completes it.
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;

    public boolean isDone() { return done; }

    /** Returns true when this changed the progress. */
    public boolean grantProgress(String criterion) { boolean changed = !done; done = true; return changed; }
}
