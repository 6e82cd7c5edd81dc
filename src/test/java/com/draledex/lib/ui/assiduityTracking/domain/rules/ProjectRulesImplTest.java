/*
 * Pins the figures the project rules derive from planned hours, hours spent, days left and
 * expected hours, each checked with worked values.
 */
package com.draledex.lib.ui.assiduityTracking.domain.rules;

import static org.junit.Assert.assertEquals;

import com.draledex.lib.ui.assiduityTracking.domain.model.Project;
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** How a training project's figures become its progress, attendance status, state and daily workload. */
@RunWith(RobolectricTestRunner.class)
public class ProjectRulesImplTest {

    private final ProjectRulesImpl rules = new ProjectRulesImpl();

    private static ProjectAssiduity project(int hours, float spent, int remainingDays, float expected) {
        // Arguments are total hours, hours spent, days left and expected hours. The other project
        // fields are fixed.
        return new ProjectAssiduity(new Project(1, 0L, 0L, hours, "OPCO", List.of("Unité")), spent, remainingDays, expected);
    }

    @Test
    public void progressIsARoundedPercentCappedAtAHundred() {
        // 45 of 150 hours is 30 percent. 200 of 150 would be 133 percent and is capped at 100,
        // which counts as completed.
        assertEquals(30, rules.getProgressionInPercent(project(150, 45f, 10, 40f)));
        assertEquals(ProgressState.IN_PROGRESS, rules.getProgressState(project(150, 45f, 10, 40f)));
        assertEquals(100, rules.getProgressionInPercent(project(150, 200f, 10, 40f)));
        assertEquals(ProgressState.COMPLETED, rules.getProgressState(project(150, 200f, 10, 40f)));
        // 4 of 1000 hours rounds to 0 percent, which counts as not started.
        assertEquals(ProgressState.NOT_STARTED, rules.getProgressState(project(1000, 4f, 10, 40f)));
    }

    @Test
    public void attendanceIsGoodFromTheExpectedHoursAverageFromEightyPercentBadBelow() {
        // With 40 expected hours, 40 spent is good, 34 is 85 percent and average, and 31 is 77.5
        // percent and bad.
        assertEquals(AssiduityStatus.GOOD, rules.getAssiduity(project(150, 40f, 10, 40f)));
        assertEquals(AssiduityStatus.AVERAGE, rules.getAssiduity(project(150, 34f, 10, 40f)));
        assertEquals(AssiduityStatus.BAD, rules.getAssiduity(project(150, 31f, 10, 40f)));
    }

    @Test
    public void aProjectWithNoDayLeftIsClosed() {
        assertEquals(ProjectState.OPENED, rules.getProjectState(project(150, 45f, 1, 40f)));
        assertEquals(ProjectState.CLOSED, rules.getProjectState(project(150, 45f, 0, 40f)));
    }

    @Test
    public void dailyWorkloadSpreadsTheHoursLeftOverTheDaysLeft() {
        // 150 planned minus 30 spent leaves 120 hours over 10 days. That is 12 hours a day, or
        // 43,200,000 ms.
        assertEquals(43_200_000L, rules.getDailyProgressDurationInMillis(project(150, 30f, 10, 40f)));
    }

    @Test
    public void expectedHoursAreRoundedAndUnderOneHourCountAsNone() {
        // 12.6 rounds to 13, while 0.6 is under one hour and gives 0 rather than 1.
        assertEquals(13, rules.getExpectedProgressionInHours(project(150, 30f, 10, 12.6f)));
        assertEquals(0, rules.getExpectedProgressionInHours(project(150, 30f, 10, 0.6f)));
    }
}
