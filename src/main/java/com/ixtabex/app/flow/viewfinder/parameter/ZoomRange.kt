package com.ixtabex.app.flow.viewfinder.parameter

/**
 * Callers here use minimum 1000 or 2000, maximum 4000 or 8000 and step 100. Segmentation holds
 * points inside the range and may be empty.
 */
class ZoomRange(val minValue: Int, val maxValue: Int, val step: Int, val segmentation: IntArray)
