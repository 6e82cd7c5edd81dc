// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client), which no registry serves: a small client of the stub server's hub endpoint; the wire format is described in hubs/HubConnection.java.
package microsoft.aspnet.signalr.client;

/**
 * An operation that the connection's current state does not allow (e.g. creating a hub proxy
 * once the connection has started).
 */
public class InvalidStateException extends RuntimeException {
    public InvalidStateException(String message) {
        super(message);
    }
}
