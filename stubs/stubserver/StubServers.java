// Runs every stand-in server of stubs/ together on 127.0.0.1, on the ports that the app's settings name
// (Constant.httpsHost, the manifest's serverurl and com.dalnovo.SERVER_URL, LocationManager.IpLookupUrl).
// The starts launch it in-process; `main` runs it on its own until stopped.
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

    private StubServers() {
        account = AccountServer.start(ACCOUNT_PORT);
        account.addAccount(DEMO_ACCOUNT, DEMO_PASSWORD);
        collector = CollectorServer.start(COLLECTOR_PORT);
        ipLookup = IpLocationServer.start(IP_LOOKUP_PORT);
        cs = CsServer.start(CS_PORT);
    }

    public static StubServers start() {
        return new StubServers();
    }

    public void stop() {
        account.stop();
        collector.stop();
        ipLookup.stop();
        cs.stop();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServers s = start();
        System.out.println("account server:   " + s.account.url() + "  (account " + DEMO_ACCOUNT + " / " + DEMO_PASSWORD + ")");
        System.out.println("collector:        " + s.collector.url());
        System.out.println("IP lookup:        " + s.ipLookup.url());
        System.out.println("customer service: " + s.cs.url() + "  chat: " + s.cs.wsUrl());
        Thread.currentThread().join();
    }
}
