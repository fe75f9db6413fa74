/*
 * Holds two lookup arrays that map a Param constant's ordinal to a case number: SIGHT_HEIGHT to 1,
 * ZERO_RANGE to 2 and CLICK_VALUE to 3. Any other Param keeps the default 0. The static block
 * fills both arrays with the same entries.
 */
package com.ixtabex.app.flow.ballistic.wizard.rifle;

import com.ixtabex.app.flow.ballistic.model.Param;

// Ordinal lookup tables for switches over Param.
public final class ParamSwitchMap {
    /**
     * Sized to Param.values().length, so any Param ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$yukon$app$flow$ballistic$model$Param = new int[Param.values().length];
    public static final int[] $SwitchMap$com$yukon$app$flow$ballistic$model$Param$;

    static {
        $SwitchMap$com$yukon$app$flow$ballistic$model$Param[Param.SIGHT_HEIGHT.ordinal()] = 1;
        $SwitchMap$com$yukon$app$flow$ballistic$model$Param[Param.ZERO_RANGE.ordinal()] = 2;
        $SwitchMap$com$yukon$app$flow$ballistic$model$Param[Param.CLICK_VALUE.ordinal()] = 3;
        // Created inside the static block because the field is final and declared without an
        // initializer.
        $SwitchMap$com$yukon$app$flow$ballistic$model$Param$ = new int[Param.values().length];
        $SwitchMap$com$yukon$app$flow$ballistic$model$Param$[Param.SIGHT_HEIGHT.ordinal()] = 1;
        $SwitchMap$com$yukon$app$flow$ballistic$model$Param$[Param.ZERO_RANGE.ordinal()] = 2;
        $SwitchMap$com$yukon$app$flow$ballistic$model$Param$[Param.CLICK_VALUE.ordinal()] = 3;
    }
}
