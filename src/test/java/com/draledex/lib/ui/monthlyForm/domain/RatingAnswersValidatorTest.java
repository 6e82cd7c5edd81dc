package com.draledex.lib.ui.monthlyForm.domain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The check made on every rating before the answers are sent: at least one star. */
@RunWith(RobolectricTestRunner.class)
public class RatingAnswersValidatorTest {

    @Test
    public void aRatingCountsFromOneStar() {
        RatingAnswersValidator validator = new RatingAnswersValidator();
        assertFalse(validator.isValid(0));
        assertFalse(validator.isValid(-1));
        assertTrue(validator.isValid(1));
        assertTrue(validator.isValid((Object) 5));
    }
}
