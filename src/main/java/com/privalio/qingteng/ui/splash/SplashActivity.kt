package com.privalio.qingteng.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.privalio.qingteng.R
import com.privalio.qingteng.activity.MainActivity

/**
 * Shows the splash layout for one second, then moves on to the home screen.
 */
class SplashActivity : AppCompatActivity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 被带到前台时直接关闭
        if (0 != intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        // Finishing right after starting MainActivity keeps the splash off the back stack, so Back
        // never returns to it.
        handler.postDelayed({
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()
        }, 1000)
    }

    /** A splash closed within the second opens no home screen. */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
