/*
 * Resolves a product identifier string to a floating-point multiplier through a single `when` that
 * compares strings for equality. There is no state and no side effect, so the same input always
 * gives the same result. Any string not listed falls through to the default branch.
 */
package com.ixtabex.app.flow.viewfinder.parameter

/**
 * Maps a device SKU to its zoom scale factor. Unknown SKUs map to 1.
 */
class SkuFactorTable {
    /**
     * The class declares no fields or instance members, so the companion is the only entry point
     * and callers use SkuFactorTable.getFactorForSku without creating an instance.
     */
    companion object {
        /**
         * Matching is exact and case-sensitive, so a key with different letter case or surrounding
         * whitespace falls through to the default, as does "76618x" against the listed "76618X".
         * Several keys, such as "78182", return 1.0f explicitly, which is the same value as an
         * unlisted SKU, so a caller cannot tell the two cases apart from the result. Every value
         * in the table lies between 1.0f and 7.0f.
         */
        fun getFactorForSku(sku: String): Float {
            // Branches are tested top to bottom and the first equal key wins. For example, "76384"
            // returns 7.0f, while "76384 " with a trailing space reaches else and returns 1.0f.
            return when(sku) {
                "SM18015" -> 4.5f
                "SM18016" -> 4.5f
                "SM18017" -> 6.0f
                "SM18018" -> 6.0f
                "SM18023" -> 3.5f
                "SM18024" -> 4.5f
                "SM18025" -> 4.5f

                "26381" -> 5.0f
                "26382" -> 5.0f
                "26383" -> 5.0f
                "26384" -> 7.0f
                "26385" -> 7.0f
                "26386" -> 7.0f
                "26391" -> 4.5f
                "26392" -> 4.5f
                "26393" -> 6.0f
                "26394" -> 6.0f

                "28047" -> 6.5f
                "28048" -> 6.5f
                "28061" -> 3.5f
                "28062" -> 4.5f
                "28063" -> 4.5f

                "18056" -> 3.5f

                "76360" -> 3.5f
                "76361" -> 3.6f
                "76362" -> 5.0f
                "76370" -> 3.5f
                "76381" -> 5.0f
                "76383" -> 5.0f
                "76384" -> 7.0f
                "76386" -> 7.0f
                "76391" -> 4.5f
                "76392" -> 4.5f
                "76393" -> 6.0f
                "76394" -> 6.0f
                "76500" -> 2.1f
                "76501" -> 2.1f
                "76502" -> 2.7f
                "76503" -> 2.7f
                "76506" -> 1.2f
                "76507" -> 1.2f
                "76508" -> 1.6f
                "76509" -> 1.6f
                "76510" -> 1.2f
                "76511" -> 1.2f
                "76512" -> 1.5f
                "76513" -> 1.6f
                "76514" -> 1.5f

                "76516" -> 2.1f
                "76517" -> 1.2f
                "76518" -> 2.7f
                "76519" -> 1.6f
                "76522" -> 2.5f
                "76523" -> 3.5f
                "76524" -> 3.3f
                "76525" -> 4.2f
                "76526" -> 5.5f
                "76528" -> 2.0f
                "76529" -> 3.0f
                "76542" -> 1.5f
                "76543" -> 1.9f
                "76558" -> 3.5f
                "76559" -> 2.0f
                "76611" -> 4.5f
                "76617" -> 4.5f
                "76618" -> 4.5f
                "76627" -> 4.5f
                "76628" -> 4.5f
                "76641" -> 4.0f
                "76642" -> 4.0f
                "78062" -> 4.5f
                "78063" -> 4.5f
                "78093" -> 6.5f
                "78161" -> 3.6f
                "78162" -> 5.0f
                "76618X" -> 4.5f
                "78182"-> 1.0f
                "78186"-> 1.0f
                "78192"-> 1.0f
                "78196"-> 1.0f

                "77391" -> 1.6f
                "77392" -> 2.3f
                "77393" -> 2.5f
                "77394" -> 3.1f
                "77395" -> 4.1f
                "77396" -> 3.5f
                "77397" -> 4.5f
                "77398" -> 3.1f
                "77399" -> 4.1f
                "77402" -> 2.5f
                "77403" -> 1.4f
                "77404" -> 1.9f
                "77405" -> 2.5f
                "77408" -> 1.9f
                "77409" -> 2.5f
                "77410" -> 2.5f
                "77411" -> 3.1f
                "77412" -> 4.1f
                "77413" -> 1.9f
                "77414" -> 2.5f
                "77415" -> 3.1f
                "77416" -> 4.1f
                "77417" -> 1.9f
                "77418" -> 2.5f

                "77420" -> 3.2f
                "77421" -> 4.1f
                "77422" -> 5.5f
                "77423" -> 4.5f
                "77437" -> 4.1f
                "77438" -> 5.5f
                "77441" -> 3.1f
                "77442" -> 4.1f
                "77443" -> 1.4f
                "77444" -> 1.9f
                "77445" -> 2.5f
                "77461" -> 2.5f

                "100500" -> 6.5f

                else -> 1.0f

            }
        }


    }
}
