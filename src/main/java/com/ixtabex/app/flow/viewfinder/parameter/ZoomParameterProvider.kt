/*
 * Builds a device's parameter list and action list from its SKU and firmware version.
 * parametersFor looks up a scale factor for the SKU, then picks a builder by which SkuCatalog list
 * holds the SKU. Each builder combines ParameterFactory helpers with local builders. Their zoom
 * ranges, colour sets and marker types vary with SkuCatalog predicates and with the firmware code
 * or major version. actionsFor chooses actions with its own branch order, and every parameter and
 * action created here sends commands through the single shared commandPoster.
 */
package com.ixtabex.app.flow.viewfinder.parameter

import android.content.Context
import com.ixtabex.app.R
import com.ixtabex.app.flow.device.api2.model.SoftVersion
import com.ixtabex.app.flow.viewfinder.action.Action
import com.ixtabex.app.flow.viewfinder.action.DisplayOffAction
import com.ixtabex.app.flow.viewfinder.action.SharpnessAction
import com.ixtabex.app.flow.viewfinder.action.ShutterAction
import com.ixtabex.app.flow.viewfinder.command.CommandSender
import com.ixtabex.app.flow.viewfinder.command.CommandTemplate

/**
 * Factory creating device parameters and their ui
 */
class ZoomParameterProvider(private val commandPoster: CommandSender) : ParameterFactory(commandPoster) {

  /**
   * Creates list of parameters for sku and firmware version
   * @param sku device sku
   * @param softVersion firmware version
   * @param context context for localized strings
   */
  fun parametersFor(sku: String, softVersion: SoftVersion, context: Context): List<BaseParameter2> {
    // Looked up before branching, so it is computed even for SKUs that end in an empty list.
    val scale = SkuFactorTable.getFactorForSku(sku)
    // The first matching branch wins, so a sku listed in two catalogs gets the earlier list.
    // Unknown skus get no parameters.
    return when (sku) {
      in SkuCatalog.skus77411 -> buildSimpleList(sku, scale, softVersion)
      in SkuCatalog.skus77391 -> pipParameters(sku, scale, softVersion)

      in SkuCatalog.skus76360 -> buildExtendedList(context, scale)
      in SkuCatalog.skus76514 ->
        buildFullList(context, sku, scale, softVersion)
      in SkuCatalog.skus77441 ->
        buildStandardList(sku, scale, softVersion)

      in SkuCatalog.skus78161 ->
        buildExtendedList(context, scale)

      in SkuCatalog.skus26381,
      in SkuCatalog.skus26391 -> buildTimerList(scale, context)

      in SkuCatalog.skus78093 -> buildMinimalList(scale)

      in SkuCatalog.skus78101 -> buildBasicList()

      in SkuCatalog.skus76500 -> buildAdvancedList(sku, scale, softVersion, context)

      SkuCatalog.SKU_ANDROID_TAB -> buildFullList(context, sku, scale, softVersion)

      else -> emptyList()
    }
  }

  /**
   * Creates list of actions for UI for sku and firmware version
   * @param sku device sku
   * @param softVersion device firmware version
   * @param context context for localized strings
   */
  fun actionsFor(sku: String, softVersion: SoftVersion, context: Context): List<Action> {
    // Branch order decides overlaps: the four groups in the first branch get only display-off, and
    // combinedSkus is tested before skus78161. SKUs in skus76360 match no branch and get no
    // actions.
    return when (sku) {

      in SkuCatalog.skus78093, in SkuCatalog.skus26391, in SkuCatalog.skus26381, in SkuCatalog.skus78101 -> buildActions()

      in SkuCatalog.combinedSkus -> buildActionList(hasShutter = true, hasSharpness = false)

      in SkuCatalog.skus78161 -> listOf(ShutterAction(commandPoster))

      SkuCatalog.SKU_ANDROID_TAB -> listOf(DisplayOffAction(commandPoster))
      else -> emptyList()
    }
  }

  /**
   * Build list of viewfinder actions
   */

  private fun buildActions(): List<Action> {
    // A single display-off action, shared by four SKU groups in actionsFor.
    return listOf(
        DisplayOffAction(commandPoster)
        )
  }



  /**
   * Build marker color parameter
   */
  private fun buildMarkerColorParameter(): EnumParameter {
    val values = listOf(
        MarkerColorValues.whiteBlack(0),
        MarkerColorValues.blackWhite(1),
        MarkerColorValues.white(2),
        MarkerColorValues.black(3)
    )
    // Builds the EnumParameter directly with a ReticleColor command template instead of going
    // through makeMarkerColor.
    return EnumParameter(R.string.Viewfinder_Parameters_MarkerColor, R.drawable.ic_visor_parameter_marker_color_vector_proxy, values, commandHelper = CommandTemplate("ReticleColor"), commandPoster = commandPoster)
  }

  private fun buildSharpnessParameter(): EnumParameter {
    // Five colour schemas indexed 0 to 4, used by buildExtendedList.
    return makeColorSchema(listOf(
        ColorSchemaValues.hotWhite(0),
        ColorSchemaValues.hotBlack(1),
        ColorSchemaValues.redMonochrome(2),
        ColorSchemaValues.ultramarine(3),
        ColorSchemaValues.sepia(4)
    ))
  }

  private fun buildSpotColorParameter(): EnumParameter {
    // Marker colours for the extended list, indexed 0 to 3, with red and green in place of the
    // two-tone modes.
    return makeMarkerColor(listOf(
        MarkerColorValues.white(0),
        MarkerColorValues.black(1),
        MarkerColorValues.red(2),
        MarkerColorValues.green(3)
    ))
  }

  private fun buildBasicList(): List<BaseParameter2> {
    return listOf(
        makeBrightness(),
        makeDefaultIr(),
        makeContrast()
    )
  }

  private fun buildShortParameter(): EnumParameter {

    // Two-schema variant used by the advanced and full lists.
    return makeColorSchema(listOf(
        ColorSchemaValues.hotWhite(0),
        ColorSchemaValues.hotBlack(1)
    ))
  }

  private fun buildWideParameter(): EnumParameter {
    // Eight-schema variant used by the PiP, standard and simple lists.
    return makeColorSchema(listOf(
        ColorSchemaValues.hotWhite(0),
        ColorSchemaValues.hotBlack(1),
        ColorSchemaValues.hotRed(2),
        ColorSchemaValues.redMonochrome(3),
        ColorSchemaValues.rainbow(4),
        ColorSchemaValues.ultramarine(5),
        ColorSchemaValues.violet(6),
        ColorSchemaValues.sepia(7)
    ))
  }

  private fun buildPipZoom(sku: String, version: SoftVersion, scale: Float): BaseParameter2 {
    val f: Int
    val t: IntArray
    val pipSteps: IntArray
    // Example: firmware code 3000 gives the range 1000..8000 marked at 2000 and 4000, plus a PiP
    // range 2000..8000 marked at 4000. Code 3028 with SKU 77391 gives 1000..4000 marked at 2000
    // and an unmarked PiP range 2000..4000.
    if (version.code < 3028 || !SkuCatalog.isSpecialSku(sku)) {
      f = 8000
      t = intArrayOf(2000, 4000)
      pipSteps = intArrayOf(4000)
    } else {
      f = 4000
      t = intArrayOf(2000)
      pipSteps = intArrayOf()
    }
    // Both ranges share the same maximum and a step of 100; only the minimum and the marks differ.
    return PipZoomParameter(ZoomRange(1000, f, 100, t),
        scale,
        ZoomRange(2000, f, 100, pipSteps),
        commandPoster
    )

  }

  private fun buildSimpleZoom(scale: Float): BaseParameter2 {
    // Fixed to the shorter range regardless of SKU or firmware, the same shape as the special-SKU
    // case of buildZoomForSku.
    return PipZoomParameter(ZoomRange(1000, 4000, 100, intArrayOf(2000)),
        scale,
        ZoomRange(2000, 4000, 100, intArrayOf()),
        commandPoster
    )
  }

  private fun buildZoomParameter(sku: String, scale: Float): BaseParameter2 {
    val n: Int
    val e: IntArray
    val f: IntArray
    // Same two shapes as buildZoomForSku but selected by isTripleSku: 76514 gets a maximum of
    // 4000, while 76517 gets 8000.
    if (SkuCatalog.isTripleSku(sku)) {
      n = 4000
      e = intArrayOf(2000)
      f = intArrayOf()
    } else {
      n = 8000
      e = intArrayOf(2000, 4000)
      f = intArrayOf(4000)
    }
    return PipZoomParameter(ZoomRange(1000, n, 100, e),
        scale,
        ZoomRange(2000, n, 100, f),
        commandPoster
    )

  }

  /**
   * Build marker parameter for provided device sku
   */
  private fun buildMarkerParameter(sku: String, version: SoftVersion): BaseParameter2 {
    val values = mutableListOf<ParameterValue>()
    // Firmware code below 203060 always gives only white and black, whatever the SKU; the multi
    // and dual branches add the same four values.
    if (version.code < 203060) {
      values.addAll(listOf(MarkerColorValues.white(0), MarkerColorValues.black(1)))
    } else
      if (SkuCatalog.isMultiSku(sku)) {
        values.addAll(listOf(
                MarkerColorValues.whiteBlack(0),
                MarkerColorValues.blackWhite(1),
                MarkerColorValues.white(2), MarkerColorValues.black(3)
                             )
                     )
      } else if (SkuCatalog.isDualSku(sku)) {
        values.addAll(listOf(
                MarkerColorValues.whiteBlack(0),
                MarkerColorValues.blackWhite(1),
                MarkerColorValues.white(2), MarkerColorValues.black(3)
                             ))
      } else {
        values.addAll(listOf(
                MarkerColorValues.white(0),
                MarkerColorValues.black(1)
                             ))
      }
    return makeMarkerColor(values)
  }

  private fun buildZoomForSku(sku: String, scale: Float): BaseParameter2 {
    // Ignores firmware, unlike buildPipZoom, so special SKUs such as 77411 always get the 4000
    // maximum.
    return if (SkuCatalog.isSpecialSku(sku)) {
      PipZoomParameter(ZoomRange(1000, 4000, 100, intArrayOf(2000)),
          scale,
          ZoomRange(2000, 4000, 100, intArrayOf()),
          commandPoster
      )
    } else {
      PipZoomParameter(ZoomRange(1000, 8000, 100, intArrayOf(2000, 4000)),
          scale,
          ZoomRange(2000, 8000, 100, intArrayOf(4000)),
          commandPoster
      )
    }
  }

  private fun pipParameters(sku: String, scale: Float,  version: SoftVersion): List<BaseParameter2> {
    val pipZoomParameter = buildPipZoom(sku, version, scale)
    // Same composition as buildStandardList; the work mode options depend on whether the firmware
    // major version is at least 4.
    return listOf(
        makeBrightness(),
        pipZoomParameter,
        makeContrast(),
        makeWorkMode(getOptions(version.major >= 4)),
        buildWideParameter()
    )
  }

  /**
   * Build standard list of parameters
   */
  private fun buildStandardList(sku: String, scale: Float, version: SoftVersion): List<BaseParameter2> {
    val pipZoomParameter = buildPipZoom(sku, version, scale)
    return listOf(
        makeBrightness(),
        pipZoomParameter,
        makeContrast(),
        makeWorkMode(getOptions(version.major >= 4)),
        buildWideParameter()
    )
  }

  /**
   * Build extended parameters list
   */
  private fun buildExtendedList(context: Context, scale: Float): List<BaseParameter2> {

    // Combines the default IR and ranged IR parameters with the fixed simple zoom and takes marker
    // type 12 from resources.
    return listOf(
        makeBrightness(),
        makeDefaultIr(),
        buildSimpleZoom(scale),
        makeContrast(),
        buildSharpnessParameter(),
        makeMarkerTypeFromResources(context, 12),
        buildSpotColorParameter(),
        makeIrRanged(),
        makeDistance())
  }

  /**
   * Build extra parameters list
   */
  private fun buildAdvancedList(sku: String, scale: Float, version: SoftVersion, context: Context): List<BaseParameter2> {
    val first = listOf(
        makeBrightness(),
        buildPipZoom(sku, version, scale),
        makeContrast(),
        makeWorkMode(getOptions(version.major >= 4)),
        buildShortParameter())
    // Firmware code 101042 or higher on a dual or multi SKU gives marker type 13, and codes 3028
    // through 101041 give type 12 for any SKU. Anything else, including 101042 or higher on other
    // SKUs, adds no marker type.
    val second2: List<BaseParameter2> = if (version.code >= 101042 && (SkuCatalog.isDualSku(sku) or SkuCatalog.isMultiSku(sku))){
      listOf(makeMarkerTypeFromResources(context, 13))
    }
    else if(version.code in 3028..101041){
      listOf(makeMarkerTypeFromResources(context, 12))
    }else{
      emptyList()
    }
    // Marker colour, ranged IR and distance always follow, so the result has eight or nine
    // parameters.
    val second = second2 + listOf( buildMarkerParameter(sku, version)) + listOf( makeIrRanged()) + listOf( makeDistance())
    return first + second
  }

  private fun buildFullList(context: Context, sku: String, scale: Float, version: SoftVersion): List<BaseParameter2> {
    // Zoom comes from buildZoomParameter, so only triple SKUs get the 4000 maximum; the marker
    // type is always 13.
    return listOf(
        makeBrightness(),
        buildZoomParameter(sku, scale),
        makeContrast(),
        makeWorkMode(getOptions(version.major >= 4)),
        buildShortParameter(),
        buildMarkerColorParameter(),
        makeIrRanged(),
        makeMarkerTypeFromResources(context, 13),
        makeDistance())
  }

  private fun buildMinimalList(scale: Float): List<BaseParameter2> {
    return listOf(
        makeBrightness(),
        makeDefaultIr(),
        makeZoom(scale)
    )
  }

  private fun buildTimerList(scale: Float, context: Context): List<BaseParameter2> {
    return listOf(
        makeBrightness(),
        buildDelayParameter(),
        makeZoom(scale)
    )
  }

  private fun buildSimpleList(sku: String, scale: Float, version: SoftVersion): List<BaseParameter2> {
    return listOf(
        makeBrightness(),
        buildZoomForSku(sku, scale),
        makeContrast(),
        makeWorkMode(getOptions(version.major >= 4)),
        buildWideParameter()
    )
  }

  private fun buildDelayParameter(): BaseParameter2 {
    // Reuses the ranged IR factory with explicit arguments 0, 3000 and 300 instead of the
    // argument-free call used elsewhere.
    return makeIrRanged(0, 3000, 300)
  }

  private fun buildActionList(hasShutter: Boolean, hasSharpness: Boolean): List<Action> {
    // Shutter is added before sharpness, and with both flags false the list is empty.
    val actions = mutableListOf<Action>()
    if (hasShutter) {
      actions.add(ShutterAction(commandPoster))
    }
    if (hasSharpness) {
      actions.add(SharpnessAction(commandPoster))
    }
    return actions
  }


}
