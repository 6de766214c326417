package com.dinuscxj.refresh;

/**
 * Stand-in for the refresh layout's indicator interface, which the refresh layout drives: a() reset,
 * b() refreshing, c() refresh complete, a(distance, percent) pulling, d() and e() unused here.
 */
public interface b_2 {
    void a();

    void b();

    void c();

    void a(float distance, float percent);

    void d();

    void e();
}
