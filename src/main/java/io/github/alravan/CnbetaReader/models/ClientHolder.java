/*
 * Holds the shared ApiClient in an instance created on first use; the constructor is public, but
 * any holder still points to the same ApiClient singleton.
 */
package io.github.alravan.CnbetaReader.models;

import io.github.alravan.CnbetaReader.network.ApiClient;

public class ClientHolder {

    private static String tag = ClientHolder.class.getSimpleName();
    private static ClientHolder instance;
    public ApiClient client;

    public ClientHolder() {
        this.client = ApiClient.getInstance();
    }

    public static ClientHolder getInstance() {
        if (instance == null) {
            instance = new ClientHolder();
        }
        return instance;
    }

}
