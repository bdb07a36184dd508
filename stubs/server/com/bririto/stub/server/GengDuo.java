// Stand-in for the company's business server: the endpoints of 我的同事, 综合查询 and 更多功能 (colleagues, number lookup, products, nearby, profile, password, authorisations, suggestions).
package com.bririto.stub.server;

final class GengDuo {
    private GengDuo() {
    }

    static void register() {
    }
}
