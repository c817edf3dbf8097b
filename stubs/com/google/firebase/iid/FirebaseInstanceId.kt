// Stand-in for com.google.firebase.iid.FirebaseInstanceId from Firebase (the push-token service,
// which needs Google's servers). Written from its caller (ui/signUp/SignUpActivity.kt) only.
// getInstance() takes no Context, so the token cannot be kept in SharedPreferences: it is a random
// UUID made once per process and stays the same for the life of that process. A new process gets
// a new token; the app only sends it to the server at sign-up.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {

    /**
     * Never null here; nullable like the library's, which gives null before a token is issued.
     */
    val token: String? = UUID.randomUUID().toString()

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId {
            return instance
        }
    }
}
