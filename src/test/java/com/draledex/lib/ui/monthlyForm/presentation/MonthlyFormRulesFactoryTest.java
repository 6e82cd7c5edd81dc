package com.draledex.lib.ui.monthlyForm.presentation;

import static org.junit.Assert.assertEquals;

import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules;
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which questions a release of the form asks: the server's version picks them. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyFormRulesFactoryTest {

    @Test
    public void versionOneAsksTheRatingsAndLaterVersionsAlsoTheCoachAndAComment() {
        MonthlyFormRules v1 = new MonthlyFormRulesFactory().get(new MonthlyFormRelease(1, 1));
        assertEquals(1, v1.getFormVersion());
        assertEquals(5, v1.getQuestions().size());

        MonthlyFormRules v2 = new MonthlyFormRulesFactory().get(new MonthlyFormRelease(1, 2));
        assertEquals(2, v2.getFormVersion());
        assertEquals(15, v2.getQuestions().size());

        // A release this app does not know yet gets the latest questions it knows.
        assertEquals(2, new MonthlyFormRulesFactory().get(new MonthlyFormRelease(1, 3)).getFormVersion());
    }
}
