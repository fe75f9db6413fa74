/*
 * Runs the marking screen for a captured bitmap. A loader produces the bitmap. When it finishes,
 * the progress view is hidden, the surface and control panel are shown, both views get the same
 * bitmap, and the miniature becomes the surface's frame listener. Button handlers forward to the
 * working surface to zoom or to add and remove markers. After every marker change they refresh the
 * undo button.
 */
package com.ixtabex.app.flow.settings.pixelcorrection

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.view.View
import butterknife.BindView
import butterknife.OnClick
import com.ixtabex.app.R
import com.ixtabex.app.base.BaseActivity2

class PixelCorrectionBitmapActivity : BaseActivity2() {

  @BindView(R.id.working_surface)
  lateinit var workingSurface: WorkingSurfaceView
  @BindView(R.id.miniature)
  lateinit var miniatureView: MiniatureView
  @BindView(R.id.right_panel_controls)
  internal lateinit var rightPanel: View
  @BindView(R.id.undo)
  internal lateinit var undoButton: View
  @BindView(R.id.progress)
  internal lateinit var progressview: View

  /**
   * The bitmap only arrives in onLoadFinished; onLoaderReset does nothing, so the views keep the
   * last bitmap.
   */
  private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Bitmap> {
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Bitmap> {
      return BitmapLoader(this@PixelCorrectionBitmapActivity)
    }

    override fun onLoadFinished(loader: Loader<Bitmap>, data: Bitmap) {
      workingSurface.visibility = View.VISIBLE
      rightPanel.visibility = View.VISIBLE
      progressview.visibility = View.GONE
      workingSurface.setImageBitmap(data)
      miniatureView.setImageBitmap(data)
      // Attached after both setImageBitmap calls, so frame callbacks reach the miniature only once
      // it knows the bitmap size.
      workingSurface.bitmapFrameListener = miniatureView
    }

    override fun onLoaderReset(loader: Loader<Bitmap>) {
    }

  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setLayout(R.layout.activity_pixel_correction)
    // initLoader reuses an existing loader with id 1, so a configuration change does not reload
    // the bitmap.
    supportLoaderManager.initLoader(1, null, loaderCallbacks)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    handleWindowFocus(hasFocus)
  }

  @OnClick(R.id.add)
  fun onAddClick() {
    workingSurface.addMarker()
    updateUndoButton()
  }

  @OnClick(R.id.plus)
  fun onPlusClick() {
    // Each press doubles or halves the current scale; zoomBy keeps the result at 1 or above.
    workingSurface.zoomBy(2f)
  }

  @OnClick(R.id.minus)
  fun onMinusClick() {
    workingSurface.zoomBy(.5f)
  }

  @OnClick(R.id.undo)
  fun onUndo() {
    workingSurface.removeLastMarker()
    updateUndoButton()
  }

  @OnClick(R.id.finish_correction)
  fun onFinishCorrection() {
    finish()
  }

  /**
   * Undo is enabled only while at least one marker exists.
   */
  private fun updateUndoButton() {
    undoButton.isEnabled = workingSurface.markersCount != 0
  }
}
