/*
 * Lets a fragment claim a Back press; returning true consumes it.
 */
package com.ixtabex.app.base;

public interface BackHandler {

    boolean handlesBack();
}
