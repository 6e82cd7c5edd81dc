/*
 * Loads a user's monthly form through the use case, shows it as an editable presentation object,
 * and sends the edited answers back. A fetch runs the use-case stream on the IO scheduler and
 * delivers results on the main thread. Each result is mapped to a Data wrapper and published in
 * fetchMutableLiveData. On success the raw MonthlyForm is kept in monthlyForm and a
 * UserMonthlyForm built from it is published. A push copies the user's choices from that published
 * object back into monthlyForm.answers in place, then sends the whole form, so a fetch must have
 * succeeded before any push.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.draledex.lib.ui.monthlyForm.data.datasource.ServerResponseError
import com.draledex.lib.ui.monthlyForm.domain.QuestionsType
import com.draledex.lib.ui.monthlyForm.domain.entities.ErrorSource
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainErrorData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyForm
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormAnswers
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormCoachingAnswers
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormCoachingReasonAnswer
import com.draledex.lib.ui.monthlyForm.domain.usecases.UserMonthlyFormUseCase
import com.draledex.lib.ui.monthlyForm.presentation.entities.AccompagnementRating
import com.draledex.lib.ui.monthlyForm.presentation.entities.AccueilRating
import com.draledex.lib.ui.monthlyForm.presentation.entities.CoachContact
import com.draledex.lib.ui.monthlyForm.presentation.entities.CoachContactReason
import com.draledex.lib.ui.monthlyForm.presentation.entities.Coaching
import com.draledex.lib.ui.monthlyForm.presentation.entities.Comment
import com.draledex.lib.ui.monthlyForm.presentation.entities.ContenuRating
import com.draledex.lib.ui.monthlyForm.presentation.entities.FormateurRating
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormCoachContactReason
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormFailureCause
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.ToolsRating
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyFormImpl
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.extensions.deepClone
import com.draledex.module_presentation_base.extensions.loge
import com.draledex.module_presentation_base.extensions.logw
import com.draledex.module_presentation_base.extensions.setError
import com.draledex.module_presentation_base.extensions.setLoading
import com.draledex.module_presentation_base.extensions.setSuccess
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.DefaultDataStatus
import com.draledex.module_presentation_base.livedata.SourceData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 *
 * This [ViewModel] handles the [MonthlyForm] feature.
 *
 * **Use case:**
 * - User fetches his personal MonthlyForm information
 * - User modifies some rates or questions
 * - User pushes his personal MonthlyForm information
 *
 * @constructor Create an [ViewModel] of the MonthlyForm module.
 * @param usecase [UserMonthlyFormUseCase] to manage monthly forms.
 *
 * @see UserMonthlyFormUseCase
 *
 * @property fetchLiveData To manage the fetch process.
 * @property pushLiveData To manage the push process.
 *
 */
class MonthlyFormViewModel(private val usecase: UserMonthlyFormUseCase) : ViewModel() {

    /**
     * [Boolean] value set to true when the form is terminated.
     */
    internal var isFormTerminated: Boolean = false

    /**
     * The fetched [MonthlyForm] object, kept to push the user answers.
     */
    private var monthlyForm: MonthlyForm? = null

    /**
     * User monthly form [MonthlyFormFailureCause] to save if an error occurs.
     */
    internal var failureCause: MonthlyFormFailureCause = MonthlyFormFailureCause.UNKNOWN

    /**
     * To allow multiple cancellations of requests, wrap all dispose() methods be sure to dispose all requests.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Use or assign to the Data<[UserMonthlyForm]> asynchronous fetch process.
     */
    private val fetchMutableLiveData: MutableLiveData<Data<UserMonthlyForm>> = MutableLiveData()

    /**
     * Use or assign to the Data<[ServerResponseError]> asynchronous push saving process.
     */
    private val pushMutableLiveData: MutableLiveData<Data<ServerResponseError>> = MutableLiveData()

    /**
     * Observes the [fetchLiveData] to update the [monthlyForm] answers when the fetch succeeds.
     *
     * @see initMediatorLiveData
     */
    private val mediatorLiveData: MediatorLiveData<Data<UserMonthlyForm>> = MediatorLiveData()

    /**
     * Init block.
     */
    init {
        // The mediator is wired to the fetch LiveData during construction, so the source is
        // registered before any fetch can publish a value.
        initMediatorLiveData()
    }

    /**
     * Action to fetch the [UserMonthlyForm] form.
     */
    fun fetchUserAnswers(){
        // The guard only lets a request start when the current value is null or ERROR. A call
        // after SUCCESS is ignored, so the form is fetched at most once per ViewModel, and a call
        // during LOADING does not start a second request; after ERROR the user can retry.
        when {
            fetchMutableLiveData.value?.responseType == DefaultDataStatus.SUCCESS -> logw("Action NOT performed: Data status = SUCCESS -> Data already fetched!")
            fetchMutableLiveData.value?.responseType == DefaultDataStatus.LOADING -> logw("Action NOT performed: Data status = LOADING -> Waiting for repository response")
            else ->  doAsync {
                // The chain is built and subscribed inside doAsync. subscribeOn moves the use-case
                // work to the IO pool, and everything after observeOn, including the
                // mapToPresentation mapping, logging and both subscribe callbacks, runs on the
                // main thread.
                val fetchDisposable = usecase.fetchUsersAnswers()
                    .doOnSubscribe { setLoading<UserMonthlyForm>(fetchMutableLiveData) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { mapToPresentation(it) }
                    .doOnError { loge("ERROR", it) }
                    .subscribe({ data -> onFetchTerminated(data) }, {  error -> onFetchError(error) })

                // The disposable is added to compositeDisposable on the UI thread, the same thread
                // that runs onCleared, which disposes it together with any other pending request.
                uiThread {
                    compositeDisposable.add(fetchDisposable)
                }
            }
        }
    }

    /**
     * Action to push the [UserMonthlyForm].
     */
    fun pushUserAnswers(){
        // Pushing needs the MonthlyForm kept by a successful fetch; without it the method throws
        // IllegalStateException instead of sending anything.
        monthlyForm?.let {

            // Set UserMonthlyForm answers from the user modified user choices.
            it.answers.let {
                // Overwrites the kept answers in place with the user's current choices; the
                // double-bang throws a NullPointerException if the fetch LiveData has no value or
                // its data is null.
                updateAnswers(it, fetchMutableLiveData.value!!.data!!)
            }

            // Make the push request
            doAsync {
                // Here it still refers to the outer monthlyForm, so the full form, now holding the
                // updated answers, is sent. Results go through the MFDomainErrorData overload of
                // mapToPresentation, which turns a server error code into a ServerResponseError
                // for onPushTerminated.
                val pushDisposable = usecase.pushUserAnswers(it)
                    .doOnSubscribe { setLoading<ServerResponseError>(pushMutableLiveData) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { mapToPresentation(it) }
                    .doOnError { loge("ERROR", it) }
                    .subscribe({ data -> onPushTerminated(data) }, {  error -> onPushError(error) })
                // As for the fetch, the disposable is registered on the UI thread so that
                // onCleared can cancel an in-flight push.
                uiThread {
                    compositeDisposable.add(pushDisposable)
                }
            }
        } ?: throw IllegalStateException(TAG() + " - pushUserAnswers() : monthlyForm must be NOT null!")
    }

    /**
     * Gives the [UserMonthlyForm] fetch process.
     * @return [MutableLiveData] Form answers for display or modification.
     */
    val fetchLiveData: MutableLiveData<Data<UserMonthlyForm>> get() = fetchMutableLiveData

    /**
     * To know what is the current status of the push request process.
     * @return [LiveData] [Data] with the [ServerResponseError] here owing the push request.
     */
    internal val pushLiveData: LiveData<Data<ServerResponseError>> get() = pushMutableLiveData

    /**
     * Get the [UserMonthlyForm] clone object.
     * @return User choices set in a new instance of [UserMonthlyForm]
     */
    fun getUserMonthlyForm() : UserMonthlyForm = deepClone(fetchMutableLiveData.value!!.data!!)!!

    /**
     * Release the resource (live data listener, etc.)
     */
    override fun onCleared() {
        // To cancel all pending requests.
        compositeDisposable.dispose()
        // Unregister all observers.
        mediatorLiveData.removeSource(fetchMutableLiveData)
        // The superclass call comes last, after both the disposables and the mediator source have
        // been released.
        super.onCleared()
    }

    /**
     * Init the [mediatorLiveData] to observer the fetch process.
     */
    private fun initMediatorLiveData(){
        // Whenever the fetch LiveData reaches SUCCESS, the published UserMonthlyForm is written
        // back into the kept form's answers. If monthlyForm or its answers are null, nothing
        // happens.
        mediatorLiveData.addSource(
            fetchMutableLiveData,
            { fetchData ->
                if(fetchData.responseType == DefaultDataStatus.SUCCESS) {
                    monthlyForm?.let{
                        it.answers?.let {
                            updateAnswers(it, fetchData.data!!)
                        }
                    }
                }
            }
        )
    }

    // *********************** HELPER

    // ***** ASYNCHRONOUS

    private fun onFetchTerminated(data : Data<MonthlyForm>){
        // The mapping step never yields LOADING, so only SUCCESS and ERROR are expected here.
        when(data.responseType){

            DefaultDataStatus.SUCCESS -> {
                // monthlyForm is assigned before setSuccess publishes. Anything reacting to the
                // SUCCESS value, such as the mediator and a later pushUserAnswers, then finds the
                // raw form already in place.
                monthlyForm = data.data
                setSuccess(fetchMutableLiveData, mapToUserMonthlyForm(data.data!!), data.source)
            }

            // The message comes from data.error and may be null. The source passed on is SD_REMOTE
            // or SD_UNKNOWN, as chosen by mapToPresentation.
            DefaultDataStatus.ERROR -> {
                setError(fetchMutableLiveData, data.error?.message, data.source)
            }

            // Reaching this branch means the mapper produced a state it never should, so it fails
            // loudly rather than leaving the LiveData in an undefined state.
            DefaultDataStatus.LOADING -> throw IllegalStateException(TAG()+"  - onFetchTerminated() - ERROR: responseType can NOT be 'DefaultDataStatus.LOADING'")

        }
    }

    /**
     * Errors thrown by the stream itself, including ones from the mapping step, end here. They
     * leave the fetch in ERROR with an unknown source, which lets fetchUserAnswers run again.
     */
    private fun onFetchError(throwable: Throwable){
        loge("ERROR", throwable)
        setError(fetchMutableLiveData, throwable.message, SourceData.SD_UNKNOWN)
    }

    /**
     * Push results mirror the fetch handling, except that success carries no data and an error
     * carries the matched ServerResponseError.
     */
    private fun onPushTerminated(data : Data<ServerResponseError>){
        when(data.responseType){

            DefaultDataStatus.SUCCESS -> {
                // Uses this class's own setSuccess overload, which posts a SUCCESS value with null
                // data and null error.
                setSuccess(pushMutableLiveData, data.source)
            }

            DefaultDataStatus.ERROR -> {
                // data.data holds the ServerResponseError that mapToServerResponseError picked for
                // a SERVER error; it is null for an UNKNOWN error.
                setError(pushMutableLiveData, data.data, data.error?.message, data.source)
            }

            DefaultDataStatus.LOADING -> throw IllegalStateException(TAG()+"  - onPushTerminated() - ERROR: responseType can NOT be 'DefaultDataStatus.LOADING'")

        }
    }

    /**
     * A stream failure during push is published as an ERROR with SD_UNKNOWN source and no
     * ServerResponseError data.
     */
    private fun onPushError(throwable: Throwable){
        loge("ERROR", throwable)
        setError(pushMutableLiveData, throwable.message, SourceData.SD_UNKNOWN)
    }

    // ***** MAPPER

    private fun mapToPresentation(domainData : MFDomainData<MonthlyForm>) : Data<MonthlyForm> {
        // Maps the domain error source to a UI state. For example, NONE gives SUCCESS from
        // SD_REMOTE carrying the form, SERVER gives ERROR from SD_REMOTE with no data, and UNKNOWN
        // gives ERROR from SD_UNKNOWN.
        return when(domainData.errorSource){
            ErrorSource.NONE ->       Data(responseType = DefaultDataStatus.SUCCESS, source = SourceData.SD_REMOTE, data = domainData.data)
            ErrorSource.SERVER ->     Data(responseType = DefaultDataStatus.ERROR, source = SourceData.SD_REMOTE)
            ErrorSource.UNKNOWN ->    Data(responseType = DefaultDataStatus.ERROR, source = SourceData.SD_UNKNOWN)
        }
    }

    /**
     * Same mapping for push results. Only SERVER carries data: the numeric codeError is turned
     * into a ServerResponseError enum value.
     */
    private fun mapToPresentation(domainErrorData: MFDomainErrorData) : Data<ServerResponseError> {
        return when(domainErrorData.errorSource){
            ErrorSource.NONE ->       Data(responseType = DefaultDataStatus.SUCCESS, source = SourceData.SD_REMOTE)
            ErrorSource.SERVER ->     Data(responseType = DefaultDataStatus.ERROR, source = SourceData.SD_REMOTE, data = mapToServerResponseError(domainErrorData.codeError))
            ErrorSource.UNKNOWN ->    Data(responseType = DefaultDataStatus.ERROR, source = SourceData.SD_UNKNOWN)
        }
    }

    /**
     * Find the [ServerResponseError] matching the given code, [ServerResponseError.PF_UNKNOWN] if none.
     */
    private fun mapToServerResponseError(code: Int) : ServerResponseError {
        // Linear scan over the enum constants in declaration order. If two constants share a code,
        // the first one declared wins, and a code matching none, for example one the server adds
        // later, gives PF_UNKNOWN.
        for (serverResponseError in ServerResponseError.values()) {
            if (serverResponseError.code == code) {
                return serverResponseError
            }
        }
        return ServerResponseError.PF_UNKNOWN
    }

    /**
     * Create a [UserMonthlyForm] object to handle user choices with design [ViewModel] only object.
     */
    private fun mapToUserMonthlyForm(monthlyForm: MonthlyForm) : UserMonthlyForm {

        // The domain answers are read here without null checks, so every nested answer object must
        // be present in the fetched form.
        val monthlyFormAnswers: MonthlyFormAnswers = monthlyForm.answers

        // Builds the presentation form: five ratings whose integer values become rate levels, the
        // coach-contact flag with eight reason checkboxes, and the free-text comment. Each item
        // keeps its answer id alongside it.
        return UserMonthlyFormImpl(
            accueilRating = AccueilRating(
                    id = monthlyFormAnswers.ratingAnswers.accueilAnswer.id,
                    level = toRateLevel(monthlyFormAnswers.ratingAnswers.accueilAnswer.value)
            ),
            contenuRating = ContenuRating(
                    id = monthlyFormAnswers.ratingAnswers.contenuAnswer.id,
                    level = toRateLevel(monthlyFormAnswers.ratingAnswers.contenuAnswer.value)
            ),
            formateurRating = FormateurRating(
                    id = monthlyFormAnswers.ratingAnswers.formateurAnswer.id,
                    level = toRateLevel(monthlyFormAnswers.ratingAnswers.formateurAnswer.value)
            ),
            toolsRating = ToolsRating(
                    id = monthlyFormAnswers.ratingAnswers.toolsAnswer.id,
                    level = toRateLevel(monthlyFormAnswers.ratingAnswers.toolsAnswer.value)
            ),
            accompagnementRating = AccompagnementRating(
                    id = monthlyFormAnswers.ratingAnswers.accompagnementAnswer.id,
                    level = toRateLevel(monthlyFormAnswers.ratingAnswers.accompagnementAnswer.value)
            ),
            coaching = Coaching(
                    coachContact = CoachContact(
                            id = monthlyFormAnswers.coachingAnswers.coachContactAnswer.id,
                            isEnabled = monthlyFormAnswers.coachingAnswers.coachContactAnswer.value

                    ),
                    reasons = listOf(

                            toCoachContactReason(monthlyFormAnswers.coachingAnswers.bilanPedagogiqueAnswer),
                            toCoachContactReason(monthlyFormAnswers.coachingAnswers.suiviAdminitratifAnswer),
                            toCoachContactReason(monthlyFormAnswers.coachingAnswers.platformAnswer),
                            toCoachContactReason(monthlyFormAnswers.coachingAnswers.supportCoursAnswer),
                            toCoachContactReason(monthlyFormAnswers.coachingAnswers.fournituresAnswer),
                            toCoachContactReason(monthlyFormAnswers.coachingAnswers.formationAnswer),
                            toCoachContactReason(monthlyFormAnswers.coachingAnswers.evaluationsAnswer),
                            toCoachContactReason(monthlyFormAnswers.coachingAnswers.examensAnswer)
                    )
            ),
            comment = Comment(
                    id = monthlyFormAnswers.commentAnswer.id,
                    text = monthlyFormAnswers.commentAnswer.value
            )
        )
    }

    // ***** UPDATE

    private fun updateAnswers(monthlyFormAnswers: MonthlyFormAnswers, userMonthlyForm: UserMonthlyForm){

        // Rate answers modification
        monthlyFormAnswers.ratingAnswers.apply {
            // Each rating is stored back as the ordinal of its MonthlyFormRateLevel, that is, its
            // position in the enum. Reordering the enum's constants therefore changes the integers
            // that are sent.
            accueilAnswer.value = userMonthlyForm.accueilRating.level.ordinal
            contenuAnswer.value = userMonthlyForm.contenuRating.level.ordinal
            formateurAnswer.value = userMonthlyForm.formateurRating.level.ordinal
            toolsAnswer.value = userMonthlyForm.toolsRating.level.ordinal
            accompagnementAnswer.value = userMonthlyForm.accompagnementRating.level.ordinal
        }

        // Coaching answers modification
        monthlyFormAnswers.coachingAnswers.apply{

            // The coach-contact switch maps straight onto the boolean answer value.
            coachContactAnswer.value = userMonthlyForm.coaching.coachContact.isEnabled

            // Each reason is matched to its answer by type, not by list position, so the display
            // order set in mapToUserMonthlyForm does not affect which answer gets updated.
            userMonthlyForm.coaching.reasons.forEach {
                getCoachingReasonAnswerBy(coachingAnswers = this, reason = it.type).value = it.isChecked
            }
        }

        // Comment answer modification
        monthlyFormAnswers.commentAnswer.value = userMonthlyForm.comment.text
    }

    /**
     * Returns the mutable answer object for a reason so that its value can be set directly. This
     * is the reverse of the pairing done in mapToUserMonthlyForm, which goes through
     * toCoachContactReasonType.
     */
    private fun getCoachingReasonAnswerBy(coachingAnswers: MonthlyFormCoachingAnswers, reason: MonthlyFormCoachContactReason) : MonthlyFormCoachingReasonAnswer
            = when(reason){
                MonthlyFormCoachContactReason.MFC_ACCES_PLATEFORME      -> coachingAnswers.platformAnswer
                MonthlyFormCoachContactReason.MFC_SUPPORT_DE_COURS      -> coachingAnswers.supportCoursAnswer
                MonthlyFormCoachContactReason.MFC_SUIVI_EXP_FOURNITURE  -> coachingAnswers.fournituresAnswer
                MonthlyFormCoachContactReason.MFC_PLANNING_FORMATION    -> coachingAnswers.formationAnswer
                MonthlyFormCoachContactReason.MFC_NOTES_ET_EVALUATIONS  -> coachingAnswers.evaluationsAnswer
                MonthlyFormCoachContactReason.MFC_PASSAGE_EXAMENS       -> coachingAnswers.examensAnswer
                MonthlyFormCoachContactReason.MFC_SUIVI_ADMINISTRATIF   -> coachingAnswers.suiviAdminitratifAnswer
                MonthlyFormCoachContactReason.MFC_BILAN_PEDAGOGIQUE     -> coachingAnswers.bilanPedagogiqueAnswer
                else -> throw RuntimeException("MonthlyFormCoachingAnswers.getCoachingReasonAnswerBy() -> Error MonthlyFormCoachContactReason ($coachingAnswers) is NOT found!!")
            }


    // ***** SET RESPONSE

    private fun setSuccess(liveData : MutableLiveData<Data<ServerResponseError>>, sourceData: SourceData) {
        // postValue can be called from any thread, and the new value reaches observers later on
        // the main thread, not synchronously.
        liveData.postValue(Data<ServerResponseError>(responseType = DefaultDataStatus.SUCCESS, data = null, error = null, source = sourceData))
    }

    // *********************** CONVERTER

    private fun toRateLevel(value: Int) : MonthlyFormRateLevel = MonthlyFormRateLevel.getRateTypeFromInt(value)

    /**
     * Copies one domain reason answer into its presentation form, keeping the id and checked state
     * and converting the question type to a reason enum.
     */
    private fun toCoachContactReason(reason: MonthlyFormCoachingReasonAnswer) : CoachContactReason {
        return CoachContactReason(
                id= reason.id,
                type= toCoachContactReasonType(reason.type), // MonthlyFormCoachContactReason
                isChecked= reason.value
        )
    }

    /**
     * Only the eight coach-reason question types are valid here. Any other QuestionsType, such as
     * a rating question, throws a RuntimeException, so the coaching answers must contain only
     * reason-type questions.
     */
    private fun toCoachContactReasonType(type: QuestionsType) : MonthlyFormCoachContactReason
            = when(type){
                QuestionsType.QT_COACH_REASON_ACCES_PLATEFORME          -> MonthlyFormCoachContactReason.MFC_ACCES_PLATEFORME
                QuestionsType.QT_COACH_REASON_SUPPORT_DE_COURS          -> MonthlyFormCoachContactReason.MFC_SUPPORT_DE_COURS
                QuestionsType.QT_COACH_REASON_SUIVI_EXP_FOURNITURES     -> MonthlyFormCoachContactReason.MFC_SUIVI_EXP_FOURNITURE
                QuestionsType.QT_COACH_REASON_PLANNING_FORMATION        -> MonthlyFormCoachContactReason.MFC_PLANNING_FORMATION
                QuestionsType.QT_COACH_REASON_NOTES_ET_EVALUATIONS      -> MonthlyFormCoachContactReason.MFC_NOTES_ET_EVALUATIONS
                QuestionsType.QT_COACH_REASON_PASSAGE_EXAMENS           -> MonthlyFormCoachContactReason.MFC_PASSAGE_EXAMENS
                QuestionsType.QT_COACH_REASON_SUIVI_ADMINISTRATIF       -> MonthlyFormCoachContactReason.MFC_SUIVI_ADMINISTRATIF
                QuestionsType.QT_COACH_REASON_BILAN_PEDAGOGIQUE         -> MonthlyFormCoachContactReason.MFC_BILAN_PEDAGOGIQUE
                else -> throw RuntimeException("QuestionsType.toCoachContactReasonType() -> Error QuestionType ($type) is NOT a Coach contact reason!!")
            }

    /**
     * The inverse of toCoachContactReasonType: it maps each of the eight reasons back to its
     * coach-reason QuestionsType, and any other value throws a RuntimeException.
     */
    private fun toQuestionType(reason: MonthlyFormCoachContactReason) : QuestionsType
            = when(reason){
                MonthlyFormCoachContactReason.MFC_ACCES_PLATEFORME          -> QuestionsType.QT_COACH_REASON_ACCES_PLATEFORME
                MonthlyFormCoachContactReason.MFC_SUPPORT_DE_COURS          -> QuestionsType.QT_COACH_REASON_SUPPORT_DE_COURS
                MonthlyFormCoachContactReason.MFC_SUIVI_EXP_FOURNITURE      -> QuestionsType.QT_COACH_REASON_SUIVI_EXP_FOURNITURES
                MonthlyFormCoachContactReason.MFC_PLANNING_FORMATION        -> QuestionsType.QT_COACH_REASON_PLANNING_FORMATION
                MonthlyFormCoachContactReason.MFC_NOTES_ET_EVALUATIONS      -> QuestionsType.QT_COACH_REASON_NOTES_ET_EVALUATIONS
                MonthlyFormCoachContactReason.MFC_PASSAGE_EXAMENS           -> QuestionsType.QT_COACH_REASON_PASSAGE_EXAMENS
                MonthlyFormCoachContactReason.MFC_SUIVI_ADMINISTRATIF       -> QuestionsType.QT_COACH_REASON_SUIVI_ADMINISTRATIF
                MonthlyFormCoachContactReason.MFC_BILAN_PEDAGOGIQUE         -> QuestionsType.QT_COACH_REASON_BILAN_PEDAGOGIQUE
                else -> throw RuntimeException("MonthlyFormCoachContactReason.toQuestionType() -> Error MonthlyFormCoachContactReason ($reason) is NOT found!!")
            }

}
