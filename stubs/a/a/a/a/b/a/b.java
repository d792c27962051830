// Stand-in for the QQ wallet open-pay SDK (not served; obfuscated names kept): a pay answer. The
// stand-in's answers carry no payment (unpaid).
package a.a.a.a.b.a;

public class b {
}
