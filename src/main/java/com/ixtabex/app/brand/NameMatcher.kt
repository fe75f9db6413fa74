/*
 * A name predicate; DescriptionRegistry implements it by substring matching against registered
 * names.
 */
package com.ixtabex.app.brand

interface NameMatcher {

    fun matches(name: String): Boolean
}
