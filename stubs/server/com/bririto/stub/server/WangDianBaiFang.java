// Stand-in for the company's business server: the endpoints of 网点拜访 (outlet visits and their route).
package com.bririto.stub.server;

final class WangDianBaiFang {
    private WangDianBaiFang() {
    }

    static void register() {
    }
}
