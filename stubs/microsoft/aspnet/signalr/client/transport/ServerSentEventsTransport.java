// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client), which no registry serves: a small client of the stub server's hub endpoint; the wire format is described in hubs/HubConnection.java.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

/**
 * Server messages come as a text/event-stream response, read on a background thread by
 * HubConnection.
 */
public class ServerSentEventsTransport implements ClientTransport {

    private final Logger mLogger;

    public ServerSentEventsTransport(Logger logger) {
        mLogger = logger;
    }

    @Override
    public String getName() {
        return "serverSentEvents";
    }

    public Logger getLogger() {
        return mLogger;
    }
}
