/*
 * Turns a MonthlyFormRelease into an intent that starts MonthlyFormActivity, carrying the id and
 * version extras. It turns the activity's answer back into a MonthlyFormEvent.
 */
package com.draledex.lib.ui.monthlyForm.presentation.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormEvent
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormFailureCause
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormState

internal class MonthlyFormActivityContract : ActivityResultContract<MonthlyFormRelease, MonthlyFormEvent>() {

    override fun createIntent(context: Context, input: MonthlyFormRelease): Intent =
        Intent(context, MonthlyFormActivity::class.java).apply {
            putExtra(MonthlyFormActivity.INTENT_EXTRA_FORM_ID, input.id)
            putExtra(MonthlyFormActivity.INTENT_EXTRA_FORM_VERSION, input.version)
        }

    override fun parseResult(resultCode: Int, intent: Intent?): MonthlyFormEvent {
        val result: MonthlyFormEvent? =
            intent?.getParcelableExtra(MonthlyFormActivity.INTENT_EXTRA_FORM_ACTIVITY_RESULT)

        // With RESULT_OK the event must be present, or checkNotNull throws an
        // IllegalStateException. Any other code, such as RESULT_CANCELED when the activity
        // finishes without setResult, becomes FAILED with cause UNKNOWN.
        return if (resultCode == Activity.RESULT_OK) {
            checkNotNull(result) { "MonthlyFormEvent must NOT be NULL" }
        } else {
            MonthlyFormEvent(state = MonthlyFormState.FAILED, cause = MonthlyFormFailureCause.UNKNOWN)
        }
    }
}
