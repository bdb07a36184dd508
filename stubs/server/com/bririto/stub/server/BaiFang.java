// Stand-in for the company's business server: the endpoints of 拜访管理' dealer, system and market-activity visits, sign-ins, visit tracks and attendance.
package com.bririto.stub.server;

final class BaiFang {
    private BaiFang() {
    }

    static void register() {
    }
}
