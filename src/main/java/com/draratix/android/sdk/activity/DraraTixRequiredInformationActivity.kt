/*
 * Shows a scrollable form built from the presenter's list of RequiredInfo items and sends the
 * outcome back through that presenter. onCreate obtains the presenter, then addFormFields creates
 * one input per item and tags each input with its item, so onSubmitClicked can find the views
 * again by tag, read and check the answers, and launch UserInfoSubmitLambda. A back press, or a
 * restart from saved state, launches ActivityResultLambda instead. onDestroy launches
 * ResultNotifyLambda with false only when neither of those paths ran. The requestSent and
 * backPressed flags carry this across lifecycle callbacks. Date fields share one Calendar and one
 * DatePickerDate, so each picker opens at the last chosen date.
 */
package com.draratix.android.sdk.activity

import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import app.actions.ActivityFactories
import app.actions.ActivityResultLambda
import app.actions.PresentationScope
import app.actions.ResultNotifyLambda
import app.actions.UserInfoSubmitLambda
import app.footer.FooterPresenter

import ad.model.RequiredInfo
import ad.model.RequiredInfoWrapper
import ad.model.SingleSelectInfo
import ad.model.UiComponents
import ad.model.ValidatedInput

import com.draratix.android.R
import com.draratix.android.sdk.footer.FooterContract
import com.draratix.android.sdk.footer.FooterFragment
import com.draratix.android.sdk.utility.DraraTixLog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Serves as the footer's URL presenter: FooterPresenter receives this activity, and footer link
 * taps arrive in didTapURL.
 */
internal class DraraTixRequiredInformationActivity : AppCompatActivity(), FooterContract.URLPresenter {
    internal lateinit var requiredInfoController: PresentationScope

    /**
     * Screen density, read in onCreate and used to convert dp margins and padding to pixels.
     */
    private var density: Float = 0f
    /**
     * Set once a valid form has been submitted. It blocks a second submit and stops onDestroy from
     * reporting a cancel result.
     */
    private var requestSent: Boolean = false

    private lateinit var requiredInformations: List<RequiredInfo>

    /**
     * Kept so onStop can dismiss a picker that is still open.
     */
    private var datePickerDialog: DatePickerDialog? = null
    private lateinit var calendar: Calendar
    /**
     * The date the next picker opens at. It starts as today and is updated on every pick, and all
     * date fields share it.
     */
    private lateinit var datePickerDate: DatePickerDate
    /**
     * Set when ActivityResultLambda has already been launched, so onDestroy does not launch
     * ResultNotifyLambda as well.
     */
    private var backPressed: Boolean = false

    private lateinit var submitButton: Button
    private lateinit var uiComponents: UiComponents
    private lateinit var scrollView: ScrollView
    private lateinit var formContainer: ViewGroup
    private lateinit var titleView: TextView
    private lateinit var progressView: ProgressBar

    /**
     * Forwards date picks to a delegate that can be replaced or set to null later. While it is
     * null, picks are ignored.
     */
    class DatePickerDateSetListener(@JvmField var delegate: DatePickerDialog.OnDateSetListener?) : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            delegate?.onDateSet(view, year, monthOfYear, dayOfMonth)
        }
    }

    /**
     * Clearing first resets the time fields, so only the picked date shows in the text. The month
     * is 0-based: (1990, 0, 5) gives "1990-01-05". Locale.US keeps the digits ASCII.
     */
    private fun updateDate(dobView: EditText, view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        calendar.clear()
        calendar.set(year, monthOfYear, dayOfMonth)
        dobView.setText(dateFormat.format(calendar.time))

        datePickerDate.year = year
        datePickerDate.month = monthOfYear
        datePickerDate.day = dayOfMonth
    }

    /**
     * Builds a new dialog on every tap, opening at the date in datePickerDate. The chosen date is
     * written into the tapped field through updateDate.
     */
    private fun showDatePicker(requiredInfo: RequiredInfo, dob: EditText, view: View) {
        datePickerDialog = DatePickerDateSetListener(
            DatePickerDialog.OnDateSetListener { dp: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                updateDate(dob, dp, year, monthOfYear, dayOfMonth)
            }
        ).let { dialogDateSetListener ->
            DatePickerDialog(
                this@DraraTixRequiredInformationActivity,
                dialogDateSetListener,
                datePickerDate.year, datePickerDate.month, datePickerDate.day
            ).apply {
                setTitle(requiredInfo.title)
                // Skips showing the dialog while the activity is finishing, but the dialog is
                // still stored and its window listener is still added.
                if (!isFinishing) {
                    show()
                }

                // Track the dialog window's attachment with the wrapped date-set listener
                window!!.decorView.viewTreeObserver.addOnWindowAttachListener(WindowDetachListener(dialogDateSetListener))
            }
        }
    }

    /**
     * Checks the items in order and stops at the first missing or invalid answer. Answers are
     * keyed by RequiredInfo.name, so a later item with the same name overwrites an earlier one.
     */
    private fun onSubmitClicked(requiredInformation: List<RequiredInfo>, view: View) {
        var valid = true
        val answers: MutableMap<String, String> = HashMap()
        for (requiredInfo in requiredInformation) {
            // Worked out before the when so the later branches can treat date fields like radio
            // groups: both store their answer as it is.
            val isWrapper = requiredInfo is RequiredInfoWrapper
            val answer: String? =
                when (requiredInfo) {
                    is RequiredInfoWrapper -> {
                        // findViewWithTag compares tags with equals. The item must therefore match
                        // the object tagged in addFormFields, and if two items are equal, the
                        // first view is returned.
                        val dobView = formContainer.findViewWithTag<EditText>(requiredInfo)
                        dobView.text.toString()
                    }
                    is SingleSelectInfo -> {
                        val radioGroup = formContainer.findViewWithTag<RadioGroup>(requiredInfo)
                        var answer: String? = null
                        // The answer is the tag of the checked button, which holds the option's
                        // value, not its label. If no button is checked, the answer is null.
                        for (i in 0..(radioGroup.childCount - 1)) {
                            val radioButton = radioGroup.getChildAt(i) as RadioButton
                            if (radioButton.isChecked) {
                                answer = (radioButton.tag as String)
                                break
                            }
                        }
                        answer
                    }
                    is ValidatedInput -> {
                        val validatedInputLayout = formContainer.findViewWithTag<LinearLayout>(requiredInfo)
                        val editText = validatedInputLayout.findViewById<EditText>(R.id.draratix_editText)
                        editText.text.toString()
                    }
                    else -> {
                        DraraTixLog.e("Requirement type not supported")
                        null
                    }
                }

            // Null from an unsupported type or an unchecked group, and "" from an empty text
            // field, are both treated as not entered.
            if (answer.isNullOrEmpty()) {
                DraraTixLog.v("RequiredInformation not entered: ${requiredInfo.name}")
                valid = false
                break
            } else if (isWrapper || requiredInfo is SingleSelectInfo) {
                answers[requiredInfo.name] = answer
            } else if (requiredInfo is ValidatedInput) {
                val validatedInputLayout = formContainer.findViewWithTag<LinearLayout>(requiredInfo)
                val errorView = validatedInputLayout.findViewById<TextView>(R.id.draratix_errorView)
                try {
                    // A ValidatedInput answer must be an integer within minLength..maxLength. With
                    // 18..120, "17" and "abc" both fail here.
                    val answerInt = answer.toInt()
                    if (answerInt in requiredInfo.minLength..requiredInfo.maxLength) {
                        answers[requiredInfo.name] = answer
                    } else {
                        // An out-of-range value is thrown as NumberFormatException, so it shares
                        // the error display with non-numeric input.
                        throw NumberFormatException("RequiredInformation not entered: ${requiredInfo.name}")
                    }
                } catch (e: NumberFormatException) {
                    DraraTixLog.v(e.localizedMessage)
                    valid = false
                    errorView.text = requiredInfo.invalidAnswerMsg
                    errorView.visibility = View.VISIBLE
                    break
                }
            }
        }

        // On success the submit is launched on the presenter's scope and the activity closes right
        // away, without waiting for the submit to finish.
        if (valid && !requestSent) {
            requestSent = true
            requiredInfoController.launch { UserInfoSubmitLambda(answers, requiredInfoController)() }
            finish()
        } else {
            // The toast's y offset is the bottom edge of the tapped view within its parent, which
            // places the toast just below it.
            val toastOffsetY = view.top + view.height
            val message =
                if (requestSent) {
                    resources.getString(R.string.draratix_MSG_PLEASE_WAIT)
                } else {
                    resources.getString(R.string.draratix_MSG_PLEASE_FILL_IN_ALL_FIELDS)
                }
            Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).apply {
                setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, toastOffsetY)
                show()
            }
        }
    }

    /**
     * Holds the date fields used to open the picker. The month is 0-based, as in Calendar.
     */
    inner class DatePickerDate(var year: Int, var month: Int, var day: Int)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /**
         * If there is no factory, or it returns no presenter, the activity closes before any other
         * field is set.
         */
        requiredInfoController = ActivityFactories.requiredInfoFactory?.createPresenter(this) ?: run {
            DraraTixLog.w("Cancelling ad. Cannot recreate DraraTixRequiredInformationActivity.")
            finish()
            return
        }

        density = resources.displayMetrics.density

        /**
         * Saved state means the activity was recreated after being destroyed, so the form is
         * cancelled rather than rebuilt.
         */
        if (savedInstanceState != null) {
            DraraTixLog.d("Cancelling ad because activity was destroyed.")
            // Reported here, so onDestroy sends no second result.
            backPressed = true
            requiredInfoController.launch { ActivityResultLambda(requiredInfoController)() }
            finish()
            return
        }

        uiComponents = requiredInfoController.uiComponents
        requiredInformations = requiredInfoController.requiredInformation

        setContentView(R.layout.draratix_prequal_layout)

        calendar = Calendar.getInstance()
        /**
         * Calendar.DATE is the day of the month, so the first picker opens at today's date.
         */
        datePickerDate = DatePickerDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE])

        scrollView = findViewById(R.id.draratix_scroller)
        formContainer = findViewById(R.id.draratix_form_container)
        titleView = findViewById(R.id.draratix_title_textview)
        progressView = findViewById(R.id.draratix_progress)

        /**
         * Must run before the submit button is styled below, because submitButton is assigned
         * inside addFormFields.
         */
        addFormFields(requiredInformations)

        FooterPresenter(
            this,
            null,
            uiComponents.userInfoForm.footer,
            supportFragmentManager.findFragmentById(R.id.draratix_footer_fragment) as FooterFragment,
            false,
            requiredInfoController.imageCacheManager
        )

        // set up title text and text size
        uiComponents.userInfoForm.apply {
            titleView.text = this.title
            titleView.textSize = this.titleSize.toFloat()
        }

        // add layout params for button view
        val buttonLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        /**
         * The padding is 10dp rounded to pixels: at density 2.625, 26.25 + 0.5 gives 26.
         */
        submitButton.layoutParams = buttonLayoutParams
        (10 * density + 0.5f).toInt().apply {
            submitButton.setPadding(this, this, this, this)
        }

        scrollView.visibility = View.VISIBLE
        progressView.visibility = View.GONE
    }

    /**
     * Dismissing here keeps the dialog from outliving the activity's visible state. A dialog that
     * is still open is not reopened later.
     */
    override fun onStop() {
        datePickerDialog?.dismiss()
        super.onStop()
    }

    /**
     * If onCreate returned before the controller was assigned, reading it throws. The catch logs
     * this, and super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            // Both flags being false means the user left without submitting or pressing back, so a
            // negative result is sent.
            if (!backPressed && !requestSent) {
                requiredInfoController.launch { ResultNotifyLambda(requiredInfoController, false)() }
            }
        } catch (e: Exception) {
            DraraTixLog.e("Error cleaning up required info activity.")
        }

        super.onDestroy()
    }

    /**
     * The flag is set before the result is launched, so onDestroy does not send a second result.
     */
    override fun onBackPressed() {
        backPressed = true
        requiredInfoController.launch { ActivityResultLambda(requiredInfoController)() }
        super.onBackPressed()
    }

    /**
     * A tap outside the focused text field clears its focus and hides the keyboard.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val v: View? = currentFocus
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // Raw coordinates are used because getGlobalVisibleRect returns screen
                // coordinates.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    ContextCompat.getSystemService(this, InputMethodManager::class.java)?.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so the tap still reaches the view under it.
        return super.dispatchTouchEvent(event)
    }

    /**
     * Opens footer links in a Custom Tab. If no app can handle the URL, the error is logged and
     * the tap is ignored.
     */
    override fun didTapURL(url: String) {
        val intent = CustomTabsIntent.Builder().build()
        try {
            intent.launchUrl(this, Uri.parse(url))
        } catch (ex: ActivityNotFoundException) {
            DraraTixLog.d("Could not launch activity")
        }
    }

    /**
     * Rejects an edit when the resulting text is not an integer of at most maxValue.
     */
    internal class MaxValueInputFilter(private val maxValue: Int) : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            try {
                // Builds the text as it would look after the edit: the kept prefix, the new
                // characters, then the kept suffix. With maxValue 120, typing "5" after "12" gives
                // 125, which is rejected.
                val input = (dest.toString().substring(0, dstart) + source.subSequence(start, end).toString() + dest.toString().substring(dend, dest.toString().length)).toInt()
                if (input <= maxValue) {
                    return null
                }
            } catch (e: NumberFormatException) {
                DraraTixLog.d("NumberFormatException for EditText field input: ${e.localizedMessage}")
            }

            // Returning "" replaces the insertion with nothing. For a deletion that empties the
            // field, parsing fails and "" comes back, but a deletion inserts nothing, so it still
            // goes through.
            return ""
        }
    }

    /**
     * Creates the views in list order. The tags set here are the only link between a view and its
     * item when onSubmitClicked reads the answers.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun addFormFields(requiredInformation: List<RequiredInfo>) {
        for (requiredInfo in requiredInformation) {
            val formElementTitleTextView = TextView(this)
            formElementTitleTextView.text = requiredInfo.title
            formElementTitleTextView.textSize = 18f

            val titleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val elementMarginHorizontal = (10f * density).toInt()
            val elementMarginVertical = (5f * density).toInt()
            titleParams.setMargins(elementMarginHorizontal, elementMarginVertical, 0, elementMarginVertical)
            // The button is looked up again on every pass, so it is assigned only when the list
            // has at least one item.
            submitButton = findViewById(R.id.draratix_submit_button)

            when (requiredInfo) {
                is RequiredInfoWrapper -> {
                    val editText = EditText(this).apply {
                        contentDescription = requiredInfo.name
                        this.tag = requiredInfo
                        // A non-focusable field opens no keyboard. A tap only opens the date
                        // picker, so the text always comes from updateDate.
                        isFocusable = false
                        isFocusableInTouchMode = false
                        isClickable = true
                        setOnClickListener { view ->
                            showDatePicker(
                                requiredInfo,
                                this,
                                view,
                            )
                        }
                    }
                    val editTextParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val internalMarginHorizontal = (10f * density).toInt()
                    val internalMarginHorizontalFirst = (10f * density).toInt()
                    val marginVertical = (5f * density).toInt()
                    editTextParams.setMargins(internalMarginHorizontal, marginVertical, internalMarginHorizontalFirst, marginVertical)

                    formContainer.addView(formElementTitleTextView, titleParams)
                    formContainer.addView(editText, editTextParams)
                }
                is SingleSelectInfo -> {
                    // The group, not each button, carries the item as its tag, so onSubmitClicked
                    // can find it and then scan its children.
                    val radioGroup = RadioGroup(this).apply {
                        this.tag = requiredInfo
                    }

                    for (singleSelectValue in requiredInfo.values) {
                        val radioButton = RadioButton(this).apply {
                            // The option value is stored as the tag, while the label is what the
                            // user sees.
                            this.tag = singleSelectValue.value
                            text = singleSelectValue.label
                            setTextColor(Color.BLACK)
                            buttonTintList = resources.getColorStateList(R.color.draratix_prequal_radio_button)
                        }
                        radioGroup.addView(radioButton)
                    }

                    formContainer.addView(formElementTitleTextView, titleParams)
                    // The group reuses the title's params, so it gets the same margins as the
                    // title.
                    formContainer.addView(radioGroup, titleParams)
                }
                is ValidatedInput -> {
                    val validatedInputLayout = layoutInflater.inflate(R.layout.draratix_edit_text_with_error, null) as LinearLayout
                    // The tag is set on the inflated container, so onSubmitClicked finds the
                    // container and then its edit text and error view by id.
                    validatedInputLayout.tag = requiredInfo
                    val editText = validatedInputLayout.findViewById<EditText>(R.id.draratix_editText)
                    val titleView = validatedInputLayout.findViewById<TextView>(R.id.draratix_titleView)
                    val errorView = validatedInputLayout.findViewById<TextView>(R.id.draratix_errorView)
                    titleView.text = requiredInfo.title
                    editText.apply {
                        contentDescription = requiredInfo.name
                        imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
                        hint = requiredInfo.hint
                        // Only digits can be typed, so no sign or decimal point is allowed.
                        keyListener = DigitsKeyListener.getInstance("0123456789")
                        // The length limit equals the number of digits in maxLength: 120 allows 3.
                        // MaxValueInputFilter also caps the value itself, so "999" is blocked.
                        filters = arrayOf<InputFilter>(
                            MaxValueInputFilter(requiredInfo.maxLength),
                            InputFilter.LengthFilter(requiredInfo.maxLength.toString().length)
                        )
                    }
                    val editTextParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val internalMarginHorizontal = (10f * density).toInt()
                    val internalMarginVertical = (5f * density).toInt()
                    editTextParams.setMargins(internalMarginHorizontal, internalMarginVertical, internalMarginHorizontal, 0)
                    val errorViewParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val errorMarginLeft = (14f * density).toInt()
                    val errorMarginRight = (10f * density).toInt()
                    val errorMarginBottom = (5f * density).toInt()
                    errorViewParams.setMargins(errorMarginLeft, 0, errorMarginRight, errorMarginBottom)
                    titleView.layoutParams = titleParams
                    editText.layoutParams = editTextParams
                    errorView.layoutParams = errorViewParams

                    formContainer.addView(validatedInputLayout)
                }
            }
        }

        // Only on API level 21 exactly is the red applied as a colour filter on the background.
        // Newer levels tint the background through a ColorStateList.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            val buttonBackgroundDrawable = submitButton.background
            buttonBackgroundDrawable.setColorFilter(resources.getColor(R.color.draratix_submit_red), PorterDuff.Mode.SRC)
        } else {
            val buttonBackgroundColorStateList = ColorStateList.valueOf(resources.getColor(R.color.draratix_submit_red))
            submitButton.backgroundTintList = buttonBackgroundColorStateList
        }

        submitButton.setTextColor(Color.WHITE)
        submitButton.setOnClickListener {
            onSubmitClicked(requiredInformation, it)
        }
    }
}
