/*
 * Drives the account, session, order and settings flows under Robolectric. Each test starts the
 * app through AppHost.start and then clicks real views of the settings screen, its popups and the
 * account page. The helpers sign in through RoliRepository.auth against the in-process RoliServer,
 * open settings through the more-button menu, and wait with AppHost.runUntil, which idles the main
 * looper while background work finishes. The server instance is the state the tests share: a test
 * expires a token or marks an order paid on it, then checks how the app reacts when a screen
 * opens. Toasts are read back from the latest toast's text view.
 */
package com.welrinix.camera.jobs

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import cdp.platform.core.socials.SocialsPlatform
import com.welrinix.camera.MainActivity
import com.welrinix.camera.R
import com.welrinix.camera.album.RoliSystemAlbumPickerActivity
import com.welrinix.camera.jobs.AppHost.app
import com.welrinix.camera.jobs.AppHost.next
import com.welrinix.camera.jobs.AppHost.runUntil
import com.welrinix.camera.network.RoliRepository
import com.welrinix.camera.network.model.auth.AuthRequest
import com.welrinix.camera.network.model.goods.MembershipGoods
import com.welrinix.camera.network.model.order.PayRequest
import com.welrinix.camera.pop.BasePopup
import com.welrinix.camera.pop.RoliSubscribePopup
import com.welrinix.camera.server.RoliServer
import com.welrinix.camera.settings.RoliSettingsActivity
import com.welrinix.camera.settings.RoliUserInfoActivity
import com.welrinix.camera.user.RoliSubscriptionSync
import com.welrinix.camera.user.UserManager
import com.welrinix.camera.util.CacheManager
import com.welrinix.camera.web.WebViewActivity
import config.AppConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import util.SettingsStore

/**
 * Jobs J1–J6 and J30–J39 of ../shared/notes/jobs.md, each from the app's start (AppHost); J2 is
 * LaunchActivityTest's, J33 RoliUserInfoActivityTest's, J38 RoliSettingsActivityTest's.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Tests use this server instance to expire a token or mark an order paid, which changes what
     * the app sees on its next request.
     */
    private val server = RoliServer.shared

    /** Signs in as the account login does; the session and profile are stored. */
    private fun signIn(account: String) = assertTrue(
        runBlocking { RoliRepository.auth(AuthRequest("account", account, account + "1234")) }.isSuccess,
    )

    /**
     * Takes the text of the most recent toast from its view's R.id.text. It is null when no toast
     * was shown, so comparing it with an expected string fails the assertion rather than throwing.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text)?.text?.toString()

    /**
     * Looks up a view by id inside the popup window's content view.
     */
    private fun BasePopup.view(id: Int): View = popupWindow.contentView.findViewById(id)

    /**
     * Opens settings as a user does: the more button shows the main screen's popup menu, and its
     * settings item starts RoliSettingsActivity. next then builds and resumes the activity that
     * was started.
     */
    private fun openSettings(main: MainActivity): RoliSettingsActivity {
        main.binding.moreButton.performClick()
        // The !! fails the test here if the more button left no popup window.
        main.popupWindow!!.contentView.findViewById<View>(R.id.settingsItem).performClick()
        return next(main)
    }

    /**
     * Signs in before settings opens, so the settings screen starts with a stored session. Its
     * user row then leads to the account page.
     */
    private fun openUserInfo(account: String): RoliUserInfoActivity {
        val main = AppHost.start()
        signIn(account)
        // apply clicks the user row and passes the same settings activity on, so next builds the
        // activity that settings started last.
        openSettings(main).apply { binding.userRow.performClick() }.let { return next(it) }
    }

    /** Settings' member card opens the subscription sheet; returns it with the server's goods in. */
    private fun openSheet(account: String): RoliSubscribePopup {
        // Each sheet comes from a fresh app start and sign-in, so no selection is carried over
        // from an earlier test.
        val main = AppHost.start()
        signIn(account)
        val settings = openSettings(main)
        settings.binding.proCard.performClick()
        // The member-card click above fills settings.vipDialog. The goods load in the background,
        // so the wait ends once the server's two goods rows are shown.
        return settings.vipDialog!!.also { sheet -> assertTrue(runUntil { sheet.goodsRows.size == 2 }) }
    }

    /**
     * Maps each pay-way chip's label text to the chip view and skips children that have no label.
     * toMap keeps the chips in view order, and a repeated label keeps only the last chip.
     */
    private fun payWayChips(sheet: RoliSubscribePopup) = (sheet.view(R.id.payWaysContainer) as ViewGroup).children
        .mapNotNull { chip -> chip.findViewById<TextView>(R.id.payWayLabelText)?.let { it.text.toString() to chip } }.toMap()

    @Test
    fun j1AFreshStartSendsNothingAStartWithConsentBootsTheSdksAndChecksTheSession() {
        assertFalse(AppConfig.enabled)
        AppHost.start()
        // Waits until the first start, with consent, has stored an effect list in SettingsStore.
        runUntil { SettingsStore.mmkv.decodeString("effect_list", null) != null }
        signIn("demo")
        val token = UserManager.token()!!
        // The session is expired on the server and the stored effect list is removed. The second
        // start can then pass only by refreshing the token and writing the list again.
        server.expire(token)
        SettingsStore.mmkv.remove("effect_list")

        app.onCreate() // the process starts again, the consent stored
        // Both conditions must hold together. A different token shows the session check refreshed
        // it, and a new effect list shows the stored consent let the start run again without the
        // launcher.
        assertTrue(runUntil { UserManager.token() != token && SettingsStore.mmkv.decodeString("effect_list", null) != null })
        assertTrue(UserManager.isLoggedIn())
    }

    @Test
    fun j3TheRemoteConfigFillsTheEffectRow() {
        val main = AppHost.start()
        // The labels come from the server's remote config, so the wait covers that fetch, and the
        // order must match exactly.
        assertTrue(runUntil { main.binding.cameraPickerPanel.effectPicker.options.map { it.label } == listOf("漏光", "柔光", "鱼眼", "闪光") })
    }

    @Test
    fun j4AnExpiredSessionIsRefreshedWhenAScreenOpens() {
        val main = AppHost.start()
        signIn("demo")
        val token = UserManager.token()!!
        // With the token expired on the server, opening settings is what triggers the refresh. The
        // test passes once a different token is held and the user row is still visible.
        server.expire(token)
        val settings = openSettings(main)
        assertTrue(runUntil { UserManager.token() != token && settings.binding.userRow.isVisible })
    }

    @Test
    fun j5APaidOrderLeftPendingIsConfirmedWhenAScreenOpens() {
        val main = AppHost.start()
        signIn("payer")
        // an order placed as the sheet places it; the app went away before the pay result came back
        val goods = runBlocking { RoliRepository.membershipGoods() }.data!!.first()
        val tradeNo = runBlocking { RoliRepository.pay(PayRequest("wechat", goods.goodsId!!)) }.data!!.tradeNo!!
        // The trade number is cached on the device as pending and then marked paid on the server.
        // Only the app's check when a screen opens can clear it.
        RoliSubscriptionSync.cachePendingOrder(tradeNo, goods)
        server.markPaid(tradeNo)

        val settings = openSettings(main)
        // Success is seen twice: the pending-order cache is emptied, and the pro button switches
        // to the renew text.
        assertTrue(runUntil { CacheManager.getString("roli_pending_subscription_order").isNullOrEmpty() })
        assertTrue(runUntil { settings.binding.proActionButton.text == settings.getString(R.string.settings_renew_vip) })
    }

    @Test
    fun j6AfterTheFirstDenialADenialLeadsToTheSystemSettings() {
        val main = AppHost.start()
        // Taps import, builds the picker, waits for its permission request and answers it with a
        // denial, then returns that picker.
        fun denyInPicker(): RoliSystemAlbumPickerActivity {
            main.binding.importButton.performClick()
            val picker = next<RoliSystemAlbumPickerActivity>(main)
            assertTrue(runUntil { shadowOf(picker).lastRequestedPermission != null })
            val request = shadowOf(picker).lastRequestedPermission
            picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            return picker
        }
        val first = denyInPicker()
        // After the first denial the picker only finishes, and no dialog is shown.
        assertTrue(runUntil { first.isFinishing })
        assertNull(ShadowDialog.getLatestDialog())

        val picker = denyInPicker()
        // The second denial shows a dialog instead, and its okay button finishes the picker and
        // starts the app details settings for a result.
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okay).performClick()
        assertTrue(runUntil { picker.isFinishing })
        val settings = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals(1025, settings.requestCode)
    }

    @Test
    fun j30WeChatLoginAsksForTheAgreementThenFailsAsTheSdkAnswersWithoutWeChat() {
        val settings = openSettings(AppHost.start())
        // Tapping the WeChat login button before ticking the agreement only toasts the privacy
        // requirement. Once the box is ticked the login reaches the SDK, which answers with a
        // failure here, so the user stays signed out.
        settings.binding.loginButton.performClick()
        val sheet = settings.loginDialog!!
        sheet.view(R.id.wechatLoginButton).performClick()
        assertEquals(settings.getString(R.string.login_privacy_required), toast())
        (sheet.view(R.id.loginAgreementCheck) as CheckBox).isChecked = true
        sheet.view(R.id.wechatLoginButton).performClick()
        assertTrue(runUntil { toast() == "授权失败" })
        assertFalse(UserManager.isLoggedIn())
    }

    @Test
    fun j31AccountLoginFromSettingsSignsInAndShowsTheUser() {
        val settings = openSettings(AppHost.start())
        settings.binding.loginButton.performClick()
        settings.loginDialog!!.view(R.id.accountLoginEntry).performClick()
        // The account entry opens a form held in settings.tipDialog. The credentials follow the
        // same rule as signIn: the password is the account name plus 1234.
        val form = settings.tipDialog!!.popupWindow.contentView
        form.findViewById<EditText>(R.id.accountInput).setText("demo")
        form.findViewById<EditText>(R.id.passwordInput).setText("demo1234")
        form.findViewById<CheckBox>(R.id.accountLoginAgreementCheck).isChecked = true
        form.findViewById<View>(R.id.accountLoginButton).performClick()
        // Success shows as the login toast, after which the user row is visible with the server's
        // display name for demo.
        assertTrue(runUntil { toast() == settings.getString(R.string.settings_login_success) })
        assertTrue(settings.binding.userRow.isVisible)
        assertEquals("Demo", settings.binding.userNameText.text.toString())
    }

    @Test
    fun j32TheUserRowOpensTheAccountPageWhoseIdRowCopiesTheId() {
        // The id comes from the profile stored at sign-in. Tapping its row copies the id and
        // confirms with a toast.
        val info = openUserInfo("demo")
        assertEquals("u1001", info.binding.userIdText.text.toString())
        info.binding.userIdRow.performClick()
        assertEquals(info.getString(R.string.user_info_id_copied), toast())
    }

    @Test
    fun j34DeletionAsksFirstThenEndsTheAccount() {
        val info = openUserInfo("closer")
        // Opens the deletion dialog from the account page, waits until a dialog is showing, then
        // taps the given button in it.
        fun answer(button: Int) {
            info.binding.destroyAccountRow.performClick()
            assertTrue(runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        }
        answer(R.id.cancelButton)
        // Cancel only closes the dialog, so the user stays signed in.
        runUntil { false == ShadowDialog.getLatestDialog().isShowing }
        assertTrue(UserManager.isLoggedIn())
        // Confirm ends the account: the page finishes, the session is cleared, and the server
        // refuses a new sign-in with the same credentials.
        answer(R.id.confirmButton)
        assertTrue(runUntil { info.isFinishing })
        assertFalse(UserManager.isLoggedIn())
        assertFalse(runBlocking { RoliRepository.auth(AuthRequest("account", "closer", "closer1234")) }.isSuccess)
    }

    @Test
    fun j35TheMemberCardOpensTheSheetWithTheServersGoodsTheSecondPickedAndWeChatPreferred() {
        val sheet = openSheet("shopper")
        assertEquals(listOf("月度会员", "年度会员"), sheet.goodsRows.map { it.binding.goodsTitleText.text.toString() })
        // The second goods row, whose goods id is vip_year, is preselected. Of the two pay chips,
        // the WeChat one is selected.
        assertEquals("vip_year", sheet.selectedGoods!!.goodsId)
        assertEquals(listOf("微信", "支付宝"), payWayChips(sheet).keys.toList())
        assertEquals(SocialsPlatform.Wechat, sheet.selectedPayWay!!.platform)
    }

    @Test
    fun theSheetReadsPayWaysAsPayWayResolverDoesOnePerPlatformAndPrefersWeChat() {
        val sheet = openSheet("shopper")
        // Five raw pay-way strings go in, and one option per platform comes out, in input order.
        // Each request value is the raw string as written, spaces included. The first Alipay match
        // and the first WeChat match win, the later alipay and wx entries are dropped, and card
        // matches no platform.
        val options = RoliSubscribePopup.payWayOptions(MembershipGoods(payWay = listOf(" 支付宝 ", "card", "i-Weixin", "alipay", "wx")))
        assertEquals(
            listOf(SocialsPlatform.Alipay to " 支付宝 ", SocialsPlatform.Wechat to "i-Weixin"),
            options.map { it.platform to it.requestValue },
        )
        // The second option, WeChat from i-Weixin, reports isSigning as true.
        assertTrue(options[1].isSigning)
        // Rendering these options selects WeChat even though Alipay comes first. Rendering an
        // empty list then clears the selection to null.
        sheet.renderPayWays(options)
        assertEquals(SocialsPlatform.Wechat, sheet.selectedPayWay!!.platform)
        sheet.renderPayWays(emptyList())
        assertNull(sheet.selectedPayWay)
    }

    @Test
    fun j36APurchaseNeedsTheAgreementThenStaysUnpaidAsThePaySdkAnswers() {
        val sheet = openSheet("shopper")
        val unlock = sheet.view(R.id.unlockButton)
        // The agreement row toggles, and one click here makes unlock refuse with the agreement
        // toast, so the sheet opens with the agreement already accepted.
        sheet.view(R.id.subscribeAgreementRow).performClick()
        unlock.performClick()
        assertEquals(sheet.activity.getString(R.string.subscribe_agreement_required), toast())

        sheet.view(R.id.subscribeAgreementRow).performClick()
        // With the agreement back on and Alipay chosen, unlock places an order, and the pay SDK
        // answers it with a failure here. No subscription follows, and no pending order is left in
        // the cache.
        payWayChips(sheet).getValue("支付宝").performClick()
        unlock.performClick()
        assertTrue(runUntil { toast() == "支付失败" })
        assertFalse(UserManager.isSubscribed())
        assertTrue(CacheManager.getString("roli_pending_subscription_order").isNullOrEmpty())
    }

    @Test
    fun j37TheSheetsAgreementLinkOpensTheVipAgreement() {
        val sheet = openSheet("shopper")
        sheet.view(R.id.subscribeAgreementLink).performClick()
        // The link opens WebViewActivity, and that page in turn starts an activity for the
        // agreement address, so the check reads the intent the page started.
        val page = next<WebViewActivity>(sheet.activity)
        assertEquals("https://app-site.example/vip-service-agreement.html", shadowOf(page).nextStartedActivity.dataString)
    }

    @Test
    fun j39SettingsAgreementRowsOpenTheirPagesInTheBrowser() {
        val settings = openSettings(AppHost.start())
        // For both rows, the in-app web page passes its address to the browser with ACTION_VIEW
        // and finishes itself. The name in each pair is the file name of the page.
        for ((row, page) in listOf(settings.binding.privacyRow to "privacy-policy", settings.binding.userAgreementRow to "user-agreement")) {
            row.performClick()
            val web = next<WebViewActivity>(settings)
            val browser = shadowOf(web).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals("https://photo-app.example/$page.html", browser.dataString)
            assertTrue(web.isFinishing)
        }
    }
}
