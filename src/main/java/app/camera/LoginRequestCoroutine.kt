package app.camera

import com.welrinix.camera.network.RoliRepository
import com.welrinix.camera.network.model.auth.AuthRequest

/** Sends an account login request; yields the response, or null when the call fails. */
internal class LoginRequestCoroutine(
    private val username: String,
    private val password: String,
    private val caseIndex: Int,
) {

    /**
     * Exceptions from auth become null, so callers handle a thrown error like a missing response.
     */
    suspend operator fun invoke(): Any? = runCatching {
        RoliRepository.auth(AuthRequest("account", username, password))
    }.getOrNull()
}
