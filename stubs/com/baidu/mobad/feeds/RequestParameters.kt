/*
 * Stand-in for the Baidu Mobads SDK (an ad service that can't be had here): only what the app calls.
 * It asks no one to confirm downloads, so the policy is taken and left unused.
 */
package com.baidu.mobad.feeds

class RequestParameters private constructor() {

    class Builder {
        fun downloadAppConfirmPolicy(policy: Int) = this

        fun build() = RequestParameters()
    }
}
