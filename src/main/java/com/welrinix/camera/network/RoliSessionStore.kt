/*
 * Gives the network layer one object for reading and writing the login session. Every call is
 * forwarded unchanged to UserManager, so network code never touches that storage itself.
 */
package com.welrinix.camera.network

import com.welrinix.camera.network.model.auth.AuthResponse
import com.welrinix.camera.network.model.auth.TokenRefreshResponse
import com.welrinix.camera.network.model.user.UserProfile
import com.welrinix.camera.user.UserManager

/**
 * 网络层会话门面，全部委托给 [UserManager]。
 */
object RoliSessionStore {

    fun token(): String? = UserManager.token()

    fun tokenExpire(): String? = UserManager.tokenExpire()

    fun unionId(): String? = UserManager.unionId()

    fun clear() {
        UserManager.clear()
    }

    /**
     * Takes the full login response, which carries token and tokenExpire on top of the UserProfile
     * fields.
     */
    fun saveAuth(auth: AuthResponse) {
        UserManager.saveAuth(auth)
    }

    fun saveToken(refresh: TokenRefreshResponse) {
        UserManager.saveToken(refresh)
    }

    fun saveUserProfile(profile: UserProfile) {
        UserManager.saveUserProfile(profile)
    }

    fun userProfile(): UserProfile? = UserManager.userProfile()
}
