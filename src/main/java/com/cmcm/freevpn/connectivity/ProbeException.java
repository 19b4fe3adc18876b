/*
 * Unchecked exception for probe failures, built with or without a detail message passed to
 * RuntimeException.
 */
package com.cmcm.freevpn.connectivity;

/**
 * 检测异常
 *
 */
public final class ProbeException extends RuntimeException {

    /**
     * 默认构造函数
     */
    public ProbeException() {
        super();
    }

    /**
     * 带消息的构造函数
     *
     * @param detailMessage 异常消息
     */
    public ProbeException(String detailMessage) {
        super(detailMessage);
    }
}
