/*
 * Converts between the monthly form's domain objects and the Moshi JSON schema classes, in both
 * directions. An outgoing form becomes a MonthlyFormSchema request body, and incoming ErrorSchema
 * and MonthlyFormMetadataSchema payloads become the domain Error and MonthlyFormMetaData. Every
 * overload checks its input first and throws IllegalStateException instead of returning a partial
 * result. The mapper keeps no state, so calls need no particular order and one instance can be
 * reused.
 */
package com.draledex.lib.ui.monthlyForm.datasource

import com.draledex.lib.ui.monthlyForm.data.Error
import com.draledex.lib.ui.monthlyForm.datasource.entities.ErrorSchema
import com.draledex.lib.ui.monthlyForm.datasource.entities.FormSchema
import com.draledex.lib.ui.monthlyForm.datasource.entities.MonthlyFormMetadataSchema
import com.draledex.lib.ui.monthlyForm.datasource.entities.MonthlyFormSchema
import com.draledex.lib.ui.monthlyForm.datasource.entities.ResponseSchema
import com.draledex.lib.ui.monthlyForm.datasource.entities.SourceSchema
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormAnswers
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormCoachingAnswer
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormCoachingReasonAnswer
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormCommentAnswer
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormMetaData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRatingAnswer
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormSource
import com.draledex.module_presentation_base.extensions.isDigits

class SchemaMapper {
    /**
     * Builds the request body. The form's id and version must be positive, and then the source and
     * answer overloads run their own checks, so any invalid nested field also throws out of this
     * call.
     */
    fun transform(form: MonthlyForm): MonthlyFormSchema {
        if (form.id <= 0) {
            throw IllegalStateException("MonthlyForm : ID must be > 0! Value received = ${form.id}")
        }

        if (form.version <= 0) {
            throw IllegalStateException("MonthlyForm : VERSION MUST be > 0! Value received = ${form.version}")
        }

        // Arguments follow the constructor order of MonthlyFormSchema: source, form identity, then
        // the responses list.
        return MonthlyFormSchema(
            transform(form.sourceInfo),
            FormSchema(form.id,form.version),
            transform(form.answers)
        )
    }

    /**
     * An empty code is rejected first. ErrorSchema defaults code to "", so a payload with no code
     * ends up here. The isDigits check runs before toInt, so text that cannot be read as a number
     * never reaches the conversion. For example, code "404" with message "x" becomes Error(404,
     * "x").
     */
    fun transform(errorSchema: ErrorSchema): Error {
        if (errorSchema.code.isEmpty()) {
            throw IllegalStateException("ErrorSchema : Error code received must NOT be empty")
        }

        if (!errorSchema.code.isDigits()) {
            throw IllegalStateException("ErrorSchema : Error code received is NOT a number! Value received = ${errorSchema.code}")
        }

        return Error(errorSchema.code.toInt(), errorSchema.message)
    }

    /**
     * MonthlyFormMetadataSchema defaults id and version to -1, so a payload that lacks either
     * field fails these checks. Only show, id and version are carried over. libelle, codeError and
     * messageError are not read here.
     */
    fun transform(formSchema: MonthlyFormMetadataSchema): MonthlyFormMetaData {
        if (formSchema.id <= 0) {
            throw IllegalStateException("MonthlyFormMetadataSchema : ID must be > 0! Value received = ${formSchema.id}")
        }

        if (formSchema.version <= 0) {
            throw IllegalStateException("MonthlyFormMetadataSchema : VERSION MUST be > 0! Value received = ${formSchema.version}")
        }

        return MonthlyFormMetaData(formSchema.show, MonthlyFormRelease(formSchema.id, formSchema.version))
    }

    /**
     * The value goes through toInt before it becomes text, so the server always receives a
     * whole-number string for a rating.
     */
    private fun transform(monthlyFormRatingAnswer: MonthlyFormRatingAnswer): ResponseSchema {
        if (monthlyFormRatingAnswer.id <= 0) {
            throw IllegalStateException("MonthlyFormAnswer : ID must be > 0! Value received = ${monthlyFormRatingAnswer.id}")
        }

        return ResponseSchema(monthlyFormRatingAnswer.id, monthlyFormRatingAnswer.value.toInt().toString())
    }

    /**
     * The answer's value is sent as its lower-cased text form. For example, a value that prints as
     * YES is sent as "yes".
     */
    private fun transform(monthlyFormCoachingAnswer: MonthlyFormCoachingAnswer): ResponseSchema {
        if (monthlyFormCoachingAnswer.id <= 0) {
            throw IllegalStateException("monthlyFormCoachingAnswer : ID must be > 0! Value received = ${monthlyFormCoachingAnswer.id}")
        }

        return ResponseSchema(monthlyFormCoachingAnswer.id, monthlyFormCoachingAnswer.value.toString().lowercase())
    }

    /**
     * Uses the same lower-cased text rule as the coach contact answers, applied to each coaching
     * reason.
     */
    private fun transform(monthlyFormCoachingReasonAnswer: MonthlyFormCoachingReasonAnswer): ResponseSchema {
        if (monthlyFormCoachingReasonAnswer.id <= 0) {
            throw IllegalStateException("monthlyFormCoachingReasonAnswer : ID must be > 0! Value received = ${monthlyFormCoachingReasonAnswer.id}")
        }

        return ResponseSchema(monthlyFormCoachingReasonAnswer.id, monthlyFormCoachingReasonAnswer.value.toString().lowercase())
    }

    /**
     * The comment text is passed through unchanged. The answers mapper calls this only when the
     * text is not empty.
     */
    private fun transform(monthlyFormCommentAnswer: MonthlyFormCommentAnswer): ResponseSchema {
        if (monthlyFormCommentAnswer.id <= 0) {
            throw IllegalStateException("monthlyFormCommentAnswer : ID must be > 0! Value received = ${monthlyFormCommentAnswer.id}")
        }

        return ResponseSchema(monthlyFormCommentAnswer.id, monthlyFormCommentAnswer.value)
    }

    /**
     * The entries come in a fixed order: five ratings, then nine coaching answers, then the
     * comment. With no coach contact answer and an empty comment, the list holds 5 entries. With
     * both present, it holds 15.
     */
    private fun transform(answers: MonthlyFormAnswers): MutableList<ResponseSchema> {
        val reponses = mutableListOf<ResponseSchema>()

        // Add rating answers
        reponses.add(transform(answers.ratingAnswers.accueilAnswer))
        reponses.add(transform(answers.ratingAnswers.contenuAnswer))
        reponses.add(transform(answers.ratingAnswers.formateurAnswer))
        reponses.add(transform(answers.ratingAnswers.toolsAnswer))
        reponses.add(transform(answers.ratingAnswers.accompagnementAnswer))

        // Add coaching answers if the coach contact question was answered
        if (answers.coachingAnswers.coachContactAnswer.value != null) {
            reponses.add(transform(answers.coachingAnswers.coachContactAnswer))
            reponses.add(transform(answers.coachingAnswers.bilanPedagogiqueAnswer))
            reponses.add(transform(answers.coachingAnswers.evaluationsAnswer))
            reponses.add(transform(answers.coachingAnswers.examensAnswer))
            reponses.add(transform(answers.coachingAnswers.formationAnswer))
            reponses.add(transform(answers.coachingAnswers.fournituresAnswer))
            reponses.add(transform(answers.coachingAnswers.platformAnswer))
            reponses.add(transform(answers.coachingAnswers.suiviAdminitratifAnswer))
            reponses.add(transform(answers.coachingAnswers.supportCoursAnswer))
        }

        // Add comments
        if (answers.commentAnswer.value.isNotEmpty()) {
            reponses.add(transform(answers.commentAnswer))
        }

        return reponses
    }

    /**
     * The OS name and the app code version must both be non-empty, and they are copied into
     * SourceSchema in that order.
     */
    private fun transform(source: MonthlyFormSource): SourceSchema {
        if (source.osName.isEmpty()) {
            throw IllegalStateException("MonthlyFormSource : Name must NOT be empty! Value received = ${source.osName}")
        }

        if (source.appCodeVersion.isEmpty()) {
            throw IllegalStateException("MonthlyFormSource : CodeVersion must NOT be empty! Value received = ${source.appCodeVersion}")
        }

        return SourceSchema(source.osName, source.appCodeVersion)
    }
}
