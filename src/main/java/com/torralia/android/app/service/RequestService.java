/*
 * Configures the RoboSpice service that runs network requests. The constructor limits RoboSpice's
 * Ln logging to errors. createRestTemplate swaps in an Apache HttpComponents request factory and
 * gives it ten-second connect and read timeouts. Requests run on five threads.
 */
package com.torralia.android.app.service;

import android.util.Log;

import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

import roboguice.util.temp.Ln;

/**
 * Service, which provide request to the Internet
 */
public final class RequestService extends Jackson2SpringAndroidSpiceService {

    private static final int WEB_SERVICES_TIMEOUT = 10000; /* 10 seconds */

    public RequestService() {
        Ln.getConfig().setLoggingLevel( Log.ERROR );
    }

    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate restTemplate = super.createRestTemplate();
        restTemplate.setRequestFactory( new HttpComponentsClientHttpRequestFactory() );

        manageTimeOuts( restTemplate );
        return restTemplate;
    }

    /**
     * The timeout setters exist only on the concrete factory classes, so the factory is cast to
     * whichever of the two types is in use; any other factory keeps its defaults. Because this
     * runs after the factory swap, the first branch applies.
     */
    private void manageTimeOuts( RestTemplate restTemplate ) {
        ClientHttpRequestFactory factory = restTemplate.getRequestFactory();
        if ( factory instanceof HttpComponentsClientHttpRequestFactory ) {
            HttpComponentsClientHttpRequestFactory advancedFactory = ( HttpComponentsClientHttpRequestFactory )factory;
            advancedFactory.setConnectTimeout( WEB_SERVICES_TIMEOUT );
            advancedFactory.setReadTimeout( WEB_SERVICES_TIMEOUT );
        } else if ( factory instanceof SimpleClientHttpRequestFactory ) {
            SimpleClientHttpRequestFactory advancedFactory = ( SimpleClientHttpRequestFactory )factory;
            advancedFactory.setConnectTimeout( WEB_SERVICES_TIMEOUT );
            advancedFactory.setReadTimeout( WEB_SERVICES_TIMEOUT );
        }
    }

    @Override
    public int getThreadCount() {
        // RoboSpice runs requests on this many threads.
        return 5;
    }
}
