/*
 * Declares a class with no properties, methods or constructor parameters.
 */
package com.privalio.qingteng.model

class Empty {
}
