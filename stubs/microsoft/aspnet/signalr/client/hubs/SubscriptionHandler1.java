// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client), which no registry serves: a small client of the stub server's hub endpoint; the wire format is described in hubs/HubConnection.java.
package microsoft.aspnet.signalr.client.hubs;

/**
 * Handles a hub event that carries 1 argument(s).
 */
public interface SubscriptionHandler1<E1> {
    void run(E1 p1);
}
