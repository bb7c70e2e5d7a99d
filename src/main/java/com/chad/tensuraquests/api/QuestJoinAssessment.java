/*
 * Result record returned by QuestAPI.inspectTeamJoin and built by QuestEngine.
 */
package com.chad.tensuraquests.api;

import java.util.List;

public record QuestJoinAssessment(
        boolean regression,
        List<String> lostCompletions,
        List<String> lostProgress,
        String message
) {}
