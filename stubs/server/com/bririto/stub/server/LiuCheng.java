// Stand-in for the company's business server: the endpoints of the approval-flow applications (leave, business trip, expense claim, universal application), the workflow inbox and the flow chart.
package com.bririto.stub.server;

final class LiuCheng {
    private LiuCheng() {
    }

    static void register() {
    }
}
