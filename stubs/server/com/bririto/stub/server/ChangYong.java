// Stand-in for the company's business server: the endpoints of 常用申报' write-off, sales orders, customer business, staff changes and inspection.
package com.bririto.stub.server;

final class ChangYong {
    private ChangYong() {
    }

    static void register() {
    }
}
