/*
 * AuthTask throws this when no listed broadcast has a snippet.
 */
package com.ixtabex.app.flow.livestream.youtube.account

class NoBroadcastException : Exception()
