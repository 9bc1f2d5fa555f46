/*
 * Adapts a function to java.util.function.Predicate so it can be passed to calls such as removeIf.
 * Every classId forwards to invoke, and a function other than ApiHubParserLambda0 makes test throw
 * ClassCastException.
 */
package dradatra.weather.update.temp

import java.util.function.Predicate

class ApiHubParserLambda2 : Predicate<Any?> {
    override fun test(item: Any?): Boolean {
        when (classId) {
            0 -> return (function as ApiHubParserLambda0).invoke(item)
            else -> return (function as ApiHubParserLambda0).invoke(item)
        }
    }

    private val classId: Int

    // captured values
    private val function: kotlin.jvm.functions.Function1<Any?, Boolean?>

    constructor(function: kotlin.jvm.functions.Function1<Any?, Boolean?>, classId: Int) : super() {
        this.function = function
        this.classId = classId
    }
}
