/*
 * Calls the Kotlin mappers directly on one domain project of 100 total hours, running from 1
 * September 2025 to 30 June 2027, and checks the row model and the details model they build with
 * the real project rules and duration generator.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draledex.lib.ui.assiduityTracking.domain.model.Project;
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity;
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProjectRulesImpl;
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem;
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails;
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DefaultDurationGenerator;
import com.draledex.lib.ui.assiduityTracking.presentation.rules.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/** What the widget shows of a project: its row (dates, progress, state) and its details (hours, workload). */
@RunWith(RobolectricTestRunner.class)
public class DomainToPresentationMappersTest {

    /**
     * Builds midnight of a local calendar date; clear() drops the current time of day, and the
     * month is shifted by one because Calendar months start at 0, so day(2025, 9, 1) is 1
     * September 2025.
     */
    private static long day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /**
     * Only the hours spent and the days remaining vary between tests; with 100 total hours, spent
     * hours read directly as a percentage.
     */
    private static ProjectAssiduity project(float spent, int remainingDays) {
        Project p = new Project(7, day(2025, 9, 1), day(2027, 6, 30), 100, "OPCO Commerce", List.of("CEJM", "Gestion"));
        return new ProjectAssiduity(p, spent, remainingDays, 70f);
    }

    @Test
    public void rowShowsTheFrenchDatesAndProgressOfAnOpenProject() {
        ProjectAssiduityItem item = DomainToPresentationMappersKt.mapToProjectAssiduityItem(project(75f, 10), new ProjectRulesImpl());
        assertEquals("01/09/2025", item.getBeginDate().getValue());
        assertEquals("30/06/2027", item.getEndDate().getValue());
        // 75 spent hours of 100 give 75 percent, and with ten days left the project is expected
        // open.
        assertEquals(75, item.getProgressionInPercent());
        assertEquals(false, item.isProjectClosed());
    }

    @Test
    public void detailsGiveWholeHoursAndTheDailyWorkloadInHoursAndMinutes() {
        ProjectAssiduityItemDetails details = DomainToPresentationMappersKt.mapToProjectAssiduityItemDetails(
                project(75.9f, 10), new ProjectRulesImpl(), new DefaultDurationGenerator());
        // 75.9 hours show as 75 whole hours, the fraction dropped; the workload is 24.1 hours over
        // 10 days, 2.41 hours a day, which is 2 hours and 24.6 minutes, expected as Duration(2,
        // 24) with the partial minute dropped.
        assertEquals(75, details.getProgressDurationInHours());
        // The training names are joined in list order with a comma and a space.
        assertEquals("CEJM, Gestion", details.getFormations().getValue());
        // (100 - 75.9) h over 10 days
        assertEquals(new Duration(2, 24), details.getDailyProgressDuration());
    }

    @Test
    public void aClosedProjectWithHoursLeftStillMapsWithItsWorkloadCapped() {
        ProjectAssiduityItemDetails details = DomainToPresentationMappersKt.mapToProjectAssiduityItemDetails(
                project(40f, 0), new ProjectRulesImpl(), new DefaultDurationGenerator());
        // With zero remaining days the project counts as closed even though 60 of its 100 hours
        // are left, and the daily workload's hours are expected at Integer.MAX_VALUE rather than a
        // finite figure.
        assertTrue(details.isProjectClosed());
        assertEquals(Integer.MAX_VALUE, details.getDailyProgressDuration().getHours());
    }
}
