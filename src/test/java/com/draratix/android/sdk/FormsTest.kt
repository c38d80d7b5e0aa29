/*
 * Drives the required-information form and the no-offers screen through the SDK's public flow.
 * showAd() initializes, loads and shows a placement, started() takes the activity the SDK launched
 * and builds it with Robolectric, and the extension properties reach the form's fields by their
 * child positions in the form container. The tests cover a filled form leading on to the offer
 * viewer with its values posted to "/sdk/user_info", a back press and an invalid form definition
 * cancelling the ad, validation of empty and out-of-range fields, and the no-offers screen's look
 * and close. The listener collects every placement callback during one test, so assertions compare
 * the whole call list in order.
 */
package com.draratix.android.sdk

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.draratix.android.sdk.core.DraraTix
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The required information form (J9) and the no-offers screen (J10). */
class FormsTest : StandInTest() {

    /**
     * JUnit builds a new test instance for each test, so recorded calls do not carry over between
     * tests.
     */
    private val listener = RecordingListener()

    /** Initializes the SDK, then loads and shows the placement. */
    private fun showAd(placementName: String) {
        // The first initialization in a busy JVM can take longer than initialize() waits.
        val init = InitListener()
        DraraTix.initialize(context, "distributor-1", "user-1", init)
        waitUntil(60_000) { init.results.isNotEmpty() }
        val placement = DraraTix.getPlacement(placementName)
        placement.listener = listener
        placement.loadAd()
        // Any first callback ends this wait, "available" or "notAvailable", so the same helper
        // serves the no-fill placement.
        waitUntil { listener.calls.isNotEmpty() }
        placement.showAd()
    }

    /** Starts the screen the SDK asked for. */
    private fun <T : AppCompatActivity> started(screen: Class<T>): ActivityController<T> {
        // Peeking leaves the intent queued and the next line consumes it, so started() takes
        // exactly one launch per call.
        waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        val intent = shadowOf(context).nextStartedActivity
        // Fails at once if the SDK launched a different screen than the test asked for.
        assertEquals(screen.name, intent.component!!.className)
        // setup() drives the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(screen, intent).setup()
    }

    private fun showForm(): ActivityController<DraraTixRequiredInformationActivity> {
        showAd("rewarded_required_info")
        return started(DraraTixRequiredInformationActivity::class.java)
    }

    private val DraraTixRequiredInformationActivity.form: LinearLayout get() = findViewById(R.id.draratix_form_container)
    /**
     * These child indexes fix the expected layout: 1 is the date field, 3 the gender group, 4 a
     * wrapper holding the number field and its error view; a reordered form definition breaks
     * these lookups.
     */
    private val DraraTixRequiredInformationActivity.date: EditText get() = form.getChildAt(1) as EditText
    private val DraraTixRequiredInformationActivity.choices: RadioGroup get() = form.getChildAt(3) as RadioGroup
    private val DraraTixRequiredInformationActivity.number: EditText get() = form.getChildAt(4).findViewById(R.id.draratix_editText)
    private val DraraTixRequiredInformationActivity.numberError: TextView get() = form.getChildAt(4).findViewById(R.id.draratix_errorView)
    private fun DraraTixRequiredInformationActivity.submit() = findViewById<View>(R.id.draratix_submit_button).performClick()

    @Test
    fun theFormShowsItsFieldsAndAFilledFormGoesOnToTheAd() {
        val form = showForm().get()
        assertEquals("Tell us about you", form.findViewById<TextView>(R.id.draratix_title_textview).text.toString())
        assertEquals(listOf("Female", "Male", "Other"), (0 until 3).map { (form.choices.getChildAt(it) as RadioButton).text })

        // The date comes from the picker only.
        form.date.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so month 2 is March, giving "1990-03-15" below.
        picker.updateDate(1990, 2, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The picked date reaches the field through a posted callback, so the main looper is idled
        // before the field is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1990-03-15", form.date.text.toString())
        (form.choices.getChildAt(1) as RadioButton).isChecked = true
        form.number.setText("4")
        form.submit()
        // A valid submit finishes the form at once; a second tap only shows the please-wait toast,
        // and single() below checks that one request was posted.
        assertTrue(form.isFinishing)
        form.submit()
        assertEquals(form.getString(R.string.draratix_MSG_PLEASE_WAIT), ShadowToast.getTextOfLatestToast())

        waitUntil { shadowOf(context).peekNextStartedActivity() != null }
        assertEquals(DraraTixOfferViewerActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
        val sent = JSONObject(server.requests("/sdk/user_info").single().body)
        // The request carries the date in its displayed format, the gender code and the number as
        // text.
        assertEquals(listOf("1990-03-15", "m", "4"), listOf("birthday", "gender", "household").map { sent.getString(it) })
        assertEquals("userInfoSubmission", sent.getString("request_name"))
        waitUntil { listener.calls.contains("started") }
    }

    @Test
    fun backOnTheFormCancelsTheAd() {
        val screen = showForm()
        // The back press is followed by the teardown the system would do; the cancel is then
        // reported as "closed:false" with no "started".
        screen.get().onBackPressed()
        screen.pause().stop().destroy()
        waitUntil { listener.calls.contains("closed:false") }
        assertEquals(listOf("available", "closed:false"), listener.calls)
        assertTrue(server.requests("/sdk/user_info").isEmpty())
    }

    @Test
    fun aFormWithAFieldOfUnknownTypeIsNotShownAndTheAdIsCancelled() {
        // The ad response holds a form field of a type the SDK does not know; the placement still
        // reports available, but no form activity starts.
        server.answerWith("/sdk/ads", "ads/rewarded_required_info_invalid.json")
        showAd("rewarded_required_info")
        waitUntil { listener.calls.contains("closed:false") }
        assertEquals(listOf("available", "closed:false"), listener.calls)
        assertNull(shadowOf(context).peekNextStartedActivity())
    }

    @Test
    fun aFieldLeftEmptyOrANumberOutOfItsRangeKeepsTheFormOpen() {
        val form = showForm().get()
        val fillIn = form.getString(R.string.draratix_MSG_PLEASE_FILL_IN_ALL_FIELDS)
        // Nothing given, then everything but the date: the same message, no error under the number.
        form.submit()
        assertEquals(fillIn, ShadowToast.getTextOfLatestToast())
        (form.choices.getChildAt(0) as RadioButton).isChecked = true
        form.number.setText("3")
        // Reset so the next toast check cannot match the earlier toast.
        ShadowToast.reset()
        form.submit()
        assertEquals(fillIn, ShadowToast.getTextOfLatestToast())
        // A missing field gives only the general message and leaves the number's own error hidden.
        assertEquals(View.GONE, form.numberError.visibility)

        // Below the minimum: the field's own message.
        form.date.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        form.number.setText("0")
        form.submit()
        assertEquals(View.VISIBLE, form.numberError.visibility)
        // The allowed range is 1 to 20; 0 is below it and keeps the form open without a request.
        assertEquals("Please give a number from 1 to 20", form.numberError.text.toString())
        assertFalse(form.isFinishing)
        assertTrue(server.requests("/sdk/user_info").isEmpty())
    }

    @Test
    fun theNumberFieldTakesNothingAboveItsMaximum() {
        val number = showForm().get().number
        // Input above 20 is refused as it is entered: "21" leaves the field empty, and appending
        // "0" to "20" leaves "20".
        number.setText("21")
        assertEquals("", number.text.toString())
        number.setText("20")
        number.text.append("0")
        assertEquals("20", number.text.toString())
    }

    @Test
    fun theNoOffersScreenShowsItsTitleAndClosingItReportsTheDismissal() {
        showAd("interstitial_nofill")
        val screen = started(DraraTixNoOffersActivity::class.java)
        // A no-fill load reports "notAvailable", and showing it still opens the no-offers screen.
        assertEquals(listOf("notAvailable"), listener.calls)
        val title = screen.get().findViewById<TextView>(R.id.draratix_no_ad_title)
        assertEquals("No ads right now", title.text.toString())
        assertEquals(Color.parseColor("#333333"), title.currentTextColor)
        // The title size is 18sp converted to pixels with this device's metrics; the tolerance
        // covers float rounding.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, screen.get().resources.displayMetrics)
        assertEquals(size, title.textSize, 0.01f)

        screen.get().findViewById<View>(R.id.draratix_close_button).performClick()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        // The closed callback is awaited only after the activity is destroyed.
        waitUntil { listener.calls.contains("closed:false") }
        assertEquals(listOf("notAvailable", "closed:false"), listener.calls)
    }
}
