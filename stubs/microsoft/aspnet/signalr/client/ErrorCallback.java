// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client), which no registry serves: a small client of the stub server's hub endpoint; the wire format is described in hubs/HubConnection.java.
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
