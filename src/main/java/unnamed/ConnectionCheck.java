package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Checks reachability with one GET request. result stays 0 until run() ends, then becomes 2 when
 * any response code arrives (whatever its status) or 3 on any exception.
 */
final class ConnectionCheck extends Thread {
    int result;
    private HttpConnection connection;

    ConnectionCheck() {
    }

    /**
     * May be called from another thread. It does nothing before run() has opened the connection.
     */
    final void closeConnection() {
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (Exception e) {
            }
        }
    }

    public final void run() {
        try {
            // Mode 0 goes through a proxy address and names the real host in X-Online-Host.
            this.connection = (HttpConnection) Connector.open(NetUtil.buildUrl("http://" + (HttpFetcher.hostMode == 0 ? HttpFetcher.gateway : "www.portal.example") + "/index.wml"));
            this.connection.setRequestMethod("GET");
            if (HttpFetcher.hostMode == 0) {
                this.connection.setRequestProperty("X-Online-Host", "www.portal.example");
            } else {
                this.connection.setRequestProperty("Host", "www.portal.example");
            }
            NetUtil.prepareConnection(this.connection);
            // Only receiving a status line matters; the response body is never read.
            this.connection.getResponseCode();
            this.result = 2;
        } catch (Exception e) {
            this.result = 3;
        }
    }
}
