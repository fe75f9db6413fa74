/*
 * Shows the video preview and an instruction alert on creation. The snapshot button opens the
 * bitmap marking screen and finishes this one, so going back skips the preview.
 */
package com.ixtabex.app.flow.settings.pixelcorrection

import android.os.Bundle
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity2
import com.ixtabex.app.util.AlertHelper

class PixelCorrectionPreviewActivity : BaseActivity2() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setLayout(R.layout.activity_video_preview)
    AlertHelper.showAlert(this, R.string.PixelCorrection_Instruction_Title, R.string.PixelCorrection_Instruction_Message)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    handleWindowFocus(hasFocus)
  }

  @OnClick(R.id.make_snapshot)
  fun onMakeSnapshot() {
    openActivity(PixelCorrectionBitmapActivity::class.java)
    finish()
  }
}
