/*
 * Stand-in for the Baidu Mobads SDK (an ad service that can't be had here): only what the app calls.
 */
package com.baidu.mobad.feeds

class RequestParameters private constructor(val downloadAppConfirmPolicy: Int) {

    class Builder {
        private var downloadAppConfirmPolicy = 0

        fun downloadAppConfirmPolicy(policy: Int): Builder {
            downloadAppConfirmPolicy = policy
            return this
        }

        fun build() = RequestParameters(downloadAppConfirmPolicy)
    }
}
