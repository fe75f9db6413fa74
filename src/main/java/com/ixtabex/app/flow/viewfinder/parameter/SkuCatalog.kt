/*
 * Groups device SKU strings into named lists and membership tests that ZoomParameterProvider uses
 * to choose a device's parameters and actions. The lists may overlap: "76501" is in skus76500 and
 * also passes isSpecialSku and isMultiSku, so callers settle precedence by the order in which they
 * test. The list properties are built once in the companion. The predicate functions build a fresh
 * list on every call, and so does the combinedSkus getter.
 */
package com.ixtabex.app.flow.viewfinder.parameter

class SkuCatalog {
  companion object {
    val skus77391 = listOf("77391", "77392", "77393", "77394", "77395",
        "77403","77404","77405","77398","77399","77408","77409","77402"
    )
    const val SKU_ANDROID_TAB = "100500"
    val skus26391 = listOf("26391",
        "26392",
        "26393",
        "26394",
        "76391",
        "76392",
        "76393",
        "76394",
        "SM18015",
        "SM18016",
        "SM18017",
        "SM18018"
    )
    val skus77411 = listOf("77411",
        "77412",
        "77413",
        "77414",
        "77415",
        "77416",
        "77417",
        "77418",
        "77410",
        "77461"
    )

    val skus76500 = listOf("76500", "76501", "76503", "76505", "76506", "76507", "76508", "76509", "76510", "76511", "76512", "76513")

    val skus76514 = listOf("76514", "76516", "76517", "76518", "76519")

    val skus26381 = listOf(
        "26381", "26382", "26383", "26384", "26385", "26386",
        "76381", "76383", "76384", "76386"
    )
    val skus78161 = listOf("78161", "78162")

    /**
     * Membership switches zoom builders to the 4000 maximum; buildPipZoom does so only when the
     * firmware code is at least 3028.
     */
    fun isSpecialSku(sku: String): Boolean {
      return sku in listOf("77351", "77353", "77355", "76501", "76503", "76511", "76513", "77411", "77412", "77415", "77416", "77361", "77363","77365","77369","77381",
          "77391", "77392", "77393", "77394", "77395"
            )

    }

    val skus76522 = listOf("76522", "76523", "76524", "76525", "76526", "76528", "76529", "76542", "76543")

    val skus78182 = listOf("78182",
        "78186","78192","78196")

    val skus76641 = listOf("76641","76642")

    val skus78093 = listOf("78093",
        "28047",
        "28048",
        "18056",
        "28061",
        "28062",
        "78062",
        "28063",
        "78063",
        "SM18023",
        "SM18024",
        "SM18025")

    /**
     * Dual and multi SKUs both get the four-value marker colour list, and marker type 13 when the
     * firmware code is at least 101042.
     */
    fun isDualSku(sku: String): Boolean {
      return sku in listOf("76507", "76509")
    }

    val skus76558 = listOf("76558",
        "76559")

    val skus77441 = listOf("77441",
        "77442", "77443",
        "77444",
        "77445"
    )
    val skus76360 = listOf("76360", "76370", "76361", "76362")

    val skus77421 = listOf("77421",
        "77422",
        "77437",
        "77438",
        "77420",
        "77423")

    val skus76617_76628 = listOf("76617",
        "76618",
        "76627",
        "76628")
    val skus78101 = listOf(
        "78101",
        "78102",
        "78103",
        "78104",
        "78105",
        "78106",
        "78131",
        "78132",
        "78133",
        "78134",
        "78135",
        "78136",
        "78107",
        "78108",
        "78109",
        "78110",
        "78138"
    )
    fun isMultiSku(sku: String): Boolean {
      return sku in listOf("76501", "76503", "76511", "76512", "76513")

    }

    val skus77396_77397 = listOf("77396","77397")

    /**
     * Triple SKUs get the 1000..4000 zoom range with a single mark at 2000 and no PiP marks.
     */
    fun isTripleSku(sku: String): Boolean {
      return sku in listOf("76514", "76516", "76518")
    }

    /**
     * Skus whose status panel and camera defaults are unsupported. No such sku is known.
     */
    fun excludedSkus(): List<String> = emptyList()

    fun additionalExcludedSkus(): List<String> = emptyList()

    /**
     * Concatenates five lists in this order without removing duplicates; actionsFor uses it to
     * give all these SKUs the shutter action.
     */
    val combinedSkus: List<String>
      get() {
        val skus = mutableListOf<String>()
        skus.addAll(skus77391)
        skus.addAll(skus76500)
        skus.addAll(skus77411)
        skus.addAll(skus76514)
        skus.addAll(skus77441)
        return skus
      }

  }
}
