/*
 * Turns the status and body of a failed response into one message string. The codes 404 and 504,
 * which executeSafely makes up for network and TLS failures, map to fixed texts. For any other
 * code, the body is read as JSON of the form {"errors": {key: {"errors": [strings]}}}.
 */
package com.ixtabex.app.net

import android.content.Context
import android.content.res.Resources
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

class ErrorParser {
    companion object Parser {
        fun getErrorMessage(responseCode: Int, responseText: String, vararg parseKeys: String): String {
            return when (responseCode) {
                404 -> "Connection issues"
                504 -> "server.error"
                else -> parseErrors(responseText, *parseKeys)
            }
        }

        /**
         * The first key, in parseKeys order, found under errors wins. For example, the body
         * {"errors":{"email":{"errors":["taken"]}}} with the keys ("name","email") returns
         * "taken". Malformed JSON, a missing errors object or no matching key all end in the
         * generic message.
         */
        private fun parseErrors(responseText: String, vararg keys: String): String {
            try {
                val jsonObject = JsonParser().parse(responseText).asJsonObject
                val errorsObject = jsonObject["errors"].asJsonObject
                keys
                        .asSequence()
                        .filter { errorsObject.has(it) }
                        .forEach {
                            val errorObject = errorsObject.get(it).asJsonObject
                            return collectErrors(errorObject)
                        }
            } catch (exc: JsonParseException) {
                println("Error while parse server response $responseText")
                println(exc.localizedMessage)
            } catch (exc: IllegalStateException) {
                println("Error while parse server response $responseText")
                println(exc.localizedMessage)
            } catch (exc: NullPointerException) {
                println("Error while parse server response $responseText")
                println(exc.localizedMessage)
            }
            return "Some error occurred. Please, try later"
        }

        /**
         * Messages are joined with no separator, so ["a","b"] gives "ab". A missing inner errors
         * array gives an empty string.
         */
        private fun collectErrors(errorsObject: JsonObject): String {
            var result = ""
            try {
                errorsObject["errors"]
                        .asJsonArray
                        .forEach { result += it.asString }
            } catch (exc: NullPointerException) {

            }
            return result
        }

        fun getLocalizedRes(context: Context, resId: Int): String? {
            return try {
                context.resources.getString(resId)
            } catch (e: Resources.NotFoundException) {
                null
            }
        }

        /**
         * Only 401, the value of CODE_UNAUTHORIZED, calls for a logout.
         */
        fun isNeedLogout(statusCode: Int): Boolean {
            return statusCode == 401
        }
    }
}
