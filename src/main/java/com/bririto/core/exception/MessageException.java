/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.bririto.core.exception;

/** 带提示信息的运行时异常 */
public class MessageException extends RuntimeException {

    public MessageException(String msg) {
        super(msg);
    }
}
