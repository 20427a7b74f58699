/*
 * Stores the user's login data in a private SharedPreferences file named "User", and stores the
 * own profile there as JSON under one key. UserRepo's properties read and write these key
 * constants, so renaming a key strands values saved under the old name.
 */
package com.jalderio.autobetting.persistent

import android.app.Activity
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jalderio.autobetting.model.UserInfo
import com.jalderio.autobetting.ui.AutoBettingApplication

class UserPreference {
    companion object {
        /**
         * Opened on first access, which uses AutoBettingApplication.instance at that moment.
         */
        val instance: SharedPreferences by lazy {
            (AutoBettingApplication.instance.getSharedPreferences(
                "User",
                Activity.MODE_PRIVATE
            ))
        }
        const val TOKEN_KEY: String = "TOKEN_KEY"

        //firebase_token
        const val FIREBASE_TOKEN: String = "FIREBASE_TOKEN"
        const val ACCOUNT: String = "ACCOUNT"
        const val PASSWORD: String = "PASSWORD"
        const val REMEMBERPASS: String = "isRememberPass"
        const val KEEPLOGGED: String = "KeepLogged"
        private const val USER_KEY: String = "USER_KEY"
        fun saveOwnProfile(ownProfile: UserInfo) {
            instance
                .edit().putString(USER_KEY, Gson().toJson(ownProfile)).apply()
        }

        /**
         * Reads back the JSON written by saveOwnProfile, using an empty string when nothing is
         * stored.
         */
        fun getOwnProfile(): UserInfo {
            return Gson().fromJson(
                instance.getString(USER_KEY, ""),
                UserInfo::class.java
            )
        }
    }

}
