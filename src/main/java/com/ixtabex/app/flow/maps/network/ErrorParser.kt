/*
 * Turns a failed server response into a message string. parseException answers 404 and 504 with
 * fixed strings and hands any other status to getErrorMessage. That method parses the body and
 * returns the text getMessage builds for the first requested field name that matches. An
 * unparsable body, a missing structure or no matching field gives a generic fallback. Two helpers
 * look up a string resource and decide whether a status means logout.
 */
package com.ixtabex.app.flow.maps.network

import android.content.Context
import android.content.res.Resources
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.l

class ErrorParser {
    companion object {
        private const val connectionError: String = "Connection issues"
        private const val serverError: String = "server.error"

        /**
         * For example, status 404 gives "Connection issues" whatever the body says, while 422 with
         * params "email" goes to the JSON lookup.
         */
        fun parseException(statusCode: Int, responseText: String, vararg params: String): String {
            return when (statusCode) {
                404 -> connectionError
                504 -> serverError
                else -> getErrorMessage(responseText, *params)
            }
        }

        fun getErrorMessage(responseText: String, vararg params: String): String {
            try {
                // A body whose top level is not an object fails this cast with ClassCastException,
                // which is caught below.
                val jsonResponseObject: JsonObject = JsonParser()
                        .parse(responseText) as JsonObject

                val errorArray: JsonObject = jsonResponseObject.c("errors").m()

                // Params are tried in order, so when "email" and "password" both match, the email
                // message wins; with no params, the fallback is returned.
                for (field: String in params) {
                    if (errorArray.b(field)) {
                        return getMessage(errorArray.c(field).m())
                    }
                }
            } catch (e: l) {
                println("Error while parse server response $responseText")
                println(e.localizedMessage)
            } catch (e: IllegalStateException) {
                println("Error while parse server response $responseText")
                println(e.localizedMessage)
            } catch (e: NullPointerException) {
                println("Error while parse server response $responseText")
                println(e.localizedMessage)
            } catch (e: ClassCastException) {
                println("Error while parse server response $responseText")
                println(e.localizedMessage)
            }

            return "Some error occurred. Please, try later"
        }

        private fun getMessage(jsonElement: JsonObject): String {
            var result: String = ""
            try {
                val jsonArray: JsonElement = jsonElement.c("errors")

                // Pieces are appended with no separator, so two entries "a" and "b" give "ab".
                jsonArray.n().forEach { result += it.c() }
            } catch (e: NullPointerException) {
                // keep what was collected so far
            }
            return result
        }

        fun getLocalizedRes(context: Context, resId: Int): String? {
            return try {
                // A missing resource id gives null instead of an exception.
                context.resources.getString(resId)
            } catch (e: Resources.NotFoundException) {
                null
            }

        }

        fun isNeedLogout(statusCode: Int): Boolean {
            // Only 401 counts; 403, for example, returns false.
            return statusCode == 401
        }
    }
}
