/*
 * Base for parts built on a shared NetworkService; stop closes that service, which clears its
 * subscriptions and closes the client.
 */
package com.ixtabex.app.flow.device.api2.network;

public abstract class NetworkComponent {
    protected final NetworkService service;

    protected NetworkComponent(NetworkService service) {
        this.service = service;
    }

    public void stop(){
        service.close();
    }
}
