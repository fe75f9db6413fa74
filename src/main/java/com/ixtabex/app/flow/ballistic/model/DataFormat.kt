/*
 * Lists the number formats, from whole values up to ranges.
 */
package com.ixtabex.app.flow.ballistic.model

enum class DataFormat {
    WHOLE,
    DECIMAL,
    HUNDREDTH,
    THOUSANDTH,
    UNITS,
    RANGE
}
