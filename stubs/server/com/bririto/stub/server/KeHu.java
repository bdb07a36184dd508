// Stand-in for the company's business server: the endpoints of 客户管理 (dealers, systems, outlets, members, customer contacts).
package com.bririto.stub.server;

final class KeHu {
    private KeHu() {
    }

    static void register() {
    }
}
