/*
 * Collects a feedback form made of a required description, a contact string and up to three images
 * from the media store, and sends it through FeedbackHelper.sendFeedback with the chosen category
 * name. A picked image goes from onActivityResult to ImageLoadTask, which resolves its file path
 * and loads a scaled bitmap off the main thread, then fills the next free slot. The lists
 * imagePaths and bitmaps and the three slot views stay aligned by index. Text watchers copy both
 * edit fields into description and contact, and submit is enabled only while the trimmed
 * description is non-empty. Submitting shows a loading overlay and blocks back until onResult
 * hides it, then either clears and finishes or shows an error toast.
 */
package com.cmcm.freevpn.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.R
import com.cmcm.freevpn.extensions.hide
import com.cmcm.freevpn.extensions.show
import com.cmcm.freevpn.extensions.showToast
import com.cmcm.freevpn.extensions.startIntent
import com.cmcm.freevpn.extensions.tryStartActivityForResult
import com.cmcm.freevpn.ui.BaseAppCompatActivity
import com.cmcm.freevpn.ui.IconFontTextView
import com.cmcm.freevpn.ui.QuestionDialog
import com.cmcm.freevpn.ui.view.TitleBar
import com.cmcm.freevpn.ui.view.TitleBarHelper
import com.cmcm.freevpn.ui.view.VPNLoadingView
import com.cmcm.freevpn.util.DisplayUtils
import com.cmcm.freevpn.util.NetworkUtil
import org.jetbrains.anko.intentFor
import java.lang.ref.WeakReference

/**
 * The activity is its own click, focus and FeedbackHelper result listener, so onClick tells its
 * sources apart by view identity or view id.
 */
class FeedbackActivity : BaseAppCompatActivity(), View.OnClickListener,
    View.OnFocusChangeListener, FeedbackHelper.FeedbackCallback {
    /**
     * These values are shared by all instances. pickRequestCode ties the picker request to
     * onActivityResult, and maxImages must match the three image and delete views bound in
     * onCreate, because slots are addressed by their position in imagePaths.
     */
    companion object Launcher {
        private const val logTag = "FeedbackActivity"
        private var pickRequestCode = 5000
        private var maxImages = 3
        /**
         * When the launching intent carries a non-empty string under this key, submitFeedback puts
         * it and a space in front of the summary.
         */
        private var prefixTagExtra = "extra_prefix_tag"

        fun launch(sourceActivity: Activity) {
            val intent: Intent = sourceActivity.intentFor<FeedbackActivity>()
            // FLAG_ACTIVITY_CLEAR_TOP brings an instance already in the task back to the top and
            // closes the activities above it, so no second form is stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            sourceActivity.startIntent(intent)
        }
    }

    /**
     * Returns every image slot to empty. Views lose their bitmaps and tags before the bitmaps are
     * recycled, so no ImageView is left drawing a recycled bitmap. Runs after a successful submit
     * and in onDestroy.
     */
    private fun resetForm() {
        imagePaths.clear()

        imageViews.forEach {
            it.setImageBitmap(null)
            it.tag = null
        }

        deleteButtons.forEach {
            it.hide()
            it.tag = null
        }

        bitmaps.forEach {
            it.recycle()
        }
        bitmaps.clear()

        // After a reset the count is 0, and 0 < 3, so the add button is enabled again.
        findViewById<IconFontTextView>(R.id.edit_fb_add_image_button).isEnabled =
                imagePaths.size < maxImages

        if (imagePaths.isEmpty()) {
            findViewById<TextView>(R.id.add_img_hint).show()
        }
    }

    /**
     * The category string that is sent, looked up by selectedCategory. The category dialog offers
     * six titles and stores the chosen index, so this array must keep the same order and count as
     * those titles.
     */
    private val categories = arrayOf(
            "Cannot Connect",
            "Slow speed",
            "Can't Access App",
            "Disconnected Often",
            "Points",
            "Others"
    )

    /**
     * The choices shown in the contact dialog, whose chosen index ends up in selectedContact.
     */
    val contactTypes = arrayOf(
            "Email",
            "Whatsapp",
            "Skype",
            "LINE",
            "Hangout"
    )

    override fun getFitsSystemWindowsViewIds(): IntArray {
        return intArrayOf(R.id.rootview)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        TitleBarHelper.create(findViewById<TitleBar>(R.id.titleBar))
                .setBackground(resources.getColor(R.color.gen_primary_color))
                .setBackListener(TitleBackListener(this))
                .setTitle(R.string.vpn_feedback)

        // Slot i always pairs imageViews[i] with deleteButtons[i], and while filled it holds
        // imagePaths[i] and bitmaps[i].
        imageViews = arrayOf(
                findViewById<ImageView>(R.id.feedback_image1),
                findViewById<ImageView>(R.id.feedback_image2),
                findViewById<ImageView>(R.id.feedback_image3)
        )

        for (view in imageViews) {
            view.setOnClickListener(this)
        }

        deleteButtons = arrayOf<View>(
                findViewById<IconFontTextView>(R.id.delete_image1),
                findViewById<IconFontTextView>(R.id.delete_image2),
                findViewById<IconFontTextView>(R.id.delete_image3)
        )

        for (view in deleteButtons) {
            view.setOnClickListener(this)
        }

        // The watchers are kept in fields so that onDestroy can unregister them and clear their
        // back-reference to this activity.
        descriptionWatcher = DescriptionWatcher(this)
        contactWatcher = ContactWatcher(this)

        findViewById<EditText>(R.id.edit_fb_desc).onFocusChangeListener = this
        findViewById<IconFontTextView>(R.id.edit_fb_add_image_button).setOnClickListener(this)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
        findViewById<EditText>(R.id.edit_fb_desc).addTextChangedListener(
                descriptionWatcher)
        findViewById<EditText>(R.id.edit_connect).addTextChangedListener(contactWatcher)

        findViewById<LinearLayout>(R.id.feedback_common_question_layout).setOnClickListener(
                CommonQuestionClickListener(this))

        findViewById<LinearLayout>(R.id.feedback_im_type_layout).setOnClickListener(
                ImTypeClickListener(this))

        // The description starts empty, so submit starts disabled.
        updateSubmitButton()
    }

    /**
     * Removes every listener registered in onCreate and cuts the watchers' link to the activity,
     * then frees the image bitmaps through resetForm.
     */
    override fun onDestroy() {
        super.onDestroy()

        findViewById<EditText>(R.id.edit_fb_desc).onFocusChangeListener = null
        findViewById<IconFontTextView>(R.id.edit_fb_add_image_button).setOnClickListener(null)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(null)
        findViewById<EditText>(R.id.edit_fb_desc).removeTextChangedListener(
                descriptionWatcher)
        descriptionWatcher?.activity = null

        findViewById<EditText>(R.id.edit_connect).removeTextChangedListener(contactWatcher)
        contactWatcher?.activity = null

        imageViews.forEach {
            it.setOnClickListener(null)
        }

        deleteButtons.forEach {
            it.setOnClickListener(null)
        }

        resetForm()
    }

    private var imageViews = arrayOf<ImageView>()
    private var deleteButtons = arrayOf<View>()
    private val bitmaps = ArrayList<Bitmap>()
    private var descriptionWatcher: DescriptionWatcher? = null
    private var contactWatcher: ContactWatcher? = null
    private var pendingIndex = -1
    private val imagePaths = ArrayList<String>()
    /**
     * Holds the latest text of the description field, set by DescriptionWatcher; it stays null
     * until the first edit.
     */
    private var description: CharSequence? = null // summary
    private var contact: CharSequence? = null
    /**
     * True between showLoading and hideLoading; onBackPressed does nothing while it is set.
     */
    private var submitting = false
    /**
     * Debounce flag for onClick; it is set back to true by delayed posts from onClick and
     * onResume.
     */
    private var clickEnabled = true
    /**
     * Index into categories; it is also passed to the category dialog as the preselected row.
     */
    private var selectedCategory = 5 // "Others"
    /**
     * A value of -1 means no contact type is chosen yet; the value is passed to the contact dialog
     * as its preselected row.
     */
    private var selectedContact = -1
    private var pendingSubject: String? = null
    /**
     * Sent as the detail text, and replaced by an empty string when null.
     */
    private var detail: String? = null


    /**
     * The toolbar home item finishes the activity unless it is already finishing, and reports the
     * event as handled.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            android.R.id.home -> {
                if (!isFinishing) {
                    finish()
                }
                true
            }
            else -> super.onOptionsItemSelected(menuItem)

        }
    }

    /**
     * Connectivity is checked before the overlay is shown, so offline taps only show a toast. The
     * trim drops leading and trailing characters with codes up to a space, so "  slow\n" becomes
     * "slow". The result arrives later through onResult.
     */
    private fun submitFeedback() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.vpn_toast_no_internet, Toast.LENGTH_SHORT)
            return
        }

        showLoading()

        var contactText = ""
        contact?.let {
            contactText = it.toString().trim { c -> c <= ' ' }
        }

        var summary: String? = null
        description?.let {
            summary = it.toString().trim { c -> c <= ' ' }
        }

        val prefix = intent.getStringExtra(prefixTagExtra)
        if (!TextUtils.isEmpty(prefix)) {
            // With the prefix "[VIP]" and the summary "slow", the summary sent is "[VIP] slow".
            summary = "$prefix $summary"
        }

        // The category's name is sent, not its index.
        FeedbackHelper.sendFeedback(this, categories[selectedCategory],
                summary,
                detail ?: "",
                contactText,
                imagePaths,
                this)
    }

    /**
     * Turns clicks back on 100 ms after the activity returns to the foreground, for example from
     * the image picker.
     */
    override fun onResume() {
        super.onResume()
        Handler().postDelayed({
            clickEnabled = true
        }, 100L)
    }

    override fun onPause() {
        super.onPause()
        dismissKeyboard()
    }


    /**
     * Picks an image from the media store.
     */
    private fun pickImage() {
        // ACTION_PICK on the external images collection returns the chosen item's content Uri in
        // the result's data.
        val intent = Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        tryStartActivityForResult(intent, pickRequestCode)
    }

    /**
     * If the overlay exists and is not visible yet, this hides the keyboard, hides submit and
     * starts the spinner. If the overlay is already visible, a repeated call does not restart the
     * spinner. In every case it marks the form as submitting.
     */
    @Synchronized
    private fun showLoading() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocus?.windowToken, 0)
        }

        findViewById<Button>(R.id.btn_submit).hide()

        if (findViewById<RelativeLayout>(R.id.loading_main) != null
                && findViewById<RelativeLayout>(R.id.loading_main).visibility != View.VISIBLE) {

            findViewById<VPNLoadingView>(R.id.loading_circle).start()

            findViewById<RelativeLayout>(R.id.loading_main).show()

            findViewById<RelativeLayout>(R.id.loading_main).setOnClickListener(null)
        }
        submitting = true
    }

    /**
     * Stops the spinner and hides the overlay when the overlay is present and not invisible.
     * Submit is then always shown again and submitting is cleared, so back works again.
     */
    @Synchronized
    private fun hideLoading() {

        if (findViewById<RelativeLayout>(R.id.loading_main) != null
                && findViewById<RelativeLayout>(R.id.loading_main).visibility != View.INVISIBLE) {

            findViewById<VPNLoadingView>(R.id.loading_circle).stop()

            findViewById<RelativeLayout>(R.id.loading_main).hide()
        }
        findViewById<Button>(R.id.btn_submit).show()
        submitting = false
    }


    /**
     * Loads the image picked by [pickImage].
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only a successful result for pickRequestCode with a non-empty data Uri starts a load; a
        // cancelled pick changes nothing. The thread pool executor lets several picks load in
        // parallel instead of queuing on AsyncTask's serial default executor.
        super.onActivityResult(requestCode, resultCode, intent)

        if (intent != null) {

            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == pickRequestCode) {
                    if (intent.data != null) {
                        val imageUri = intent.data

                        if (imageUri != null && !TextUtils.isEmpty(imageUri.toString())) {
                            ImageLoadTask(this, imageUri)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so a pending load does not keep a closed
     * activity in memory. loadBitmap fills imagePath on the worker thread, and onPostExecute reads
     * it.
     */
    private class ImageLoadTask(activity: FeedbackActivity, imageUri: Uri)
        : AsyncTask<Void, Void, Bitmap?>() {

        private val activityRef = WeakReference(activity)
        private var imageUri: Uri? = imageUri
        private var imagePath: String? = null


        override fun doInBackground(vararg params: Void?): Bitmap? {

            return loadBitmap(*params)
        }

        /**
         * Runs on the main thread. The slot is the current number of paths, so images fill slots
         * in the order their loads finish. With two images attached, pos is 2, so the bitmap goes
         * to imageViews[2], and the add button is then disabled because 3 < 3 is false. If three
         * images are already attached, the new bitmap is recycled and dropped.
         */
        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)

            val activity = activityRef.get() ?: return
            if (!activity.isFinishing && !TextUtils.isEmpty(imagePath)) {
                if (bitmap != null) {
                    activityRef.get()?.run {

                        val pos = imagePaths.size

                        if (pos >= maxImages) {
                            bitmap.recycle()
                            return
                        }

                        imageViews[pos].setImageBitmap(bitmap)
                        imageViews[pos].tag = imagePath
                        deleteButtons[pos].tag = imagePath

                        deleteButtons[pos].show()

                        imagePaths.add(imagePath!!)
                        bitmaps.add(bitmap)

                        findViewById<IconFontTextView>(
                                R.id.edit_fb_add_image_button).isEnabled = imagePaths.size <
                                maxImages

                        if (!imagePaths.isEmpty()) {
                            findViewById<TextView>(R.id.add_img_hint).hide()
                        }
                    }
                }
                imageUri = null
            } else {
                if (!activity.isFinishing) {
                    activityRef.get()?.hideLoading()
                }

                bitmap?.recycle()
            }
        }

        /**
         * Looks up the Uri's file path in the MediaStore DATA column, then loads a bitmap scaled
         * with the size value that DisplayUtils.dpToPx gives for 100 dp. Any exception prints its
         * stack trace and yields null, and the finally block closes the cursor on every path.
         */
        private fun loadBitmap(vararg params: Void?): Bitmap? {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            var cursor: Cursor? = null
            var bitmap: Bitmap? = null
            try {
                val activity = activityRef.get() ?: return null

                cursor = activity.contentResolver?.query(imageUri!!, projection, null, null, null)
                if (cursor == null) {
                    return null
                }

                cursor.moveToFirst()

                imagePath = cursor.getString(cursor.getColumnIndex(projection[0]))

                if (!TextUtils.isEmpty(imagePath)) {
                    val order = DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 100f)
                    bitmap = FeedbackHelper.loadScaledBitmap(imagePath!!, order)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
            return bitmap

        }
    }

    /**
     * Reacts only when the description field loses focus. An empty trimmed description shows the
     * red border and the required notice and hides the divider; otherwise the border is cleared,
     * the divider shown and the notice hidden.
     */
    override fun onFocusChange(view: View?, bFocus: Boolean) {
        if (findViewById<EditText>(R.id.edit_fb_desc) !== view) {
            return
        }

        if (!bFocus) {
            val content = description?.toString()?.trim { it <= ' ' }

            val btnEmpty = TextUtils.isEmpty(content)

            if (!btnEmpty) {
                findViewById<RelativeLayout>(
                        R.id.edit_fb_desc_container).setBackgroundResource(0)

                findViewById<View>(R.id.form_divider).show()

                findViewById<RelativeLayout>(
                        R.id.feedback_require_container).hide()
            } else {
                findViewById<RelativeLayout>(
                        R.id.edit_fb_desc_container).setBackgroundResource(
                        R.drawable.border_red)

                findViewById<View>(R.id.form_divider).hide()
                findViewById<RelativeLayout>(
                        R.id.feedback_require_container).show()
            }
        }
    }

    /**
     * A tap turns clicks off for 200 ms, so a second tap inside that window is ignored. The add
     * and submit buttons are matched by identity and the slots by id; tapping an image slot opens
     * the picker only when its tag is null, meaning the slot is empty.
     */
    override fun onClick(v: View?) {
        if (v == null || !clickEnabled) {
            return
        }

        clickEnabled = false

        Handler().postDelayed({
            clickEnabled = true
        }, 200L)

        if (v === findViewById<IconFontTextView>(R.id.edit_fb_add_image_button)) {
            pickImage()
        } else if (v === findViewById<Button>(R.id.btn_submit)) {
            submitFeedback()
        } else if (v.id == R.id.delete_image1 || v.id == R.id.delete_image2
                || v.id == R.id.delete_image3) {
            removeImage(v)
        } else if (v.id == R.id.feedback_image1 || v.id == R.id.feedback_image2
                || v.id == R.id.feedback_image3) {
            if (v.tag == null) {
                pickImage()
            }
        }
    }

    /**
     * Finds the slot through the path stored in the delete button's tag, and removes the path and
     * bitmap at the same index. It then redraws all slots so the remaining images move left.
     * Starting from paths [a, b, c], deleting b leaves [a, c]: slot 0 shows a, slot 1 shows c,
     * slot 2 is cleared and its delete button hidden, and the add button is enabled because 2 < 3.
     * If the same path appears twice, indexOf removes the first one.
     */
    private fun removeImage(v: View) {
        if (v.tag != null || v.tag is String) {

            val url = v.tag as String
            val index = imagePaths.indexOf(url)
            if (index != -1) {
                imagePaths.removeAt(index)
                // The view drops the bitmap before it is recycled.
                imageViews[index].setImageBitmap(null)
                val bitmap = bitmaps.removeAt(index)
                bitmap.recycle()
            }

            val length = imagePaths.size

            for (i in 0 until maxImages) {

                if (i < length) {
                    imageViews[i].setImageBitmap(bitmaps[i])
                    imageViews[i].tag = imagePaths[i]
                    deleteButtons[i].tag = imagePaths[i]
                    deleteButtons[i].show()
                } else {
                    imageViews[i].setImageBitmap(null)
                    imageViews[i].tag = null
                    deleteButtons[i].tag = null
                    deleteButtons[i].hide()
                }
            }

            findViewById<IconFontTextView>(R.id.edit_fb_add_image_button).isEnabled =
                    length < maxImages

            if (imagePaths.isEmpty()) {
                findViewById<TextView>(R.id.add_img_hint).show()
            }
        }
    }

    /**
     * Only the description decides this; contact text is not checked, even though ContactWatcher
     * also calls this method. A description of "   " trims to empty and disables submit.
     */
    private fun updateSubmitButton() {
        val content = description?.toString()?.trim { it <= ' ' }

        val showButton = !TextUtils.isEmpty(content)

        val submit = findViewById<Button>(R.id.btn_submit)
        submit.isEnabled = showButton
    }

    /**
     * Shows six category titles with the current choice preselected. The answer listener records
     * only the chosen index.
     */
    private fun showCategoryDialog() {
        val comboTitles = arrayOf(
                getString(R.string.vpn_feedback_combo_1),
                getString(R.string.vpn_feedback_combo_2),
                getString(R.string.vpn_feedback_combo_3),
                getString(R.string.vpn_feedback_combo_4),
                getString(R.string.vpn_feedback_combo_5),
                getString(R.string.vpn_feedback_combo_6)
        )
        val comboTexts = arrayOf(
                getString(R.string.vpn_feedback_combo_text_1),
                getString(R.string.vpn_feedback_combo_text_2),
                getString(R.string.vpn_feedback_combo_text_3),
                getString(R.string.vpn_feedback_hint),
                getString(R.string.vpn_feedback_hint),
                getString(R.string.vpn_feedback_hint)
        )
        QuestionDialog(this, getString(R.string.vpn_feedback_combo_default), comboTitles,
                CategoryAnswerListener(this, comboTitles, comboTexts), selectedCategory).showContent()
    }

    private fun showContactDialog() {
        QuestionDialog(this, getString(R.string.vpn_feedback_select_contact), contactTypes,
                ContactAnswerListener(this), selectedContact).showContent()
    }

    /**
     * Result callback from FeedbackHelper. On success, clearing both fields fires the watchers,
     * which set description to empty and disable submit; the form is then reset and the activity
     * finishes. On failure the form is kept, so the user can submit again.
     */
    override fun onResult(success: Boolean) {
        if (!isFinishing) {
            hideLoading()
        }

        if (success) {
            showToast(R.string.vpn_uninstall_feedback_submitted,
                    Toast.LENGTH_LONG)
            findViewById<EditText>(R.id.edit_fb_desc).setText("")
            findViewById<EditText>(R.id.edit_connect).setText("")
            resetForm()
            if (!isFinishing) {
                finish()
            }
        } else {
            showToast(R.string.vpn_mainpage_unstable_internet,
                    Toast.LENGTH_LONG)
        }
    }

    /**
     * Back does nothing while a submission is running or the activity is already finishing.
     */
    override fun onBackPressed() {
        if (!submitting && !isFinishing) {
            super.onBackPressed()
        }
    }

    /**
     * When no view has focus, a new View is used, so the call still gets a view to read a window
     * token from.
     */
    private fun dismissKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
                (currentFocus ?: View(this)).windowToken, 0)
    }

    /**
     * A base TextWatcher that does nothing. Its activity reference is nullable, so onDestroy can
     * clear it, and later callbacks in subclasses then return early.
     */
    open class ActivityTextWatcher(activity: FeedbackActivity) : TextWatcher {
        var activity: FeedbackActivity? = activity

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }


        override fun afterTextChanged(s: Editable) {
        }
    }

    class DescriptionWatcher(activity: FeedbackActivity) : ActivityTextWatcher(activity) {

        /**
         * Stores the latest description text and updates the submit button's enabled state.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)

            val activity = activity ?: return

            activity.description = s

            activity.updateSubmitButton()
        }
    }

    class ContactWatcher(activity: FeedbackActivity) :
            ActivityTextWatcher(activity) {

        /**
         * Colors the required-contact marker and its text pastel red while the field is empty, and
         * pastel gray once it has text.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            val activity = activity ?: return

            activity.contact = s

            val contactTextViewAlgin = activity.findViewById<IconFontTextView>(R.id.contact_info_required_alert)
            val contactSelectAlgin = activity.findViewById<TextView>(R.id.contact_info_required_alerttext)

            if (s.length == 0) {
                contactTextViewAlgin.setTextColor(activity.resources.getColor(R.color.pastel_red))
                contactSelectAlgin.setTextColor(activity.resources.getColor(R.color.pastel_red))
            } else {
                contactTextViewAlgin.setTextColor(activity.resources.getColor(R.color.pastel_gray))
                contactSelectAlgin.setTextColor(activity.resources.getColor(R.color.pastel_gray))
            }

            activity.updateSubmitButton()
        }
    }

    private class TitleBackListener(private val activity: FeedbackActivity)
        : View.OnClickListener {
        /**
         * Finishes the activity directly, without the submitting check that onBackPressed applies.
         */
        override fun onClick(p0: View?) {
            activity.finish()
        }
    }

    private class CommonQuestionClickListener(private val activity: FeedbackActivity)
        : View.OnClickListener {
        override fun onClick(p0: View?) {
            activity.showCategoryDialog()
        }
    }

    private class ImTypeClickListener(private val activity: FeedbackActivity)
        : View.OnClickListener {
        override fun onClick(p0: View?) {
            activity.showContactDialog()
        }
    }

    private class CategoryAnswerListener(private val activity: FeedbackActivity,
                                         private val comboTitles: Array<String>,
                                         private val comboTexts: Array<String>)
        : QuestionDialog.OnAnswerListener {

        /**
         * Stores the chosen index, which submitFeedback maps to a name through categories.
         */
        override fun onAnswerSelected(i: Int) {
            activity.selectedCategory = i
        }
    }

    /**
     * Listen to contact selection change
     */
    private class ContactAnswerListener(private val activity: FeedbackActivity) : QuestionDialog.OnAnswerListener {

        /**
         * Stores the chosen index, which the next showContactDialog call uses as the preselected
         * row.
         */
        override fun onAnswerSelected(i: Int) {
            activity.selectedContact = i
        }
    }
}
