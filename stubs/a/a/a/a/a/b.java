// Stand-in for the QQ wallet open-pay SDK (not served; obfuscated names kept): the listener that
// receives a pay answer.
package a.a.a.a.a;

public interface b {
    void a(a.a.a.a.b.a.b result);
}
