// Stand-in for the company's business server: the endpoints of 日常工作 (notices, reminders, daily reports, schedules, tasks, favourites).
package com.bririto.stub.server;

final class RiChang {
    private RiChang() {
    }

    static void register() {
    }
}
