package com.mivorio.dev86290.app252526;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a local service returns from onBind; a bound client takes the service from it.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
