/*
 * Exercises SchemaMapper directly, without network or UI. One test turns a version-1 form's
 * answers into the MonthlyFormSchema that is sent and checks the question-id/value pairs, the form
 * version and the source's app code version. The other checks that an ErrorSchema code string
 * becomes a numeric code only when it parses as a number, and otherwise raises
 * IllegalStateException.
 */
package com.draledex.lib.ui.monthlyForm.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.draledex.lib.ui.monthlyForm.datasource.entities.ErrorSchema;
import com.draledex.lib.ui.monthlyForm.datasource.entities.MonthlyFormSchema;
import com.draledex.lib.ui.monthlyForm.datasource.entities.ResponseSchema;
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRulesV1;
import com.draledex.lib.ui.monthlyForm.domain.entities.AppMonthlyFormSource;
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm;
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormAnswers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** What is sent of the answers, and how the server's error codes are read. */
@RunWith(RobolectricTestRunner.class)
public class SchemaMapperTest {

    /** The first form (version 1) has no coach question and no comment: only the five ratings go. */
    @Test
    public void questionsLeftUnansweredAreNotSent() {
        MonthlyFormRulesV1 rules = new MonthlyFormRulesV1();
        MonthlyFormAnswers answers = new MonthlyFormAnswers(rules);
        // Each rating gets a different value, 5 down to 1, so the sent pairs show which question
        // id each rating maps to.
        answers.getRatingAnswers().getAccueilAnswer().setValue(5);
        answers.getRatingAnswers().getContenuAnswer().setValue(4);
        answers.getRatingAnswers().getFormateurAnswer().setValue(3);
        answers.getRatingAnswers().getToolsAnswer().setValue(2);
        answers.getRatingAnswers().getAccompagnementAnswer().setValue(1);

        // The string given to AppMonthlyFormSource becomes the source's appCodeVersion in the sent
        // schema.
        MonthlyFormSchema sent = new SchemaMapper().transform(new MonthlyForm(rules.getFormId(), rules.getFormVersion(), answers, new AppMonthlyFormSource("42")));
        List<String> pairs = new ArrayList<>();
        for (ResponseSchema r : sent.getResponsesList()) pairs.add(r.getIdQuestion() + "=" + r.getValue());
        // Ratings go in page order with their question ids: accueil to 1, contenu to 3, formateur
        // to 2, outils to 4, accompagnement to 5. So the values 5, 4, 3, 2, 1 appear as 1=5, 3=4,
        // 2=3, 4=2, 5=1, with no pair for any question version 1 lacks.
        assertEquals(List.of("1=5", "3=4", "2=3", "4=2", "5=1"), pairs);
        // The form's version is taken from the rules object, 1 for MonthlyFormRulesV1.
        assertEquals(1, sent.getForm().getVersion());
        assertEquals("42", sent.getSource().getAppCodeVersion());
    }

    /** "Already submitted" is told by the code 409; a code that is not a number is no code. */
    @Test
    public void errorCodesAreReadOnlyWhenTheyAreNumbers() {
        SchemaMapper mapper = new SchemaMapper();
        // A numeric code string such as "409" is parsed into the integer code.
        assertEquals(409, mapper.transform(new ErrorSchema("409", "déjà soumis")).getCode());
        // A code that is not a number throws rather than yielding a default code.
        assertThrows(IllegalStateException.class, () -> mapper.transform(new ErrorSchema("CONFLICT", "")));
        // An empty code string also throws.
        assertThrows(IllegalStateException.class, () -> mapper.transform(new ErrorSchema("", "")));
    }
}
