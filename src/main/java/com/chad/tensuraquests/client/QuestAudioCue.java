/*
 * Lists the quest UI's sound cues. Each pairs a resource path with a playback gain and a minimum
 * gap in milliseconds between replays.
 */
package com.chad.tensuraquests.client;

/** Sound cue names with their gain and minimum replay spacing. */
public enum QuestAudioCue {
    HOVER("hover", .025f, 180), CLICK("click", .065f, 80), SELECT("select", .12f, 100), PAGE("page", .16f, 140),
    SWEEP("sweep", .19f, 240), DIVE("dive", .22f, 240), RISE("rise", .18f, 240),
    OPEN("open", .29f, 200), OPEN_STILL("open_still", .13f, 200), LOCK("lock", .23f, 200),
    CLOSE("close", .23f, 200), DISMISS("dismiss", .12f, 160), FILTER_ON("filter_on", .12f, 90),
    FILTER_OFF("filter_off", .10f, 90), TRACK("track", .16f, 160), UNTRACK("untrack", .11f, 160),
    CONFIRM("confirm", .14f, 160), COMPLETE_BUILD("complete_build", .13f, 400),
    COMPLETE("complete", .28f, 400), UNLOCK("unlock", .16f, 220), DENIED("denied", .09f, 220),
    ZOOM("zoom", .035f, 140), SCROLL("scroll", .020f, 200), FOCUS("focus", .075f, 160);

    public final String path;
    /**
     * Gains range from .020 for SCROLL up to .29 for OPEN.
     */
    public final float gain;
    /**
     * Minimum gap between plays of the same cue, e.g. 400 for COMPLETE against 80 for CLICK.
     */
    public final int spacingMs;
    QuestAudioCue(String path, float gain, int spacingMs) { this.path = path; this.gain = gain; this.spacingMs = spacingMs; }
}
