// Stand-in for the third-party ad SDK's (com.torrobex.sdk) hook that lets the app open an ad's url itself.
package com.torrobex.sdk;

public interface AdUrlLoadingListener {
    boolean shouldOverrideUrlLoading(String url);
}
