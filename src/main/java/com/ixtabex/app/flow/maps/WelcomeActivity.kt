/*
 * Shows the first-start welcome screen and sends the user to login or registration, each started
 * for a result. The activity closes once either screen reports success, or when the user picks the
 * skip menu item or the home button. A cancelled login or registration returns here with the
 * welcome screen still open.
 */
package com.ixtabex.app.flow.maps

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity
import com.ixtabex.app.flow.maps.entrance.LoginActivity
import com.ixtabex.app.flow.maps.entrance.RegisterActivity
import com.ixtabex.app.util.extensions.AppComponent

class WelcomeActivity : BaseActivity() {
    /**
     * These request codes let onActivityResult tell which screen returned, so they only need to
     * differ from each other.
     */
    private val registerRequestCode = 101
    private val loginRequestCode = 102

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentLayout(R.layout.activity_maps_welcome)
        AppComponent.from(this).inject()
        title = getString(R.string.GPS_Welcome_FirstStart_Title)
    }

    @OnClick(R.id.btnWelcomeLogin)
    fun onLoginClick() {
        val loginIntent = Intent(this, LoginActivity::class.java)

        startActivityForResult(loginIntent, loginRequestCode)
    }

    @OnClick(R.id.btnWelcomeSignup)
    fun onRegisterClick() {
        val registerIntent = Intent(this, RegisterActivity::class.java)

        startActivityForResult(registerIntent, registerRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches end the same way: only RESULT_OK finishes, so backing out of either screen
        // keeps the welcome screen, and any other request code falls through untouched.
        when (requestCode) {
            registerRequestCode -> if (resultCode == Activity.RESULT_OK) {
                finish()
            }
            loginRequestCode -> if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_skip, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when {
            item?.itemId == R.id.menuSkip || item?.itemId == android.R.id.home -> {
                finish()
                true
            }
            else                                                               -> super.onOptionsItemSelected(item)
        }
    }
}
