/*
 * Gives scenario builders shared access to the configuration and common parameter singletons, and
 * derives the Gatling HTTP protocol from the configured base URL.
 */
package com.oblavel.codebeamer.scenario;

import com.oblavel.codebeamer.data.configuration.ConfigLoader;
import com.oblavel.codebeamer.helper.CommonParameterProvider;

import io.gatling.javaapi.http.HttpProtocolBuilder;

public abstract class AbsctractScenarioHelper {

    protected final ConfigLoader configLoader = ConfigLoader.getInstance();
    protected final CommonParameterProvider parameterProvider = CommonParameterProvider.getInstance();

    /**
     * Creates HTTP protocol for Gatling
     * @return A builder object
     */
    protected HttpProtocolBuilder httpProtocol() {
        // The parameter provider builds the protocol around whatever base URL the configuration
        // loader returns.
        return parameterProvider.httpProtocol(configLoader.getConfiguration().getBaseUrl());
    }
}
