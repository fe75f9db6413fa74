/*
 * A custom LinearLayout that inflates the motion-detection settings layout and links its controls
 * to MotionDetectionPrefs: an activation toggle, an accuracy bar, sound and vibration switches and
 * a sound-volume bar. Most controls are set from stored values before their listeners are
 * attached, and the activation handler ignores a value equal to the stored one, so setup writes
 * nothing back. Checking either the accuracy or the notification toggle unchecks the other,
 * closing its container. The panel starts invisible and is shown or hidden through
 * toggleVisibility and hidePanel.
 */
package com.ixtabex.app.flow.viewfinder.motiondetection

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.ToggleButton

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnCheckedChanged

import com.ixtabex.app.R
import com.ixtabex.app.flow.functions.IconTinter
import com.ixtabex.app.flow.functions.motiondetection.MotionDetectionPrefs
import com.ixtabex.app.view.VerticalSeekBar
import com.ixtabex.motiondetection.MotionDetection

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread

class MotionDetectionPanel(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    @BindView(R.id.verticalSeekBar)
    internal lateinit var accuracySizeBar: VerticalSeekBar

    @BindView(R.id.motionAccuracy)
    internal lateinit var accuracyToggle: ToggleButton

    @BindView(R.id.motionActivation)
    internal lateinit var motionDetectionToggle: ToggleButton

    @BindView(R.id.notificationContainer)
    internal lateinit var notificationContainer: View

    @BindView(R.id.accuracyContainer)
    internal lateinit var accuracyContainer: View

    private val settings = MotionDetectionPrefs(context)

    /**
     * setupControls must run before the lateinit views are touched, since ButterKnife.bind inside
     * it assigns them.
     */
    init {
        visibility = View.INVISIBLE
        setupControls(context)
        motionDetectionToggle.isChecked = settings.isMotionDetectionEnabled()
        IconTinter.tintSeekBar(accuracySizeBar)
    }

    private fun setupControls(context: Context) {
        inflate(context, R.layout.inline_visor_control_left_settings, this)
        ButterKnife.bind(this)

        // The bar spans 0..100. Its value is saved and MotionDetection re-initialised only when
        // the user lifts their finger, not on every step.
        accuracySizeBar.max = 100
        accuracySizeBar.progress = settings.getAccuracy()
        accuracySizeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                settings.setAccuracy(seekBar.progress)
                MotionDetection.init(settings.getAccuracyThreshold())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }
        })

        val sound = findViewById<SwitchCompat>(R.id.swchMdSound)
        sound.isChecked = settings.isSoundEnabled()
        findViewById<SwitchCompat>(R.id.swchMdSound).setOnCheckedChangeListener { _, isChecked ->
            settings.setSoundEnabled(isChecked)
            findViewById<LinearLayout>(R.id
                    .soundVolumeContainer).visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        val vibro = findViewById<SwitchCompat>(R.id.swchMdVibration)
        vibro.isChecked = settings.isVibroEnabled()
        findViewById<SwitchCompat>(R.id.swchMdVibration).setOnCheckedChangeListener { _,
                                                                                    isChecked ->
            settings.setVibroEnabled(isChecked)
        }

        // The switch listener above is not fired for the initial state, so the volume container's
        // visibility is set here from the stored flag.
        findViewById<LinearLayout>(R.id
                .soundVolumeContainer).visibility = if (settings.isSoundEnabled()) View.VISIBLE else View.GONE
        // The stored volume is a fraction scaled to bar units, e.g. 0.35 gives 35. The listener
        // passes the raw progress back on every change, whether or not it came from the user.
        findViewById<AppCompatSeekBar>(R.id.seekbarSoundVolume).progress = (settings.getSoundVolume() * 100.0f).toInt()
        findViewById<AppCompatSeekBar>(R.id.seekbarSoundVolume).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                settings.setSoundVolume(progress)
            }
        })

        // Checking this toggle unchecks motionSoundVibration, whose listener then hides
        // notificationContainer. The handler below mirrors this, so opening one container closes
        // the other.
        findViewById<ToggleButton>(R.id.motionAccuracy).setOnCheckedChangeListener { _, isChecked -> accuracyContainer.visibility = if (isChecked) {
            findViewById<ToggleButton>(R.id.motionSoundVibration).isChecked = false
            View.VISIBLE
        } else View.GONE }
        findViewById<ToggleButton>(R.id.motionSoundVibration).setOnCheckedChangeListener { _, isChecked -> notificationContainer.visibility = if (isChecked) {
            findViewById<ToggleButton>(R.id.motionAccuracy).isChecked = false
            View.VISIBLE
        } else View.GONE }
    }

    @OnCheckedChanged(R.id.motionActivation)
    internal fun onDetectionChecked(isChecked: Boolean) {
        // Equal values are ignored, which also covers the init call that sets the toggle to the
        // stored state. After a real change the toggle is disabled for one second and then
        // re-enabled on the UI thread, so it cannot be flipped again right away.
        if (settings.isMotionDetectionEnabled() != isChecked) {
            settings.setMotionDetectionEnabled(isChecked)
            motionDetectionToggle.isEnabled = false
            doAsync {
                Thread.sleep(1000)
                context?.runOnUiThread { motionDetectionToggle.isEnabled = true }
            }
        }
    }

    /**
     * Unchecking both toggles lets their listeners hide both containers.
     */
    fun hidePanel() {
        visibility = View.INVISIBLE
        accuracyToggle.isChecked = false
        findViewById<ToggleButton>(R.id.motionAccuracy).isChecked = false
        findViewById<ToggleButton>(R.id.motionSoundVibration).isChecked = false
    }

    fun toggleVisibility() {
        // Only INVISIBLE turns into VISIBLE. VISIBLE or GONE resets both toggles and becomes
        // INVISIBLE, so a panel set to GONE elsewhere is made INVISIBLE, not shown.
        visibility = if (visibility == View.INVISIBLE) View.VISIBLE else {
            findViewById<ToggleButton>(R.id.motionAccuracy).isChecked = false
            findViewById<ToggleButton>(R.id.motionSoundVibration).isChecked = false
            View.INVISIBLE
        }
    }
}
