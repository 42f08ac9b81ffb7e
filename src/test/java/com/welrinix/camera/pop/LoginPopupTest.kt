/*
 * Robolectric test of LoginPopup's account-login checks. The test initialises AppContext, shows
 * the popup in the activity's content view and drives its inputs by id. Each refused submit shows
 * a centred toast whose custom view holds a string resource, and the callback is not called. The
 * checks run in order: account, password, then the agreement tick. Once all pass, the callback
 * receives the trimmed account and the password as typed; its first argument is ignored here.
 */
package com.welrinix.camera.pop

import android.app.Application
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.AppContext
import com.welrinix.camera.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginPopupTest {

    @Test
    fun submitRefusesEmptyAccountEmptyPasswordAndUntickedAgreementThenHandsOnTrimmedAccount() {
        // AppContext is set up with the application before the activity and popup are created.
        AppContext.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val submitted = ArrayList<Pair<String, String>>()
        val popup = LoginPopup(activity) { _, account, password -> submitted.add(account to password) }
        popup.show(activity.findViewById<ViewGroup>(android.R.id.content))
        val root = popup.popupWindow.contentView
        val account = root.requireViewById<EditText>(R.id.accountInput)
        val password = root.requireViewById<EditText>(R.id.passwordInput)
        val agreement = root.requireViewById<CheckBox>(R.id.accountLoginAgreementCheck)

        // Each refusal is a centred toast with the code's own text, and nothing is handed on.
        fun submit(): String {
            root.requireViewById<View>(R.id.accountLoginButton).performClick()
            val toast = ShadowToast.getLatestToast()
            assertEquals(Gravity.CENTER, toast.gravity)
            // The message is read from the R.id.text TextView inside the toast's custom view, not
            // from a plain toast text.
            return toast.view!!.requireViewById<TextView>(R.id.text).text.toString()
        }
        // An account of only spaces is refused just like an empty one.
        account.setText("   ")
        assertEquals(activity.getString(R.string.login_account_required), submit())
        account.setText(" user1 ")
        assertEquals(activity.getString(R.string.login_password_required), submit())
        password.setText("secret")
        // The box is cleared explicitly so that the third check is reached whatever its default
        // state is.
        agreement.isChecked = false
        assertEquals(activity.getString(R.string.login_privacy_required), submit())
        assertTrue(submitted.isEmpty())

        agreement.isChecked = true
        root.requireViewById<View>(R.id.accountLoginButton).performClick()
        // " user1 " arrives as "user1", while the password is handed on untrimmed, exactly as
        // typed.
        assertEquals(listOf("user1" to "secret"), submitted)
    }
}
