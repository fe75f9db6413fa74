/*
 * Maps a stored slider value to the number shown to the user.
 */
package com.ixtabex.app.flow.viewfinder.parameter

interface ValueModifier {
  fun modify(value: Int): Int
}
