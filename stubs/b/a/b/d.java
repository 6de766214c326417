package b.a.b;

/** Stand-in for the library's one-value callback. */
public interface d<T> {
    void a(T value);
}
