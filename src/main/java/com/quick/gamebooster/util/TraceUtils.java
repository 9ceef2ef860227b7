/*
 * Formats one stack frame of the current thread as "[file | line | method] " with a trailing
 * space, for use as a log prefix.
 */
package com.quick.gamebooster.util;

public abstract class TraceUtils {
    public static String getFileLineMethod() {
        StackTraceElement[] traceElements = (new Exception()).getStackTrace();
        // Index 0 is this method itself, so 1 is its caller.
        StackTraceElement traceElement = traceElements[1];
        StringBuffer toStringBuffer = new StringBuffer("[")
                .append(traceElement.getFileName()).append(" | ")
                .append(traceElement.getLineNumber()).append(" | ")
                .append(traceElement.getMethodName()).append("]");
        return toStringBuffer.toString() + " ";
    }

    public static String getFileLineMethod(int pre) {
        StackTraceElement[] traceElements = (new Exception()).getStackTrace();
        // pre counts frames up from this method: 0 is itself, 1 its caller, 2 the caller's caller;
        // a pre beyond the stack depth throws ArrayIndexOutOfBoundsException.
        StackTraceElement traceElement = traceElements[pre];
        StringBuffer toStringBuffer = new StringBuffer("[")
                .append(traceElement.getFileName()).append(" | ")
                .append(traceElement.getLineNumber()).append(" | ")
                .append(traceElement.getMethodName()).append("]");
        return toStringBuffer.toString() + " ";
    }
}
