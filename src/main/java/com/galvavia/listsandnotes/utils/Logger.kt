/*
 * Writes messages to Android Log, tagged with the calling class, method and line. Each public
 * method picks a level, finds its caller from the current stack trace and passes both to log,
 * which maps the level to the matching Log call. Overloads taking delay throttle output through
 * one timestamp shared by all levels and callers.
 */
package com.galvavia.listsandnotes.utils

import android.util.Log

object Logger {
    
    /**
     * log switches on the constant itself and reads neither priority nor tag.
     */
    @Suppress("unused")
    enum class LogLevel( val priority: Int, val tag: String) {
        VERBOSE(Log.VERBOSE, "V"),
        DEBUG(Log.DEBUG, "D"),
        INFO(Log.INFO, "I"),
        WARN(Log.WARN, "W"),
        ERROR(Log.ERROR, "E")
    }

    private var lastLogTime: Long = 0

    @Suppress("KotlinConstantConditions")
    private fun getCallerInfo(): String {
        // The first frame whose class is not Thread or VMStack and whose name lacks "Logger"
        // counts as the caller, so a calling class with Logger in its name is skipped too.
        val stackTrace = Thread.currentThread().stackTrace
        for (element in stackTrace) {
            val className = element.className
            if (!className.contains("Logger") &&
                !className.startsWith("java.lang.Thread") &&
                !className.startsWith("dalvik.system.VMStack")) {
                return "${className.substringAfterLast('.')}.${element.methodName}:${element.lineNumber}"
            }
        }
        return "Unknown"
    }

    /**
     * Public methods with simplified interface
     */
    fun verbose(message: String, throwable: Throwable? = null) {
        log(LogLevel.VERBOSE, getCallerInfo(), message, throwable)
    }
    /**
     * delay has no default and follows a defaulted parameter, so callers pass it by name, as in
     * verbose("x", delay = 500); calls without it resolve to the overload above.
     */
    fun verbose(message: String, throwable: Throwable? = null, delay: Long) {
        log(LogLevel.VERBOSE,
            getCallerInfo(),
            message,
            throwable,
            delay
        )
    }

    fun debug(message: String, throwable: Throwable? = null) {
        log(LogLevel.DEBUG, getCallerInfo(), message, throwable)
    }
    fun debug(message: String, throwable: Throwable? = null, delay: Long) {
        log(LogLevel.DEBUG, getCallerInfo(), message, throwable, delay)
    }

    fun info(message: String, throwable: Throwable? = null) {
        log(LogLevel.INFO, getCallerInfo(), message, throwable)
    }
    fun info(message: String, throwable: Throwable? = null, delay: Long) {
        log(LogLevel.INFO, getCallerInfo(), message, throwable, delay)
    }

    fun warn(message: String, throwable: Throwable? = null) {
        log(LogLevel.WARN, getCallerInfo(), message, throwable)
    }

    fun warn(message: String, throwable: Throwable? = null, delay: Long) {
        log(LogLevel.WARN, getCallerInfo(), message, throwable, delay)
    }

    fun error(message: String, throwable: Throwable? = null) {
        log(LogLevel.ERROR, getCallerInfo(), message, throwable)
    }
    fun error(message: String, throwable: Throwable? = null, delay: Long) {
        log(LogLevel.ERROR, getCallerInfo(), message, throwable, delay)
    }

    /**
     * Main logging method
     * @param delay Optional throttling delay in ms (default 0 - no throttle)
     */
    private fun log(
        level: LogLevel = LogLevel.INFO,
        tag: String = "ListsAndNotes",
        message: String = "",
        throwable: Throwable? = null,
        delay: Long = 0L
    ) {
        // Apply throttling only if delay > 0
        if (delay > 0) {
            // Example with delay 1000: after a write at 5000 ms, a call at 5600 is dropped since
            // 600 < 1000, while one at 6000 is written and moves lastLogTime to 6000; unthrottled
            // calls never touch it.
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastLogTime < delay) {
                return
            }
            lastLogTime = currentTime
        }

        when (level) {
            LogLevel.VERBOSE -> Log.v(tag, message, throwable)
            LogLevel.DEBUG -> Log.d(tag, message, throwable)
            LogLevel.INFO -> Log.i(tag, message, throwable)
            LogLevel.WARN -> Log.w(tag, message, throwable)
            LogLevel.ERROR -> Log.e(tag, message, throwable)
        }
    }


    /**
     * Splits a long message into consecutive unthrottled chunks at one level; 9000 characters go
     * out as 4000, 4000 and 1000.
     */
    private fun logMultiLine(tag: String, message: String, level: LogLevel) {
        val maxLength = 4000 // Максимальная длина для одной строки Logcat

        if (message.length <= maxLength) {
            log(level, tag, message)
            return
        }

        // Разбиваем на части по 4000 символов
        var start = 0
        while (start < message.length) {
            val end = minOf(start + maxLength, message.length)
            log(level, tag, message.substring(start, end))
            start = end
        }
    }
}
