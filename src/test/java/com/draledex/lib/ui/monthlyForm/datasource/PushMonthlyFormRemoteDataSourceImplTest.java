/*
 * Calls PushMonthlyFormRemoteDataSourceImpl.pushUserForm for real over the network client and
 * blocks on its result. A single test sends the same one-rating form to two URLs: the stub
 * server's responses endpoint, which refuses an unknown bearer token, and a loopback port expected
 * to have no listener. It checks the Status each case maps to and, for the unreachable case, the
 * error code.
 */
package com.draledex.lib.ui.monthlyForm.datasource;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.draledex.lib.ui.monthlyForm.data.PushedData;
import com.draledex.lib.ui.monthlyForm.data.Status;
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRulesV2;
import com.draledex.lib.ui.monthlyForm.domain.entities.AppMonthlyFormSource;
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm;
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormAnswers;
import com.draledex.module_network.NetworkKt;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sending that fails ends as a failure the form can offer to retry, never as a crash or a success. */
@RunWith(RobolectricTestRunner.class)
public class PushMonthlyFormRemoteDataSourceImplTest {

    /**
     * Builds a version-2 form with only one rating set and sends it with a bearer token the server
     * does not know. blockingGet waits for the reactive result, so each call returns a finished
     * PushedData.
     */
    private static PushedData push(String url) {
        Context c = RuntimeEnvironment.getApplication();
        MonthlyFormRulesV2 rules = new MonthlyFormRulesV2();
        MonthlyFormAnswers answers = new MonthlyFormAnswers(rules);
        answers.getRatingAnswers().getAccueilAnswer().setValue(3);
        // The Retrofit-style API is created from the LMS URL prefix, while the data source is
        // given the full target URL separately.
        MonthlyFormApi api = NetworkKt.createNetworkClient(c.getString(R.string.PREFIX_LMS_URL), false).create(MonthlyFormApi.class);
        return new PushMonthlyFormRemoteDataSourceImpl(url, "Bearer jeton-inconnu", api)
                .pushUserForm(new MonthlyForm(rules.getFormId(), rules.getFormVersion(), answers, new AppMonthlyFormSource("1")))
                .blockingGet();
    }

    @Test
    public void refusedOrUnreachableSendingIsAFailure() throws Exception {
        // The stub server is started here rather than in a @BeforeClass method, since this class
        // has a single test.
        TestSupport.startStubServer();
        Context c = RuntimeEnvironment.getApplication();
        // The server no longer knows the session: its refusal carries no code.
        assertEquals(Status.ERROR, push(c.getString(R.string.PREFIX_API_MONTHLY_FORM_URL) + "/v1/responses").getStatus());
        // No server answers at all: the "unexpected error".
        PushedData unreachable = push("http://127.0.0.1:9/monthly-form/v1/responses");
        assertEquals(Status.FAILED, unreachable.getStatus());
        // Failures without any server answer carry the code 10000.
        assertEquals(10000, unreachable.getError().getCode());
    }
}
