package com.privalio.qingteng.common

object RegexUtils {

    /**
     * Characters a file name may not hold: \ / : * ? " < > | and control characters.
     */
    private val ERROR_WORDS = Regex("[\\\\/:*?\"<>|\\p{Cntrl}]")

    private val BLANK_WORDS = Regex("\\s")

    /**
     * Removes the characters a file name may not hold.
     */
    fun filterErrorWords(str: String): String? {
        return str.replace(ERROR_WORDS, "")
    }

    /**
     * Removes all white space (spaces, tabs, line breaks).
     */
    fun filterBlankWords(str: String): String {
        return str.replace(BLANK_WORDS, "")
    }
}
