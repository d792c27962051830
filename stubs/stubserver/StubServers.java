// Runs every stand-in server of stubs/ together on 127.0.0.1, on the ports that the app's settings name
// (Constant.httpsHost, the manifest's serverurl and com.dalnovo.SERVER_URL, LocationManager.IpLookupUrl).
// UnityStart launches it in-process on free ports; `main` runs it on its own, on the default ports, until stopped.
package stubserver;

public class StubServers {
    public static final int ACCOUNT_PORT = 8380;
    public static final int COLLECTOR_PORT = 8381;
    public static final int IP_LOOKUP_PORT = 8382;
    public static final int CS_PORT = 8383;

    /** The account the sample scripts log in with. */
    public static final String DEMO_ACCOUNT = "player_one";
    public static final String DEMO_PASSWORD = "secret1";

    public final AccountServer account;
    public final CollectorServer collector;
    public final IpLocationServer ipLookup;
    public final CsServer cs;

    private StubServers(boolean freePorts) {
        account = AccountServer.start(freePorts ? 0 : ACCOUNT_PORT);
        account.addAccount(DEMO_ACCOUNT, DEMO_PASSWORD);
        collector = CollectorServer.start(freePorts ? 0 : COLLECTOR_PORT);
        ipLookup = IpLocationServer.start(freePorts ? 0 : IP_LOOKUP_PORT);
        cs = CsServer.start(freePorts ? 0 : CS_PORT);
    }

    /** On the ports the settings name, or on free ports (the starts then point the settings at them). */
    public static StubServers start(boolean freePorts) {
        return new StubServers(freePorts);
    }

    public void stop() {
        account.stop();
        collector.stop();
        ipLookup.stop();
        cs.stop();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServers s = start(false);
        System.out.println("account server:   " + s.account.url() + "  (account " + DEMO_ACCOUNT + " / " + DEMO_PASSWORD + ")");
        System.out.println("collector:        " + s.collector.url());
        System.out.println("IP lookup:        " + s.ipLookup.url());
        System.out.println("customer service: " + s.cs.url() + "  chat: " + s.cs.wsUrl());
        Thread.currentThread().join();
    }
}
