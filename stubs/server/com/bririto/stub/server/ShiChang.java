// Stand-in for the company's business server: the endpoints of 常用申报' market fees (常规, 非常规, 进场), their execution reports and feedback.
package com.bririto.stub.server;

final class ShiChang {
    private ShiChang() {
    }

    static void register() {
    }
}
